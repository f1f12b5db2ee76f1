/*
 * Negative button handler for the rename-favorite dialog; it dismisses the dialog, so no rename
 * takes place.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FavoriteRenameCancelListener implements DialogInterface.OnClickListener {
	final FavoriteRenameRunnable owner;

	FavoriteRenameCancelListener(FavoriteRenameRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
