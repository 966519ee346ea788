package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * The words of a category in a language: extras categoryId, categoryName, selLangId, selLangCode,
 * language (SingleTabActivity), and from a staple isExistingCategory and fromStaple
 * (StaplesPagerAdapter).
 */
public class WordsActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): list the category's words (or the staple's words when fromStaple) with
        // their translations in language selLangId, opening WordActivity for a tapped word.
    }
}
