/*
 * Shows an Error alert with the recording-instance error text and an alert icon, with a button
 * that only dismisses it.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class RecordingErrorRunnable implements Runnable {
	final RecordingCallback owner;

	RecordingErrorRunnable(RecordingCallback callback) {
		this.owner = callback;
	}

	@Override
	public final void run() {
		String message = this.owner.activity
				.getStringRes(R.string.recording_instance_error);
		// The icon is passed to createAlertDialog as the last argument instead of being set
		// afterwards with setIcon.
		AlertDialog alertDialog = MainActivity
				.createAlertDialog(
						this.owner.activity,
						message,
						new RecordingErrorDismissListener(this),
						"Error",
						R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
