/*
 * Binds HelpItem rows into an expandable help list, reusing row views through a HelpViewHolder
 * kept in each view's tag. An expanded item shows its contents with a minus icon; a collapsed one
 * hides them with GONE and shows a plus icon.
 */
package com.torvonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torvonix.voice_changer_chipmunk.R;

import java.util.List;

public final class HelpAdapter extends ArrayAdapter {
   private LayoutInflater inflater;
   List items;

   public HelpAdapter(Context context, int resourceId, List items) {
      super(context, R.layout.help_item_row, items);
      this.items = items;
      inflater = LayoutInflater.from(context);
   }

   @Override
   public final View getView(int index, View convertView, ViewGroup parent) {
      HelpViewHolder holder;

      View view;
      // A new row is inflated only when there is no view to recycle; otherwise its stored holder
      // avoids repeated findViewById calls.
      if (convertView == null) {
         view = inflater.inflate(R.layout.help_item_row, parent, false);
         holder = new HelpViewHolder(view);
         view.setTag(holder);

      }
      else {
         view = convertView;
         holder = (HelpViewHolder) convertView.getTag();
      }

      HelpItem item = (HelpItem) items.get(index);

      holder.titleView.setText(item.title);
      holder.contentsView.setText(item.contents);
      holder.iconView.setImageResource(R.drawable.help_icon);

      // Visibility and icon are set in both branches because a recycled view may carry the other
      // state.
      if (item.expanded) {
         holder.iconView.setImageResource(R.drawable.minus_icon);
         holder.contentsView.setVisibility(View.VISIBLE);
      }
      else {
         holder.iconView.setImageResource(R.drawable.plus_icon);
         holder.contentsView.setVisibility(View.GONE);
      }

      return view;
   }

}
