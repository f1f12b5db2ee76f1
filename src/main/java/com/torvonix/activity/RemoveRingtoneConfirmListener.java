/*
 * Handles the remove confirmation by building three paths from one bare name and passing them to
 * saveFiles with its first flag false.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

import com.torvonix.Logger;

import java.io.IOException;

/**
 * Confirm handler. It removes one recording's copies from both the ringtone and notification
 * folders, under the same bare name.
 */
final class RemoveRingtoneConfirmListener implements DialogInterface.OnClickListener {
	final RingtoneRemoveRunnable owner;
	final boolean useWav;
	final String fileName;

	RemoveRingtoneConfirmListener(RingtoneRemoveRunnable owner,
			boolean useWav,
			String fileName) {
		
		this.owner = owner;
		this.useWav = useWav;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String extension;
		// useWav picks the extension, so the name "song" gives appDir + "song" + ".ogg" when it is
		// false.
		if (useWav) {
			extension = ".wav";
		} else {
			extension = ".ogg";
		}

		String sourcePath = owner.activity.appDir + fileName + extension;
		String ringtonePath = owner.activity.ringtoneDir + fileName + extension;
		String notificationPath = owner.activity.notificationDir + fileName + extension;

		try {
			// Both calls share the source; the fifth flag marks the ringtone target and the sixth
			// the notification target.
			owner.activity.saveFiles(sourcePath, ringtonePath, fileName, false, true, false);
			owner.activity.saveFiles(sourcePath, notificationPath, fileName, false, false, true);
			MainActivity.refreshFileList(owner.activity);

		} catch (IOException e) {
			// An IOException from either call is only logged and skips the list refresh.
			Logger.logError(e.getMessage());
		}

	}
}
