// Stand-in for the billing service's purchase callback.
package com.torvonix.billing;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
