package com.torvonix.activity;

import com.torvonix.FilterPlayer;
import com.torvonix.StopListener;

/**
 * When the player stops, it is released and onDone is posted to the UI thread. A null onDone is
 * allowed.
 */
final class ReleaseOnStopListener implements StopListener {
	
	final MainActivity activity;
	final FilterPlayer player;
	final Runnable onDone;
	
	ReleaseOnStopListener(MainActivity activity, FilterPlayer player, Runnable onDone) {
		this.activity = activity;
		this.player = player;
		this.onDone = onDone;
	}

	@Override
	public void onStopped() {
		// halt() must come before releaseWhenDrained(), and the player must not be used afterwards.
		player.halt();
		player.releaseWhenDrained();
		if (onDone != null) activity.runOnUiThread(onDone);
	}
}
