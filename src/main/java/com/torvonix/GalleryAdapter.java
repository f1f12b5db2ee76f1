/*
 * Feeds a Gallery of five action icons, each built as a fixed-size ImageView, with the icon set
 * picked once in the constructor by removeRingtone. The two sets differ only in the fourth icon.
 * Positions map to action codes through actionAt, and getItem and getItemId both return the
 * position.
 */
package com.torvonix;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torvonix.voice_changer_chipmunk.R;

public final class GalleryAdapter extends BaseAdapter {

   int galleryStyle;

   private Context context; 

   private static Integer[] ringtoneIcons = {
      R.drawable.play_icon_xml, R.drawable.ic_edit_icon_xml, 
      R.drawable.attach_xml,
      R.drawable.ringtone_xml, R.drawable.trash_xml};

   private static Integer[] removeRingtoneIcons = {
      R.drawable.play_icon_xml, R.drawable.ic_edit_icon_xml, R.drawable.attach_xml, 
      R.drawable.remove_ringtone_xml, R.drawable.trash_xml};

   private boolean removeRingtone;
   private Integer[] icons;
   /**
    * Maps a gallery position to its action code, e.g. actionAt(2) returns 5. The index must be 0
    * to 4.
    */
   static int[] actionCodes = {1, 2, 5, 4, 3};
   
   public static int actionAt(int index) {
      return actionCodes[index];
   }

   public GalleryAdapter(Context context, boolean removeRingtone) {
      this.context = context;
      // The TypedArray is recycled right after reading, as Android requires, so galleryStyle keeps
      // only the resource id.
      TypedArray array = context.obtainStyledAttributes(R.styleable.MyButtonGallery);
      this.galleryStyle = array.getResourceId(R.styleable.MyButtonGallery_android_galleryItemBackground, 0);
      array.recycle();     
      this.removeRingtone = removeRingtone;
      if (removeRingtone) {
         this.icons = GalleryAdapter.removeRingtoneIcons;
      }
      else {
         this.icons = GalleryAdapter.ringtoneIcons;
      }
   }

   @Override
   public final int getCount() {
      // Both icon sets hold five entries, so the count is 5.
      return this.icons.length;
   }

   @Override
   public final Object getItem(int position) {
      return position;
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      // A new ImageView is built on every call; its side is 75 scaled by AudioUtils.getScale(),
      // e.g. scale 1.5 gives round(112.5) = 113.
      ImageView iv = new ImageView(context);
      // position must be within 0..4, the length of both icon arrays.
      iv.setImageResource(this.icons[position]);
      Gallery.LayoutParams params = 
         new Gallery.LayoutParams(Math.round(AudioUtils.getScale() * 75.0f), 
                                  Math.round(AudioUtils.getScale() * 75.0f));
      iv.setLayoutParams(params);                        
      iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      return iv;                             
   }
}
