/*
 * Holds one cross_app_used row. It can be built empty and filled through the setters, or made in
 * one step with the three-argument constructor.
 */
package com.seltavik.ld.lang.model;

/**
 * A cross_app_used row: a promoted app whose fact file the user opened.
 */
public class FactUsage {

    /**
     * Stays 0 until set when the empty constructor is used.
     */
    private int appId;
    private String appName;
    private String appStoreUrl;

    public FactUsage() {
    }

    public FactUsage(int appId, String appName, String appStoreUrl) {
        this.appId = appId;
        this.appName = appName;
        this.appStoreUrl = appStoreUrl;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }
}
