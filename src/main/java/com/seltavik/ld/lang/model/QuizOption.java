/*
 * Holds one quiz option in one of three shapes. The constructors chain from four arguments down to
 * two, and any field a shape does not set stays 0 or null.
 */
package com.seltavik.ld.lang.model;

/**
 * One option of a quiz set: an id with a name, or a category word with its set and meaning.
 */
public class QuizOption {

    private int id;
    private String name;
    private int setId;
    private String meaning;

    public QuizOption(int id, String name, int setId, String meaning) {
        this(id, name);
        this.setId = setId;
        this.meaning = meaning;
    }

    public QuizOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the name only: id and setId stay 0, and meaning stays null.
     */
    public QuizOption(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSetId() {
        return setId;
    }

    public String getMeaning() {
        return meaning;
    }
}
