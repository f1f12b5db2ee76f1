package com.torvonix;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes a gallery click to the static FileItemViewHolder.listener, mapping the position through
 * GalleryAdapter.actionAt. Clicks are dropped while no listener is set.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener
{
    final FileItemViewHolder holder;
    final FileItem item;

    GalleryItemClickListener(FileItemViewHolder holder, FileItem item)
    {
        this.holder = holder;
        this.item = item;
    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (FileItemViewHolder.listener != null)
        {
            int index = GalleryAdapter.actionAt(position);

            // ringtone items report index 6 in place of 4
            if ((index == 4) && item.isRingtone) index = 6;

            FileItemViewHolder.listener.onItemSelected(index, item);
        }
    }
}
