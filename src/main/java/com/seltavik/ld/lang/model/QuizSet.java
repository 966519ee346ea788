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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOptions(ArrayList<QuizOption> options) {
        this.options = options;
    }

    public void setAnswers(ArrayList<QuizOption> answers) {
        this.answers = answers;
    }

    public void setDistractors(ArrayList<QuizOption> distractors) {
        this.distractors = distractors;
    }
}
