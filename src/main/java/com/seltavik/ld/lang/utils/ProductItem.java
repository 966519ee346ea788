/*
 * Holds one product offer as six strings set once by the constructor and read through getters. The
 * price is display text, shown as given and not used in arithmetic.
 */
package com.seltavik.ld.lang.utils;

/**
 * A product offered on the upgrade screen (NewUpgradeDialog): its id, the SKU bought, the name
 * logged to analytics, and the title, message and price shown.
 */
public class ProductItem {

    private String productId;
    /**
     * Kept apart from productId, so the offer's id and the SKU bought can differ.
     */
    private String sku;
    private String productName;
    private String title;
    private String message;
    private String price;

    public ProductItem(String productId, String sku, String productName, String title, String message, String price) {
        this.productId = productId;
        this.sku = sku;
        this.productName = productName;
        this.title = title;
        this.message = message;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPrice() {
        return price;
    }
}
