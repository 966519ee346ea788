/*
 * Holds one cross_app row that is set once in the constructor and read through getters; there are
 * no setters, so a changed row needs a new object. Several getters go by other names than their
 * fields: getIconUrl returns appLogoUrl, getImageUrl returns factfileUrl and getLinkUrl returns
 * appStoreUrl.
 */
package com.seltavik.ld.lang.model;

/**
 * A cross_app row: another app promoted by fact file, featured slot or flyer.
 */
public class CrossApp {

    private int appId;
    private String appName;
    private String appLogoUrl;
    private String factfileUrl;
    private String featuredUrl;
    private String flyerUrl;
    private String appStoreUrl;
    private boolean isFactfile;
    private boolean isFeatured;
    private boolean isFlyer;
    private int factfileInterval;
    private int featuredInterval;
    private int flyerInterval;

    /**
     * The arguments follow the field order, with the flags and then the intervals given as
     * matching triples for fact file, featured slot and flyer.
     */
    public CrossApp(int appId, String appName, String appLogoUrl, String factfileUrl, String featuredUrl,
                    String flyerUrl, String appStoreUrl, boolean isFactfile, boolean isFeatured, boolean isFlyer,
                    int factfileInterval, int featuredInterval, int flyerInterval) {
        this.appId = appId;
        this.appName = appName;
        this.appLogoUrl = appLogoUrl;
        this.factfileUrl = factfileUrl;
        this.featuredUrl = featuredUrl;
        this.flyerUrl = flyerUrl;
        this.appStoreUrl = appStoreUrl;
        this.isFactfile = isFactfile;
        this.isFeatured = isFeatured;
        this.isFlyer = isFlyer;
        this.factfileInterval = factfileInterval;
        this.featuredInterval = featuredInterval;
        this.flyerInterval = flyerInterval;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return appLogoUrl;
    }

    /**
     * The fact file image; several alternatives are separated by '|'.
     */
    public String getImageUrl() {
        return factfileUrl;
    }

    public String getLinkUrl() {
        return appStoreUrl;
    }
}
