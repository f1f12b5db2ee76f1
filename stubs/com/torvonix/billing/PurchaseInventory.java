// Stand-in for the billing service's inventory: the purchases owned, by sku.
package com.torvonix.billing;

import java.util.HashMap;
import java.util.Map;

public class PurchaseInventory {
    public final Map purchaseMap = new HashMap();
}
