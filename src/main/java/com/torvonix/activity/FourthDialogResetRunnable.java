package com.torvonix.activity;

final class FourthDialogResetRunnable implements Runnable {
	final MainActivity activity;
	
	FourthDialogResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The caches are reset along with the dialog, so the next update reapplies any other
		// title, message or nonzero max.
		this.activity.blankTitle = "  ";
		this.activity.fourthDialog
		.setTitle(this.activity.blankTitle);
		this.activity.spaceText = " ";
		this.activity.fourthDialog.setMessage(this.activity.spaceText);
		MainActivity.resetProgress(this.activity, 0);
		this.activity.fourthDialog
		.setProgressStyle(this.activity.progressStyle);
		this.activity.lastProgressMax = 0;
		this.activity.fourthDialog.setProgressMax(this.activity.lastProgressMax);
		this.activity.fourthDialog.dismiss();
		System.gc();
	}
}
