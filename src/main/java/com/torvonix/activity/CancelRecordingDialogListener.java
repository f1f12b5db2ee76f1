package com.torvonix.activity;

import android.content.DialogInterface;

/**
 * Cancel button: closes the dialog and saves nothing.
 */
final class CancelRecordingDialogListener implements DialogInterface.OnClickListener {
	final RingtoneRemoveRunnable owner;

	CancelRecordingDialogListener(RingtoneRemoveRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
