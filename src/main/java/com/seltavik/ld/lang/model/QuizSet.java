/*
 * Holds one question set as a plain bean filled through setters. The three lists are null until
 * set, and the getters return the same list objects, so changes made through them change the set.
 */
package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A quiz question set: title, options, the answers that pair with them, and distractors.
 */
public class QuizSet {

    private String title;
    private int id;
    private ArrayList<QuizOption> options;
    private ArrayList<QuizOption> answers;
    private ArrayList<QuizOption> distractors;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<QuizOption> getOptions() {
        return options;
    }

    /**
     * Stores the list passed in, not a copy, so the caller and this set share it.
     */
    public void setOptions(ArrayList<QuizOption> options) {
        this.options = options;
    }

    public ArrayList<QuizOption> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<QuizOption> answers) {
        this.answers = answers;
    }

    public ArrayList<QuizOption> getDistractors() {
        return distractors;
    }

    public void setDistractors(ArrayList<QuizOption> distractors) {
        this.distractors = distractors;
    }
}
