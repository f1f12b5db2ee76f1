/*
 * Reacts to the end of in-app billing setup by updating MainActivity's billing state and, on
 * success, optionally starting the first inventory query.
 */
package com.torvonix.activity;

import com.torvonix.Logger;
import com.torvonix.billing.IabResult;
import com.torvonix.billing.OnIabSetupFinishedListener;

final class BillingSetupListener implements OnIabSetupFinishedListener {
	final MainActivity activity;
	
	BillingSetupListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override 
	public void onIabSetupFinished(IabResult result) {
		Logger.logInfo("in-app setup finished..");

		if (result.isSuccess() == false) {
			activity.showMessage("The setup for in-app billing was unsuccessful: " + result);
			// A failed setup drops the helper, and billingReady is left as it was.
			activity.billingHelper = null;
			return;
		}

		activity.billingReady = true;
		Logger.logInfo("in-app purchasing setup was successful.");

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		if (activity.billingHelper.skipInitialQuery == false) {
			Logger.logInfo("in-app purchasing - performing initial asychronous query of inventory..");
			// The query result is delivered to the activity's inventoryListener, not handled here.
			activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
		} else {
			Logger.logInfo("in-app purchasing - SKIPPING initial asychronous query of inventory..");
		}
		
	}
}
