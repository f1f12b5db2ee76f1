// Stand-in for the billing service's inventory query callback.
package com.torvonix.billing;

public interface Inventory {
    void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory);
}
