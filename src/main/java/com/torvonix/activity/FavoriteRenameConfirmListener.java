/*
 * Positive button handler for the rename dialog. It cleans the typed name and builds old and new
 * paths in the favorite's original format. When the two paths differ, it renames the file and then
 * refreshes the list.
 */
package com.torvonix.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torvonix.Logger;

final class FavoriteRenameConfirmListener implements DialogInterface.OnClickListener {
	final FavoriteRenameRunnable owner;
	final EditText input;
	/**
	 * Chooses the extension for both paths, so a rename never changes the file's format.
	 */
	final boolean useWav;
	final String oldName;

	FavoriteRenameConfirmListener(FavoriteRenameRunnable runnable, EditText input,
			boolean useWav, String oldName) {
		this.owner = runnable;
		this.input = input;
		this.useWav = useWav;
		this.oldName = oldName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String inputText = input.getText().toString().trim();
		// Strip characters that are not safe in file names
		String newName = inputText.replaceAll("['!@#$%^&*+/?<>|\\\\]", "");
		newName = MainActivity.sanitizeName(newName);
		Logger.logInfo("newName = " + newName);
		String oldPath;
		String newPath;
		if (useWav) {
			oldPath = owner.activity.appDir + oldName + ".wav";
			newPath = owner.activity.appDir + newName + ".wav";
		} else {
			oldPath = owner.activity.appDir + oldName + ".ogg";
			newPath = owner.activity.appDir + newName + ".ogg";
		}
		// Equal paths mean nothing changed; for example " song! " trims to "song!" and strips to
		// "song", which matches an old name of "song" if sanitizeName leaves it as is.
		if (!oldPath.equals(newPath)) {
			MainActivity.renameFile(oldPath, newPath);
			MainActivity.refreshFileList(owner.activity);
		}
	}
}
