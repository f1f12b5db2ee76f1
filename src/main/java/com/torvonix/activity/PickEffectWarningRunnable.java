/*
 * Shows an alert whose message is the pick-effect warning resource formatted with MainActivity's
 * static pickEffectName, with a button that only dismisses it.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer_chipmunk.R;

final class PickEffectWarningRunnable implements Runnable {
	final MainActivity activity;

	PickEffectWarningRunnable(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void run() {
		// pickEffectName is read when run executes, not when the runnable is built.
		AlertDialog alertDialog = MainActivity
				.createAlertDialog(
						this.activity,
						String.format(
								this.activity.getStringRes(R.string.pick_effect_warning),
								new Object[] { MainActivity.pickEffectName }),
						new PickEffectDismissListener(this), "Alert", 0);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
