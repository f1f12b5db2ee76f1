/*
 * Negative button handler for the delete-favorite confirmation; it cancels the dialog and deletes
 * nothing.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FavoriteDeleteCancelListener implements DialogInterface.OnClickListener {
	final FavoriteDeleteRunnable owner;

	FavoriteDeleteCancelListener(FavoriteDeleteRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
