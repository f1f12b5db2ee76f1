/*
 * Shows a confirmation dialog for deleting one favorite. The confirm handler gets the name without
 * its extension and deletes the file, and the cancel handler closes the dialog.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer_chipmunk.R;

final class FavoriteDeleteRunnable implements Runnable {
	final MainActivity activity;
	final FileItem favorite;

	FavoriteDeleteRunnable(MainActivity parent, FileItem favorite) {
		this.activity = parent;
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		// The extension is dropped so the prompt shows a bare name, and the confirm handler can
		// then try both .wav and .ogg.
		String fileName = AudioUtils.stripExtension(favorite.label);
		AlertDialog alertDialog = MainActivity.createConfirmDialog(
				this.activity,
				String.format(this.activity.getStringRes(R.string.confirm_delete_favorite),
						new Object[] { fileName }),
				new FavoriteDeleteConfirmListener(this, fileName),
				new FavoriteDeleteCancelListener(this),
				this.activity.getStringRes(R.string.delete_favorite_title));
		alertDialog.show();
	}
}
