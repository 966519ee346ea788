package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Guess the Word, challenge (GuessTheWordActivity, selCategory 1).
 */
public class WordChallengeFragment extends Fragment {

    public WordChallengeFragment() {
    }

    // TODO(issue 7): as WordGameFragment, against the challenge countdown.
}
