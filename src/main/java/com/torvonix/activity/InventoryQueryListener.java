/*
 * Decides from the inventory query result whether premium effects are on. A query failure, a
 * missing "uvc_premium_effects" purchase, or a purchase that fails verifyPurchase each end with
 * setCleanNoiseDisabled(activity, true) and showAds. Only a verified purchase enables premium
 * effects and rebuilds the effect list.
 */
package com.torvonix.activity;

import com.torvonix.Logger;
import com.torvonix.billing.IabResult;
import com.torvonix.billing.Inventory;
import com.torvonix.billing.Purchase;
import com.torvonix.billing.PurchaseInventory;

final class InventoryQueryListener implements Inventory {
	
	final MainActivity activity;
	
	InventoryQueryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory1) {
		Logger.logInfo("Query inventory finished.");

		if (result.isFailure()) {
			activity.showMessage("Failed to query inventory: " + result);
			MainActivity.setCleanNoiseDisabled(activity, true);
			activity.showAds();
			return;

		} else {
			Logger.logInfo("Query inventory was successful.");
		}

		Purchase premiumPurchase = (Purchase) inventory1.purchaseMap.get("uvc_premium_effects");

		if (premiumPurchase == null) {
			Logger.logInfo("premium effects are NOT enabled..");
			MainActivity.setCleanNoiseDisabled(activity, true);
			activity.showAds();

			return;
		}

		boolean verified = MainActivity.verifyPurchase(premiumPurchase);
		Logger.logInfo("verifiedPayload = %s", verified);
		// The field receives the verification result, so the check below is true only for an
		// unverified purchase.
		activity.cleanNoiseDisabled = verified;

		if (activity.cleanNoiseDisabled == false) {
			MainActivity.setCleanNoiseDisabled(activity, true);
			activity.showAds();

			return;
		}

		Logger.logInfo("premium effects have been enabled..");
		// Effects are enabled before the list is rebuilt, so the new list can reflect them.
		MainActivity.enablePremiumEffects(activity);
		activity.populateEffectList();

		return;
	}
}
