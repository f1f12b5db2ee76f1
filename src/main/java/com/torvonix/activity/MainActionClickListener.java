package com.torvonix.activity;

import android.view.View;

final class MainActionClickListener implements View.OnClickListener {
	final MainActivity.MainFragment fragment;

	MainActionClickListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// Delegates to the static handler with the fragment's activity.
		MainActivity.onActionClick(fragment.getMainActivity());
	}
}
