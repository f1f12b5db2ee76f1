/*
 * Dialog button handler for the alert that AlertRunnable builds; pressing the button only
 * dismisses the dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnClickListener {
	final AlertRunnable owner;

	AlertDismissListener(AlertRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
