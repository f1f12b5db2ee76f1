/*
 * Holds the title, icon and gallery views of one file row, looked up once by id, plus the row's
 * label and gallery adapter. listener is static, so a single FileItemActionListener serves every
 * row.
 */
package com.torvonix;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.voice_changer_chipmunk.R;

public final class FileItemViewHolder
{
    View itemView;
    TextView titleView;
    String label;
    public static FileItemActionListener listener;
    ImageView iconView;
    Gallery gallery;
    GalleryAdapter galleryAdapter;



    FileItemViewHolder(View rowView)
    {
        itemView = rowView;
        titleView = (TextView)rowView.findViewById(R.id.file_title);
        iconView = (ImageView)rowView.findViewById(R.id.file_icon);
        gallery = (Gallery)rowView.findViewById(R.id.gallery);
    }
}
