package com.torvonix.activity;

import android.widget.Toast;

/**
 * Shows the message prefixed with "ERROR:", e.g. "ERROR:disk", then stops through doStop. It must
 * run on the UI thread.
 */
final class ShowErrorToastRunnable implements Runnable {
	
	final MainActivity activity;
	final String message;
	
	ShowErrorToastRunnable(MainActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getBaseContext(), "ERROR:" + message, Toast.LENGTH_LONG).show();
		activity.doStop();
	}
}
