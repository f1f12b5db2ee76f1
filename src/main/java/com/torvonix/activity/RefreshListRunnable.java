/*
 * Completion step for a favorite save; it runs MainActivity.onSaveComplete on the activity reached
 * through owner.owner.
 */
package com.torvonix.activity;

final class RefreshListRunnable implements Runnable {
	
	final SaveFavoriteClickListener owner;
	
	RefreshListRunnable(SaveFavoriteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MainActivity.onSaveComplete(owner.owner.activity);
	}
}
