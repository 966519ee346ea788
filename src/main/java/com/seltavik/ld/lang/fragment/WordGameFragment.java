package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * Guess the Word, practice (GuessTheWordActivity, selCategory not 1).
 */
public class WordGameFragment extends Fragment {

    public WordGameFragment() {
    }

    // TODO(issue 7): build the questions for the host intent's selGame, level and totalQuestions,
    // take the answers, count time and attempts, score out of 250 and open MatchScoreCardActivity
    // with score, totalTime, totalQuestions, wrongAttempts, totalAttempts, selCategory, selGame,
    // level.
}
