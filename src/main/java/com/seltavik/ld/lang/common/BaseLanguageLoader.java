/*
 * Keeps base-language names under the key base_languages in LanguageNameStore; setLanguage adds a
 * name, which is saved only when end is called.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;

/**
 * The languages loaded as a base language: the chosen base language, and all languages of a
 * bought global package.
 */
public class BaseLanguageLoader extends LanguageNameStore {

    public BaseLanguageLoader(Context context) {
        super(context, "base_languages");
    }

    public void setLanguage(String languageName) {
        add(languageName);
    }
}
