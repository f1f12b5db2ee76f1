package com.torvonix.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvonix.FileItem;
import com.torvonix.FileItemAdapter;
import com.torvonix.voice_changer_chipmunk.R;

import java.util.ArrayList;

/**
 * Tab of favorite recordings. Its list view, items and adapter are stored on MainActivity so the
 * activity can fill and refresh them.
 */
public class MainActivity$FavoritesFragment extends Fragment {

    public final MainActivity getMainActivity() {
        return ((MainActivity) mActivity);
    }

    // creates the view of this tab
    @Override
    public View a(LayoutInflater inflater, ViewGroup parent) {
        Object localParent = parent;

        // With no parent nothing is built, and the activity fields keep their earlier values.
        if (localParent == null) {
            return null;
        }
        View tabView = inflater.inflate(R.layout.fragment_favorites, parent, false);
        getMainActivity().fileList = (ListView) tabView.findViewById(R.id.file_list_view);
        // A fresh list is made on every build, and the adapter below is bound to this same
        // instance.
        getMainActivity().favoriteItems = new ArrayList<FileItem>();
        getMainActivity().fileAdapter = new FileItemAdapter(getMainActivity().getBaseContext(), R.layout.file_item_row, getMainActivity().favoriteItems);

        getMainActivity().fileList.setAdapter(getMainActivity().fileAdapter);
        getMainActivity().fileList.setClickable(true);

        getMainActivity().fileList.setOnItemClickListener(new FavoritesItemClickListener(this));

        return tabView;
    }

    @Override
    public void n() {
        super.n();
    }

    @Override
    public void m() {
        super.m();

        // The file list is refreshed first and then repopulated every time m() runs.
        MainActivity.refreshFileList(getMainActivity());

        getMainActivity().populateFileList();
    }
}
