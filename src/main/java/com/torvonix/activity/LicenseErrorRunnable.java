/*
 * Shows a license error alert that embeds the reported error text. Its button finishes the
 * activity rather than just dismissing the dialog.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class LicenseErrorRunnable implements Runnable {
	final LicenseCallback owner;
	final String error;

	LicenseErrorRunnable(LicenseCallback callback, String errMsg) {
		this.owner = callback;
		this.error = errMsg;
	}

	@Override
	public final void run() {
		// The error string is the reported code's toString, placed between two pieces of fixed
		// explanatory text.
		AlertDialog alertDialog = MainActivity
				.createAlertDialog(
						this.owner.activity,
						"Android Marketplace License Error: "
								+ this.error
								+ "\n If you have a valid license for this application, contact the author for assistance.",
						new LicenseErrorFinishListener(this), "LICENSE ERROR",
						0);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
