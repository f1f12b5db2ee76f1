package com.torvonix.activity;

import android.view.View;

final class MainStopClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainStopClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View view) {
		// Each tap goes to doRecord2 on the activity.
		this.activity.doRecord2();
	}
}
