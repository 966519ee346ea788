package com.seltavik.ld.lang.model;

/**
 * A word card of the image and word games.
 */
public class ImageWord {

    private String baseMeaning;
    private int setId;
    private String meaning;
    private String translation;
    private String image;

    public void setBaseMeaning(String baseMeaning) {
        this.baseMeaning = baseMeaning;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
