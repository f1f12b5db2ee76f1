/*
 * Builds and shows a titled alert dialog holding the given message, with a button handler that
 * only dismisses it.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class AlertRunnable implements Runnable {
	final MainActivity activity;
	final String message;

	AlertRunnable(MainActivity parent, String message) {
		this.activity = parent;
		this.message = message;
	}

	@Override
	public final void run() {
		AlertDialog alertDialog = MainActivity.createAlertDialog(this.activity,
				this.message, new AlertDismissListener(this), "Alert", 0);
		// The alert icon is applied to the created dialog before it is shown.
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
