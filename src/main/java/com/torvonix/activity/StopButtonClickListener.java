package com.torvonix.activity;

import android.view.View;

/**
 * Routes the stop button to the same doStop used on calls and errors.
 */
final class StopButtonClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	StopButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.doStop();
	}
}
