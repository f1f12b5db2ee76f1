/*
 * Saves the current recording as a favorite under a cleaned user name, replacing any WAV of the
 * same name, and refreshes the list when playback-based saving completes.
 */
package com.torvonix.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torvonix.Logger;

final class SaveFavoriteClickListener implements DialogInterface.OnClickListener {
	final SaveFavoriteRunnable owner;
	final EditText input;

	SaveFavoriteClickListener(SaveFavoriteRunnable owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = input.getText().toString().trim();
		// Strips quote, punctuation, path and backslash characters before the further clean-up in
		// sanitizeFileName, e.g. "my/fx!" becomes "myfx".
		newName = newName.replaceAll("['!@#$%^&*+/?<>|\\\\]", "");
		newName = MainActivity.sanitizeFileName(newName);

		Logger.logInfo("newName = " + newName);

		String favoritePath = owner.activity.appDir + newName + ".wav";
		// Any existing file with this name is deleted first, so the new save replaces it.
		MainActivity.deleteAudioFile(favoritePath);

		// RefreshListRunnable is the completion step; it runs onSaveComplete once doPlay finishes.
		owner.activity.doPlay(newName, owner.activity.currentRecordingPath, new RefreshListRunnable(this), null);
	}
}
