/*
 * List item click handler for the help tab that passes the clicked position to
 * MainActivity.onHelpItemClick; the row id is ignored.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.AdapterView;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity.HelpFragment fragment;

	HelpItemClickListener(MainActivity.HelpFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int index, long rowid) {
		fragment.getMainActivity().onHelpItemClick(index);
	}
}
