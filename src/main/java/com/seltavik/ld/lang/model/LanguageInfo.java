/*
 * Pairs a language's pack key with its language code, both fixed at construction and read through
 * getters; with no setters, an entry is replaced rather than changed.
 */
package com.seltavik.ld.lang.model;

/**
 * A language of the content package as metadata.xml lists it: its pack key and language code.
 */
public class LanguageInfo {

    private String packageKey;
    private String languageCode;

    public LanguageInfo(String packageKey, String languageCode) {
        this.packageKey = packageKey;
        this.languageCode = languageCode;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
