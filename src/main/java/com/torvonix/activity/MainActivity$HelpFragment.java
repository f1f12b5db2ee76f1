package com.torvonix.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvonix.HelpAdapter;
import com.torvonix.voice_changer_chipmunk.R;

import java.util.ArrayList;

/**
 * Help tab. Like the favorites tab, it keeps its list view, items and adapter on MainActivity.
 */
public class MainActivity$HelpFragment extends Fragment {

    public final MainActivity getMainActivity() {
        return ((MainActivity) mActivity);
    }

    // creates the view of this tab
    @Override
    public View a(LayoutInflater inflater, ViewGroup parent) {
        Object localParent = parent;

        // A null parent returns no view and leaves the activity fields as they were.
        if (localParent == null) {
            return null;
        }
        View tabView = inflater.inflate(R.layout.fragment_help, parent, false);
        getMainActivity().helpListView = (ListView) tabView.findViewById(R.id.help_list_view);
        getMainActivity().helpItems = new ArrayList<>();
        getMainActivity().helpAdapter = new HelpAdapter(getMainActivity().getBaseContext(), R.layout.help_item_row, getMainActivity().helpItems);
        getMainActivity().helpListView.setAdapter(getMainActivity().helpAdapter);
        getMainActivity().helpListView.setClickable(true);
        getMainActivity().helpListView.setOnItemClickListener(new HelpItemClickListener(this));
        // Called last, once the list, adapter and click listener are all in place.
        MainActivity.loadHelpItems(getMainActivity(), R.array.multi_help);

        return tabView;
    }

    @Override
    public void n() {
        super.n();
    }

    @Override
    public void m() {
        super.m();
    }
}
