/*
 * Runs ImageQuizFragment's picture-to-word quiz with its challenge flag set, so it plays against
 * the countdown.
 */
package com.seltavik.ld.lang.fragment;

/**
 * Visual Round Quiz, challenge (ImageGame, selCategory 1): ImageQuizFragment against the countdown.
 */
public class ImageChallengeFragment extends ImageQuizFragment {

    public ImageChallengeFragment() {
        challenge = true;
    }
}
