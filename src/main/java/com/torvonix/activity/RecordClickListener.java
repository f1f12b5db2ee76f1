package com.torvonix.activity;

import android.view.View;

final class RecordClickListener implements View.OnClickListener {
	final MainActivity activity;

	RecordClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View view) {
		// Each tap goes to doRecord on the activity.
		this.activity.doRecord();
	}
}
