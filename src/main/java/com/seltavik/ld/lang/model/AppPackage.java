/*
 * Holds one package's catalogue data for listing and installing. All fields except isPackage are
 * set only through the constructors and read through getters.
 */
package com.seltavik.ld.lang.model;

/**
 * An all_package row: a content or sound package that can be downloaded and installed.
 */
public class AppPackage {

    private String productId;
    private String type;
    private String name;
    private String description;
    private String iconImage;
    private String latestVersion;
    private String zipName;
    private boolean installed;
    private boolean isPackage;

    /**
     * Delegates the identifying fields to the short constructor, then fills in the description,
     * icon and installed flag.
     */
    public AppPackage(String productId, String type, String name, String description, String iconImage,
                      String latestVersion, boolean installed) {
        this(productId, type, name, latestVersion);
        this.description = description;
        this.iconImage = iconImage;
        this.installed = installed;
    }

    /**
     * The short form leaves description and iconImage null and installed false.
     */
    public AppPackage(String productId, String type, String name, String latestVersion) {
        this.productId = productId;
        this.type = type;
        this.name = name;
        this.latestVersion = latestVersion;
    }

    public void setIsPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getZipName() {
        return zipName;
    }
}
