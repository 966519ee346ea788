/*
 * Holds one cross_promotion row as read-only values: the constructor takes ten values in field
 * order, and each getter returns one of them unchanged. Downloads and ratings are kept as strings,
 * so they are shown as given and not compared as numbers, while featuredApp and kidsFlag stay
 * plain ints rather than booleans.
 */
package com.seltavik.ld.lang.model;

/**
 * A cross_promotion row: an app of the same maker shown in the promotion lists.
 */
public class CrossPromoApp {

    private String appName;
    private String imageUrl;
    private String storeUrl;
    private String description;
    /**
     * Kept as the row's int; this class does not turn it into a flag, so callers decide which
     * values count as featured.
     */
    private int featuredApp;
    private String downloads;
    private String ratings;
    private String productLine;
    private String appCategory;
    private int kidsFlag;

    public CrossPromoApp(String appName, String imageUrl, String storeUrl, String description, int featuredApp,
                         String downloads, String ratings, String productLine, String appCategory, int kidsFlag) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.storeUrl = storeUrl;
        this.description = description;
        this.featuredApp = featuredApp;
        this.downloads = downloads;
        this.ratings = ratings;
        this.productLine = productLine;
        this.appCategory = appCategory;
        this.kidsFlag = kidsFlag;
    }

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedApp() {
        return featuredApp;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getRatings() {
        return ratings;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public int getKidsFlag() {
        return kidsFlag;
    }
}
