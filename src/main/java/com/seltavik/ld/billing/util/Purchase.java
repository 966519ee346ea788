package com.seltavik.ld.billing.util;

/**
 * An owned item, named by its SKU.
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
