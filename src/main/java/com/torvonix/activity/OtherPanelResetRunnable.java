/*
 * Clears the other panel back to a blank state and closes it, writing each reset value into the
 * activity's lastTitle, lastMessage and lastProgressMax fields as well.
 */
package com.torvonix.activity;

final class OtherPanelResetRunnable implements Runnable {
	final MainActivity activity;
	
	OtherPanelResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.lastTitle = "  ";
		this.activity.otherPanel
		.setTitle(this.activity.lastTitle);
		this.activity.lastMessage = " ";
		this.activity.otherPanel.setMessage(this.activity.lastMessage);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.otherPanel
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.otherPanel.setProgressMax(this.activity.lastProgressMax);
		this.activity.otherPanel.dismiss();
		// Only a hint: the VM may skip the collection.
		System.gc();
	}
}
