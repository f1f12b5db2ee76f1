// Stand-in for the billing service's setup callback.
package com.torvonix.billing;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
