/*
 * Carries one pending contribution as seven strings that the constructor fixes and the getters
 * return unchanged. There are no setters, so a changed contribution needs a new object, and
 * callers must pass the arguments in the constructor's order.
 */
package com.seltavik.ld.lang.model;

/**
 * A user contribution (word with image and sound) waiting to be uploaded.
 */
public class Contribution {

    private String title;
    private String imagePath;
    private String audioPath;
    private String postDetails;
    /**
     * Kept as a string in whatever form the caller passes; nothing here parses or checks it.
     */
    private String date;
    private String productLine;
    private String appName;

    public Contribution(String title, String imagePath, String audioPath, String postDetails, String date,
                        String productLine, String appName) {
        this.title = title;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.postDetails = postDetails;
        this.date = date;
        this.productLine = productLine;
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * The request parameters posted for this contribution.
     */
    public String getPostDetails() {
        return postDetails;
    }

    public String getDate() {
        return date;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getAppName() {
        return appName;
    }
}
