/*
 * Holds one home-list category. The id, name and image are fixed at construction, while the counts
 * and the category label are set afterwards. The free count decides whether the category is
 * locked.
 */
package com.seltavik.ld.lang.model;

/**
 * A word category of the home list, with its word count and its count of free (sample) words.
 */
public class CategoryItem {

    private int id;
    private String name;
    private String imagePath;
    /**
     * Stays 0 until setWordCount is called.
     */
    private int wordCount;
    private String category;
    /**
     * Defaults to 0, so an item that never gets setFreeCount reports itself as locked.
     */
    private int freeCount;

    public CategoryItem(int id, String name, String imagePath) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * The category as masterword names it (upper-case English).
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    /**
     * A category with no free word is for premium users only.
     */
    public boolean isProLocked() {
        return freeCount == 0;
    }
}
