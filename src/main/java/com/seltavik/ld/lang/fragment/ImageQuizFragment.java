package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Visual Round Quiz, practice (ImageGame).
 */
public class ImageQuizFragment extends Fragment {

    public ImageQuizFragment() {
    }

    // TODO(issue 7): as WordGameFragment, with the word images
    // (LanguageDatabase.getWordCardsWithImages).
}
