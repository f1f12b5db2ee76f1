/*
 * Handles a finished in-app purchase. Failures are only logged. A successful premium effects
 * purchase sets a flag, unlocks features, rebuilds the effect list and shows a confirmation alert.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.Logger;
import com.torvonix.billing.IabResult;
import com.torvonix.billing.Purchase;
import com.torvonix.billing.PurchaseFinishedListener;
import com.torvonix.voice_changer_chipmunk.R;

final class PurchaseListener implements PurchaseFinishedListener {
	final MainActivity activity;

	PurchaseListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			Logger.logInfo("purchase was unsuccessful..");
		} else if (purchase.sku.equals("uvc_premium_effects")) {
			this.activity.cleanNoiseDisabled = true;
			MainActivity.onPurchaseUnlocked(this.activity);
			// The list is rebuilt after the unlock so the newly available effects appear.
			this.activity.populateEffectList();
			AlertDialog alertDialog = MainActivity
					.createAlertDialog(this.activity,
					this.activity.getStringRes(R.string.premium_voices_were_unlocked),
							new PurchaseCancelListener(this), "Alert", R.drawable.emo_im_cool);
			alertDialog.show();
		}
	}
}
