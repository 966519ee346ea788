/*
 * Holds one language row together with the state of its list entry. The six-argument constructor
 * chains to the four-argument one, so the two translated names stay null when only the shorter
 * constructor is used. The selected, unlocked and languageCount fields start false or 0, and only
 * their setters change them.
 */
package com.seltavik.ld.lang.model;

/**
 * One ctrl_language row: id, name (key_type_name), flag image, code (key_code), the name's
 * translation (key_type_translation) and its display name in the base language.
 */
public class LanguageItem {

    private int id;
    private String name;
    private String image;
    private String code;
    private String translation;
    private String displayName;
    /**
     * These flags are kept apart from the row values, so a list can mark an entry without touching
     * its id or name.
     */
    private boolean selected;
    private boolean unlocked;
    private int languageCount;

    /**
     * Leaves every field at its default: null strings and an id of 0.
     */
    public LanguageItem() {
    }

    public LanguageItem(int id, String name, String image, String code) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.code = code;
    }

    public LanguageItem(int id, String name, String image, String code, String translation, String displayName) {
        this(id, name, image, code);
        this.translation = translation;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCode() {
        return code;
    }

    public String getTranslation() {
        return translation;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setLanguageCount(int languageCount) {
        this.languageCount = languageCount;
    }
}
