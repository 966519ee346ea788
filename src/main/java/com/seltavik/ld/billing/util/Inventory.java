package com.seltavik.ld.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, by SKU, as a query of the billing service found them.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
