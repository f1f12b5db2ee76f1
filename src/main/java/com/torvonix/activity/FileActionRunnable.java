/*
 * Defers MainActivity.runFileAction for one fixed file path so the call can be posted as a
 * Runnable.
 */
package com.torvonix.activity;

final class FileActionRunnable implements Runnable {
	
	final MainActivity activity;
	final String path;
	
	FileActionRunnable(MainActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		MainActivity.runFileAction(activity, path);
	}
}
