/*
 * Holds one category or language row as the database layer builds it. Every constructor chains
 * back to the two-argument one, so id and name are always set, while the other fields keep their
 * Java defaults (null, 0, false) unless a constructor or setter fills them. The is_active value
 * lives in status as an int, and isActive and setActive read and write it as a boolean.
 */
package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A category (or a language listed like one): id, localized name, English name and the
 * is_active value, with the lock state and word list that some screens add.
 */
public class ContentCategory {

    private int id;
    private String name;
    private String englishName;
    private String translation;
    private int status;
    private boolean locked;
    private ArrayList<WordEntity> words;

    public ContentCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ContentCategory(int id, String name, int status) {
        this(id, name);
        this.status = status;
    }

    public ContentCategory(int id, String name, String englishName, int status) {
        this(id, name, status);
        this.englishName = englishName;
    }

    public ContentCategory(int id, String name, String englishName, String translation) {
        this(id, name);
        this.englishName = englishName;
        this.translation = translation;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only 1 counts as active, so any other status, such as 0 or 2, reads as inactive.
     */
    public boolean isActive() {
        return status == 1;
    }

    public void setActive(boolean active) {
        this.status = active ? 1 : 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setWords(ArrayList<WordEntity> words) {
        this.words = words;
    }
}
