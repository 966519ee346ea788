package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Word Match, challenge (TextMatchGame, selCategory 1).
 */
public class WordMatchChallengeFragment extends Fragment {

    public WordMatchChallengeFragment() {
    }

    // TODO(issue 7): as WordMatchFragment, against the countdown; set pref
    // FROM_TEXT_MATCH_CHALLENGE and pass leftTime to MatchScoreCardActivity.
}
