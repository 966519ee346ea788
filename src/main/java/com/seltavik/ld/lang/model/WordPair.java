package com.seltavik.ld.lang.model;

/**
 * A pair of the match games: a target meaning with its base meaning or its image.
 */
public class WordPair {

    private String meaning;
    private String baseMeaning;
    private int setId;
    private String image;

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
