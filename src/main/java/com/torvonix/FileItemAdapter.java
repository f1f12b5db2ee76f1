/*
 * Binds each FileItem to a file_item_row view, inflating a new row only when no recycled view is
 * given. The looked-up views are kept in a FileItemViewHolder stored as the row's tag. Every bind
 * resets the title, the gallery adapter and the gallery selection. An expanded item shows its
 * gallery with a click listener and a minus icon, while a collapsed one hides the gallery and
 * shows a plus icon.
 */
package com.torvonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torvonix.voice_changer_chipmunk.R;

import java.util.List;

/**
 * An {@link android.widget.ArrayAdapter} for the rows of the file list
 */
public final class FileItemAdapter extends ArrayAdapter
{
    private LayoutInflater inflater;
    List items;


    /**
     * The textViewResourceId argument is not passed on; rows always use file_item_row, and objects
     * is kept for getView.
     */
    public FileItemAdapter(Context context, int textViewResourceId, List objects)
    {
        super(context, R.layout.file_item_row, objects);
        this.items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        FileItemViewHolder holder;

        View rowView = convertView;

        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.file_item_row, parent, false);
            holder = new FileItemViewHolder(rowView);
            // The tag carries the holder, so a recycled row skips the findViewById lookups.
            rowView.setTag(holder);
        }
        else
        {
            holder = (FileItemViewHolder)rowView.getTag();
        }

        final FileItem item = (FileItem)items.get(position);

        holder.titleView.setText(item.title);

        holder.iconView.setImageResource(R.drawable.music_icon);
        holder.label = item.label;

        // Builds a new GalleryAdapter per bind, since a recycled row may now show an item with a
        // different isRingtone flag. The gallery starts at position 2.
        holder.galleryAdapter = new GalleryAdapter(holder.itemView.getContext(), item.isRingtone);
        holder.gallery.setAdapter(holder.galleryAdapter);
        holder.gallery.setSelection(2);

        if (item.expanded)
        {
            holder.gallery.setVisibility(View.VISIBLE);
            holder.gallery.setFocusable(false);
            holder.gallery.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder.iconView.setImageResource(R.drawable.zoom_minus);
            // A new listener on each bind ties clicks to the item now shown in this row, not to
            // one shown there earlier.
            holder.gallery.setOnItemClickListener(new GalleryItemClickListener(holder, item));
        }
        else
        {
            holder.iconView.setImageResource(R.drawable.zoom_plus);
            holder.gallery.setVisibility(View.GONE);
        }

        return rowView;
    }
}
