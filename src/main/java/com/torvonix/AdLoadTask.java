/*
 * When run, acts only if the AdThread is neither stopped nor paused: it builds an AdRequest, adds
 * test devices, creates the ad view if absent, then loads the ad.
 */
package com.torvonix;

import com.google.ads.AdRequest;

final class AdLoadTask implements Runnable {

	final AdThread runnable;

	AdLoadTask(AdThread runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void run() {

		if (!runnable.stopped && !runnable.paused) {
			AdRequest adRequest = new AdRequest();
			AdThread.addTestDevices(runnable, adRequest);

			if (runnable.adView == null)
				runnable.createAdView();
			runnable.adView.loadAd(adRequest);
		}
	}

}
