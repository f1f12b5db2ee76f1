/*
 * Shows a fixed-message alert when the license is reported invalid, using the callback's activity.
 * Its only button finishes the activity rather than dismissing the dialog.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class LicenseInvalidRunnable implements Runnable {
	final LicenseCallback owner;

	LicenseInvalidRunnable(LicenseCallback callback) {
		this.owner = callback;
	}

	@Override
	public final void run() {
		AlertDialog alertDialog = MainActivity
				.createAlertDialog(
						this.owner.activity,
						"The Android Marketplace License Server has indicated that you do not have a valid license.\nIf you have a valid license for this application, contact the author for assistance.",
						new LicenseInvalidFinishListener(this),
						"LICENSE ERROR", 0);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
