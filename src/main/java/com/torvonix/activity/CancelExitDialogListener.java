/*
 * Dialog button handler that cancels its dialog and leaves the activity running.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CancelExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
