/*
 * Confirm handler for SetRingtoneRunnable's dialog: it builds source, ringtone and notification
 * paths from one bare name plus the extension chosen by useWav, then calls saveFiles once for each
 * target.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

import com.torvonix.Logger;

import java.io.IOException;

/**
 * Copies the chosen file into the ringtone and notification folders. It matches
 * RemoveRingtoneConfirmListener except that the first flag is true.
 */
final class SetRingtoneConfirmListener implements DialogInterface.OnClickListener {

	final SetRingtoneRunnable owner;
	final boolean useWav;
	final String fileName;
	
	SetRingtoneConfirmListener(SetRingtoneRunnable owner, boolean useWav, String fileName) {
		this.owner = owner;
		this.useWav = useWav;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String extension;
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
			owner.activity.saveFiles(sourcePath, ringtonePath, fileName, true, true, false);
			owner.activity.saveFiles(sourcePath, notificationPath, fileName, true, false, true);
			// The list is refreshed only when both calls finish without an IOException; a failure
			// is logged and the refresh is skipped.
			MainActivity.refreshFileList(owner.activity);

		} catch (IOException e) {
			Logger.logError(e.getMessage());
		}

	}
}
