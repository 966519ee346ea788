/*
 * Holds one word card as a plain bean: every field starts unset (null or 0) and is filled through
 * its setter, and WordPair reuses the same fields.
 */
package com.seltavik.ld.lang.model;

/**
 * A word card of the image and word games.
 */
public class ImageWord {

    private String baseMeaning;
    private int setId;
    private String meaning;
    private String translation;
    /**
     * Kept as the string the caller sets; this class does not load or check it.
     */
    private String image;

    public String getBaseMeaning() {
        return baseMeaning;
    }

    public void setBaseMeaning(String baseMeaning) {
        this.baseMeaning = baseMeaning;
    }

    public int getSetId() {
        return setId;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
