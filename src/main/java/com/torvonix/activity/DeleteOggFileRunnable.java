/*
 * Logs the end of attachment creation and removes the audio file at the stored path through the
 * static MainActivity.deleteAudioFile; the path is fixed when the runnable is built.
 */
package com.torvonix.activity;

import com.torvonix.Logger;

final class DeleteOggFileRunnable implements Runnable {
	
	final MainActivity activity;
	final String path;
	
	DeleteOggFileRunnable(MainActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		Logger.logInfo("attachment creation was terminated. deleting corresponding ogg file " + path);
		MainActivity.deleteAudioFile(path);
	}
}
