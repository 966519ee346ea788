package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Word Match, practice (TextMatchGame).
 */
public class WordMatchFragment extends Fragment {

    public WordMatchFragment() {
    }

    // TODO(issue 7): as WordGameFragment, matching word pairs (LanguageDatabase.getWordPairs).
}
