package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Guess Visual for Word, challenge (TextImagesGameActivity, selCategory 1).
 */
public class ImageGameChallengeFragment extends Fragment {

    public ImageGameChallengeFragment() {
    }

    // TODO(issue 7): as ImageGameFragment, against the challenge countdown.
}
