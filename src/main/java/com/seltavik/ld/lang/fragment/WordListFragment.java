package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * The words of a category, with arguments categoryId and categoryName (HomeTabActivity's right
 * pane).
 */
public class WordListFragment extends Fragment {

    public WordListFragment() {
    }

    // TODO(issue 4): list the words of categoryId with their translations (WordListAdapter) and
    // open WordActivity for a tapped word.
}
