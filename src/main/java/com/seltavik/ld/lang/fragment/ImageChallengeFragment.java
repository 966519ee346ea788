package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Visual Round Quiz, challenge (ImageGame, selCategory 1).
 */
public class ImageChallengeFragment extends Fragment {

    public ImageChallengeFragment() {
    }

    // TODO(issue 7): as ImageQuizFragment, against the challenge countdown.
}
