/*
 * View click handler that forwards every click to the preferences activity's handleButtonClick,
 * ignoring which view was clicked.
 */
package com.torvonix.activity;

import android.view.View;

final class PreferencesClickListener implements View.OnClickListener {
	final MyPreferencesActivity activity;

	PreferencesClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handleButtonClick();
	}
}
