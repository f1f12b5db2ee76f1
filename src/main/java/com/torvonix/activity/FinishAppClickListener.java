/*
 * Dialog button handler that calls finish on MainActivity, whichever button index was pressed.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FinishAppClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	FinishAppClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
