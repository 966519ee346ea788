/*
 * Runs ImageGameFragment's word-to-picture game with its challenge flag set, so it plays against
 * the countdown.
 */
package com.seltavik.ld.lang.fragment;

/**
 * Guess Visual for Word, challenge (TextImagesGameActivity, selCategory 1): ImageGameFragment against
 * the countdown.
 */
public class ImageGameChallengeFragment extends ImageGameFragment {

    public ImageGameChallengeFragment() {
        challenge = true;
    }
}
