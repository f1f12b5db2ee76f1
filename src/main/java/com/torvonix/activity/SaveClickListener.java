/*
 * View click handler that starts MainActivity's save on the activity hosting the main fragment.
 */
package com.torvonix.activity;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final MainActivity.MainFragment fragment;

	SaveClickListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.getMainActivity().doSave();
	}
}
