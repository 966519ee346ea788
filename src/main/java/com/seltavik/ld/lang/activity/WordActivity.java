package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * One word: extras wordName, wordId, categoryName, and fromStaple (StaplesPagerAdapter).
 */
public class WordActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): show the word's translations (LanguageDatabase.getWordTranslations), play
        // its sound, and add it to the favourites or a staple.
    }
}
