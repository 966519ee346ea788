/*
 * Reuses the parent word game as it is, with only the flag set that starts its per-question
 * countdown.
 */
package com.seltavik.ld.lang.fragment;

/**
 * Guess the Word, challenge (GuessTheWordActivity, selCategory 1): WordGameFragment against the countdown.
 */
public class WordChallengeFragment extends WordGameFragment {

    public WordChallengeFragment() {
        challenge = true;
    }
}
