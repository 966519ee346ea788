/*
 * Stores a version string for each language name in its own preferences file. updateVersion and
 * insertVersion both stage the same put on one editor, and refresh commits that editor and reopens
 * the file.
 */
package com.seltavik.ld.lang.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The installed version of each language pack, by language name. Changes are staged and written
 * by refresh.
 */
public class LanguagePackDb {

    private SharedPreferences versions;
    private SharedPreferences.Editor editor;

    public LanguagePackDb(Context context) {
        open(context);
    }

    public void open(Context context) {
        versions = context.getSharedPreferences("com.seltavik.ld.lang.german.packVersions", Context.MODE_PRIVATE);
        // A new editor is made on each open, so nothing is staged after a refresh.
        editor = versions.edit();
    }

    public String getVersion(String languageName) {
        // Reads only committed values: a staged version shows here after refresh and gives null
        // before it.
        return versions.getString(languageName, null);
    }

    public boolean hasVersion(String languageName) {
        return versions.contains(languageName);
    }

    public void updateVersion(String languageName, String version) {
        editor.putString(languageName, version);
    }

    public void insertVersion(String languageName, String version) {
        editor.putString(languageName, version);
    }

    public void refresh(Context context) {
        editor.commit();
        open(context);
    }
}
