/*
 * Shows one category's word list by placing a WordListFragment in the shared activity_second
 * layout and forwarding every intent extra to it, with the category name as the toolbar title.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.mandarin.R;

/**
 * The words of a category: extras categoryId, categoryName, selLangId, selLangCode, language
 * (SingleTabActivity), and from a staple isExistingCategory and fromStaple (StaplesPagerAdapter).
 * The list is WordListFragment's, which opens WordActivity for a tapped word.
 */
public class WordsActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        setupToolbar(getIntent().getStringExtra("categoryName"), true, (Toolbar) findViewById(R.id.custom_toolbar));
        // Only on first creation; after recreation the fragment manager brings back the existing
        // fragment.
        if (savedInstanceState == null) {
            WordListFragment fragment = new WordListFragment();
            // The fragment reads its own keys from the forwarded bundle; none are checked here.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
