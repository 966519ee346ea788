/*
 * Holds one quiz question as three values fixed at construction, with getters for the two
 * meanings.
 */
package com.seltavik.ld.lang.model;

/**
 * A quiz question: a base-language meaning, its target-language meaning and the quiz title.
 */
public class QuizItem {

    private String baseMeaning;
    private String meaning;
    /**
     * Set once by the constructor; no method here changes it.
     */
    private String title;

    public QuizItem(String baseMeaning, String meaning, String title) {
        this.baseMeaning = baseMeaning;
        this.meaning = meaning;
        this.title = title;
    }

    public String getBaseMeaning() {
        return baseMeaning;
    }

    public String getMeaning() {
        return meaning;
    }
}
