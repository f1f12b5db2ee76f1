/*
 * View click handler that asks MainActivity to show its brief help for the activity hosting the
 * given main fragment.
 */
package com.torvonix.activity;

import android.view.View;

final class BriefHelpClickListener implements View.OnClickListener {
	final MainActivity.MainFragment fragment;

	BriefHelpClickListener(MainActivity.MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		MainActivity.showBriefHelp(fragment.getMainActivity());
	}
}
