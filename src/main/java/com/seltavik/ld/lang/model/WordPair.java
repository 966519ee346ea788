package com.seltavik.ld.lang.model;

/**
 * A pair of the match games: a target meaning with its base meaning or its image.
 */
public class WordPair {

    private String meaning;
    private String baseMeaning;
    private int setId;
    private String image;

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setBaseMeaning(String baseMeaning) {
        this.baseMeaning = baseMeaning;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
