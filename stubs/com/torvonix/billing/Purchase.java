// Stand-in for the billing service's purchase record.
package com.torvonix.billing;

public class Purchase {
    public final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }
}
