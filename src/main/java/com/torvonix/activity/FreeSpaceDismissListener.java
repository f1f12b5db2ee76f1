/*
 * Button handler for the low free space warning; it only dismisses the dialog and takes no other
 * action.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FreeSpaceDismissListener implements DialogInterface.OnClickListener {
	final FreeSpaceWarningRunnable owner;

	FreeSpaceDismissListener(FreeSpaceWarningRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
