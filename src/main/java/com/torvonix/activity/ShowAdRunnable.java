/*
 * Step posted by DelayedAdThread: shows the interstitial only if the activity is not paused and an
 * ad object exists.
 */
package com.torvonix.activity;

final class ShowAdRunnable implements Runnable {
	final DelayedAdThread owner;

	ShowAdRunnable(DelayedAdThread owner) {
		this.owner = owner;
	}

	@Override 
	public void run() {
		if (owner.activity.paused == false) {
			if (owner.activity.interstitialAd != null) {
				owner.activity.interstitialAd.show();
			}
		}
	}
}
