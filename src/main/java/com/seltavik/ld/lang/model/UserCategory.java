/*
 * Holds one user_category row. The five-argument constructor fills every column, while the
 * three-argument one leaves status at 0 and wodActive false. findById walks a list in order and
 * returns the first match.
 */
package com.seltavik.ld.lang.model;

import java.util.List;

/**
 * A user_category row: id_cat, Cat_name_english, name_cat, is_active and wod_active.
 */
public class UserCategory {

    private int id;
    private String categoryName;
    private String localizedName;
    private int status;
    private boolean wodActive;

    public UserCategory(int id, String categoryName, String localizedName, int status, int wodActive) {
        this.id = id;
        this.categoryName = categoryName;
        this.localizedName = localizedName;
        this.status = status;
        // The column is an int; only 1 turns wod_active on, and any other value leaves it off.
        this.wodActive = wodActive == 1;
    }

    /**
     * Takes localizedName before categoryName, the reverse of the five-argument constructor, so
     * callers must pass them in this order.
     */
    public UserCategory(int id, String localizedName, String categoryName) {
        this.id = id;
        this.localizedName = localizedName;
        this.categoryName = categoryName;
    }

    /** The category of the given id in the list, or null: id_cat is the key, so at most one matches. */
    public static UserCategory findById(List<UserCategory> categories, int id) {
        for (UserCategory category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getStatus() {
        return status;
    }

    public boolean isWodActive() {
        return wodActive;
    }

    public void setWodActive(boolean wodActive) {
        this.wodActive = wodActive;
    }
}
