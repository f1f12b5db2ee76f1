/*
 * Waits five seconds off the UI thread, then posts ShowAdRunnable to it.
 */
package com.torvonix.activity;

final class DelayedAdThread extends Thread {
	
	final MainActivity activity;
	
	DelayedAdThread(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override 
	public void run() {
		try {
			sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This is posted even if the sleep was interrupted, so the ad can come sooner.
		activity.runOnUiThread(new ShowAdRunnable(this));
	}
}
