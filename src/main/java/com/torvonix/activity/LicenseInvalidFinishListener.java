/*
 * Button handler for the invalid license dialog; pressing it finishes the callback's mainActivity,
 * which closes that activity.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class LicenseInvalidFinishListener implements DialogInterface.OnClickListener {
	final LicenseInvalidRunnable owner;

	LicenseInvalidFinishListener(LicenseInvalidRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.owner.mainActivity.finish();
	}
}
