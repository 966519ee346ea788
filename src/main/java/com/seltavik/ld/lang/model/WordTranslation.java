/*
 * Holds one word with its meaning, phonetic and example, all strings filled through setters and
 * null until set.
 */
package com.seltavik.ld.lang.model;

/**
 * A word with its target-language meaning, phonetic and third part.
 */
public class WordTranslation {

    /**
     * Returns the word as setWord stored it, with no trimming or case change.
     */
    private String word;
    private String meaning;
    private String phonetic;
    private String example;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setExample(String example) {
        this.example = example;
    }
}
