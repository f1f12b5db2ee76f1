/*
 * Opens the name prompt for saving a favorite, prefilled with the selected effect name in lower
 * case plus a space. It stops early for an effect that is not real, and sends the user to purchase
 * instead when the effect is not allowed.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import com.torvonix.voice_changer_chipmunk.R;

final class SaveFavoriteRunnable implements Runnable {
	
	final MainActivity activity;
	
	SaveFavoriteRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		EditText favoriteNameInput = new EditText(activity.getActivity());
		favoriteNameInput.setSingleLine();

		String effectName = MainActivity.getSelectedEffect(activity);
		favoriteNameInput.setText(effectName.toLowerCase() + " ");

		// The input is prefilled before these checks, but neither early return shows it.
		if (activity.isRealEffect(effectName) == false) return;

		if (activity.isEffectAllowed() == false) {
			activity.startPurchase();
			return;
		}

		AlertDialog favNameDialog = MainActivity.showInputDialog(activity,
				activity.getStringRes(R.string.enter_name_for_favorite),
				new SaveFavoriteClickListener(this, favoriteNameInput), null,
				activity.getStringRes(R.string.save_favorite_title));

		// The EditText passed to the listener is the same one placed in the dialog, so onClick
		// reads what the user typed.
		favNameDialog.setView(favoriteNameInput);

		favNameDialog.show();
	}
}
