package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * Army of Categories, Word Battle and War of Words (selGame 0, 1, 2), started by GameLevelActivity
 * and the score card's retry.
 */
public class WarOfWordsActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 8): play the game of selGame for the intent's selCategory, level and
        // totalQuestions, then open MatchScoreCardActivity with score, totalTime, totalQuestions,
        // wrongAttempts, totalAttempts, selCategory, selGame, level.
    }
}
