package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * Scramble (selGame 4, and any game GameLevelActivity does not name), started by GameLevelActivity
 * and the score card's retry.
 */
public class ScrambleActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 8): play Scramble for the intent's selCategory, level and totalQuestions, then
        // open MatchScoreCardActivity with its extras (as WarOfWordsActivity).
    }
}
