/*
 * Dialog button handler tied to a LowSpaceDialogRunnable; pressing the button only dismisses the
 * dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class GenericDismissListener implements DialogInterface.OnClickListener {
	final LowSpaceDialogRunnable owner;

	GenericDismissListener(LowSpaceDialogRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
