/*
 * A single host screen for two lists, chosen by the "source" extra. It places a
 * LanguageListFragment or a WordListFragment in fragment_container and hands it every extra of the
 * intent. As the fragments' OnItemSelectedListener, it opens a chosen category's words as a new
 * instance of itself with source "word".
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.listener.OnItemSelectedListener;
import com.seltavik.ld.lang.mandarin.R;

/**
 * HomePhoneActivity's second screen, by extra source: "category" (isParent, selLangId, language,
 * selLangCode) lists the categories in that language, "word" (categoryId, categoryName) the words
 * of the category. A category chosen here opens its words on a new SecondActivity.
 */
public class SecondActivity extends ActionBarHomeActivity implements OnItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Any source other than "category", including a missing one, shows the word list.
        boolean categories = "category".equals(getIntent().getStringExtra("source"));
        // The toolbar title comes from "language" for the category list and from "categoryName"
        // for the word list.
        setupToolbar(getIntent().getStringExtra(categories ? "language" : "categoryName"), true,
                (Toolbar) findViewById(R.id.custom_toolbar));
        // Only on first creation. After a recreation, the fragment manager restores the fragment,
        // so adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = categories ? new LanguageListFragment() : new WordListFragment();
            // The whole extras bundle goes to the fragment, which reads its own keys from it.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onCategorySelected(int catId, String lblCategory) {
        // Each chosen category stacks a new screen, so Back returns to the category list.
        Intent intent = new Intent(this, SecondActivity.class);
        intent.putExtra("source", "word");
        intent.putExtra("categoryId", catId);
        intent.putExtra("categoryName", lblCategory);
        startActivity(intent);
    }

    /**
     * Selecting a language has no effect on this screen.
     */
    @Override
    public void onLanguageSelected(int langId, String language, String languageCode) {
    }
}
