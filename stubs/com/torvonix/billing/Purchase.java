// Stand-in for the billing service's purchase record.
package com.torvonix.billing;

public class Purchase {
    public final String sku;
    public final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }
}
