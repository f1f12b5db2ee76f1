// Stand-in for the billing service's helper. There is no store here: setup succeeds, the inventory
// holds only what a test's own addPurchase call put there, and every purchase flow fails (unpaid).
package com.torvonix.billing;

import android.app.Activity;

public class BillingHelper {
    public boolean skipInitialQuery = false;
    final PurchaseInventory inventory = new PurchaseInventory();

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(Inventory listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(new IabResult(1, "Billing is unavailable; nothing was bought."), null);
    }

    /** For tests only: records a purchase as the store would. */
    public void addPurchase(Purchase purchase) {
        inventory.purchaseMap.put(purchase.sku, purchase);
    }
}
