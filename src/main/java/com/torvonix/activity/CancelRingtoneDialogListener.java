/*
 * Cancel handler for the set-ringtone confirmation built by SetRingtoneRunnable: it closes the
 * dialog and copies no files.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelRingtoneDialogListener implements DialogInterface.OnClickListener {
	final SetRingtoneRunnable owner;

	CancelRingtoneDialogListener(SetRingtoneRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
