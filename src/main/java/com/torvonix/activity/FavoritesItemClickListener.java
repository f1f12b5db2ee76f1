/*
 * List item click handler for the favorites tab that passes the clicked position to
 * MainActivity.onFileItemClick; the row id is ignored.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.AdapterView;

final class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity.FavoritesFragment fragment;

	FavoritesItemClickListener(MainActivity.FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int index, long rowid) {
		fragment.getMainActivity().onFileItemClick(index);
	}
}
