/*
 * Button handler for the license error dialog that finishes the callback's mainActivity instead of
 * just closing the dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class LicenseErrorFinishListener implements DialogInterface.OnClickListener {
	final LicenseErrorRunnable owner;

	LicenseErrorFinishListener(LicenseErrorRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.owner.mainActivity.finish();
	}
}
