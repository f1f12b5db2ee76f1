/*
 * Positive button handler for the delete-favorite confirmation: it removes the named recording
 * from the app directory and then refreshes the file list.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FavoriteDeleteConfirmListener implements DialogInterface.OnClickListener {
	final FavoriteDeleteRunnable owner;
	final String name;

	FavoriteDeleteConfirmListener(FavoriteDeleteRunnable runnable, String name) {
		this.owner = runnable;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The favorite may exist in either format, so remove both
		String wavPath = owner.activity.appDir + name + ".wav";
		String oggPath = owner.activity.appDir + name + ".ogg";
		MainActivity.removeFile(wavPath);
		MainActivity.removeFile(oggPath);
		// The refresh runs only after both removal attempts, so the list reflects the final
		// directory contents.
		MainActivity.refreshFileList(owner.activity);
	}
}
