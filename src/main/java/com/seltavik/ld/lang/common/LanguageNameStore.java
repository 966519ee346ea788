/*
 * Holds a set of language names that is loaded from the app preferences on construction, changed
 * in memory by add, and saved only by end; each subclass passes its own preference key. The
 * lookups of the subclasses all go through find, so they ignore case.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of language names kept in the app's preferences under one key: begin reads it, the
 * subclass adds names, end writes it back.
 */
class LanguageNameStore {

    private final String key;
    private Set<String> names;

    LanguageNameStore(Context context, String key) {
        this.key = key;
        begin(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    public void begin(Context context) {
        // Copies the stored set so that later adds change only this in-memory set; a missing key
        // starts with an empty set.
        names = new HashSet<String>(preferences(context).getStringSet(key, new HashSet<String>()));
    }

    public void end(Context context) {
        // Writes a copy synchronously with commit; names added since begin are lost unless this is
        // called.
        preferences(context).edit().putStringSet(key, new HashSet<String>(names)).commit();
    }

    void add(String name) {
        // Null names and case-insensitive duplicates are skipped, so adding "Spanish" and then
        // "spanish" keeps one entry.
        if (name != null && find(name) == null) {
            names.add(name);
        }
    }

    /**
     * The stored name equal to name ignoring case, or null.
     */
    String find(String name) {
        for (String stored : names) {
            if (stored.equalsIgnoreCase(name)) {
                return stored;
            }
        }
        return null;
    }
}
