package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Guess Visual for Word, practice (TextImagesGameActivity).
 */
public class ImageGameFragment extends Fragment {

    public ImageGameFragment() {
    }

    // TODO(issue 7): as WordGameFragment, choosing the image for a word
    // (LanguageDatabase.getImageWordPairs).
}
