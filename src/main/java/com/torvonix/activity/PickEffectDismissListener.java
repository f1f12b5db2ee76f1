/*
 * Button handler for the pick-effect warning dialog; it only dismisses the dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class PickEffectDismissListener implements DialogInterface.OnClickListener {
	final PickEffectWarningRunnable owner;

	PickEffectDismissListener(PickEffectWarningRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
