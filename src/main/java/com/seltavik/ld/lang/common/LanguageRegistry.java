package com.seltavik.ld.lang.common;

import android.content.Context;

import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The languages of the content package with their pack key and code, as AppConfig.parseMetadata
 * read them from metadata.xml. Keys are the names in lower case without spaces.
 */
public class LanguageRegistry {

    public static Map<String, LanguageInfo> languages = new HashMap<String, LanguageInfo>();
    private static LanguageRegistry instance;

    public static synchronized LanguageRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageRegistry();
        }
        return instance;
    }

    static void register(String languageName, LanguageInfo info) {
        languages.put(languageName.toLowerCase(Locale.US).replace(" ", ""), info);
    }

    public boolean isRegistered(String languageName) {
        return languages.containsKey(languageName.toLowerCase(Locale.US).replace(" ", ""));
    }
}
