/*
 * When a player stops, halts it, releases it once drained, and then runs an optional follow-up
 * action on the UI thread.
 */
package com.torvonix.activity;

import com.torvonix.FilterPlayer;
import com.torvonix.StopListener;

final class PlayerCompletionCallback implements StopListener {
	final MainActivity activity;
	final FilterPlayer player;
	final Runnable action;

	PlayerCompletionCallback(MainActivity parent, FilterPlayer player,
			Runnable runnable) {
		this.activity = parent;
		this.player = player;
		this.action = runnable;
	}

	@Override
	public final void onStopped() {
		this.player.halt();
		this.player.releaseWhenDrained();
		// With a null action, only the cleanup runs, and the player is still halted and released.
		if (this.action != null) {
			this.activity.runOnUiThread(this.action);
		}
	}
}
