/*
 * Keeps unlocked language names under the key unlocked_languages in LanguageNameStore; addPackage
 * adds one, which is saved only by end.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;

/**
 * The languages whose package the user may use: the target language, and every language of a
 * bought package.
 */
public class GlobalPackageUnlocker extends LanguageNameStore {

    public GlobalPackageUnlocker(Context context) {
        super(context, "unlocked_languages");
    }

    public void addPackage(String languageName) {
        add(languageName);
    }

    public boolean isUnlocked(String languageName) {
        // Matching ignores case, so "french" counts as unlocked when "French" is stored.
        return find(languageName) != null;
    }
}
