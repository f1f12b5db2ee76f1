/*
 * Wraps the activity's updateDurationLabel call in a Runnable so it can be posted or scheduled.
 */
package com.torvonix.activity;

final class UpdateDurationLabelRunnable implements Runnable {
	
	final MainActivity activity;
	
	UpdateDurationLabelRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateDurationLabel();
	}
}
