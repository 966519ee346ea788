/*
 * Keeps enabled language names under the key enabled_languages in LanguageNameStore; its lookups
 * ignore case.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;

/**
 * The languages enabled for switching and for pack downloads.
 */
public class LanguageSwitcher extends LanguageNameStore {

    public LanguageSwitcher(Context context) {
        super(context, "enabled_languages");
    }

    public void setLanguage(String languageName) {
        add(languageName);
    }

    public boolean isLanguageAvailable(String languageName) {
        return find(languageName) != null;
    }

    /**
     * The enabled name as it was stored, or null when the language is not enabled.
     */
    public String getLocalizedName(String languageName) {
        // Returns the stored spelling: with "German" stored, asking for "german" gives "German".
        return find(languageName);
    }
}
