/*
 * Passes a category's id and label, or a language's id, name and code, to the home screen.
 */
package com.seltavik.ld.lang.listener;

/**
 * Implemented by the home screens; their category and language lists report a choice through it.
 */
public interface OnItemSelectedListener {

    /**
     * The selection outcome is reported to the implementing home screen without a return value.
     */
    void onCategorySelected(int catId, String lblCategory);

    void onLanguageSelected(int langId, String language, String languageCode);
}
