package com.torvonix.activity;

import android.content.DialogInterface;

/**
 * Cancel button: closes the dialog and removes nothing.
 */
final class CancelRemoveRingtoneListener implements DialogInterface.OnClickListener {
	final RingtoneRemoveRunnable owner;

	CancelRemoveRingtoneListener(RingtoneRemoveRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
