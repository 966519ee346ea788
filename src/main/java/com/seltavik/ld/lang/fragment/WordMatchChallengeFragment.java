/*
 * Runs word match against the countdown and adds to the score card the flag and time figures it
 * reads for a challenge.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Context;
import android.content.Intent;

/**
 * Word Match, challenge (TextMatchGame, selCategory 1): WordMatchFragment against the countdown.
 */
public class WordMatchChallengeFragment extends WordMatchFragment {

    public WordMatchChallengeFragment() {
        challenge = true;
    }

    /**
     * With FROM_TEXT_MATCH_CHALLENGE set, the score card reads leftTime and averages the
     * countdown's time (totalTime) less it.
     */
    @Override
    protected void putResult(Intent intent) {
        // commit writes the flag synchronously, so it is stored before the score card starts.
        getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("FROM_TEXT_MATCH_CHALLENGE", true).commit();
        // Overwrites the base's elapsed totalTime with the full countdown; 5 pairs give 50.
        intent.putExtra("totalTime", SECONDS_PER_QUESTION * questionCount());
        intent.putExtra("leftTime", leftTime);
    }
}
