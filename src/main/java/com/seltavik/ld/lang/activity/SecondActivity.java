package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * HomePhoneActivity's second screen, by extra source: "category" (isParent, selLangId, language,
 * selLangCode) or "word" (categoryId, categoryName).
 */
public class SecondActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): source "category" lists the categories in language selLangId; source
        // "word" lists the words of categoryId with their translations and opens WordActivity for a
        // tapped word.
    }
}
