package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * Sound Champ (selGame 5, selCategory 2), started by GameLevelActivity and the audio score card's
 * retry.
 */
public class AudioGameSample1 extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 8): play each word's sound and take the answers, then open
        // AudioQuizScoreCardActivity with score, totalTime, totalQuestions, wrongAttempts,
        // selCategory 2, selGame, level and the details list.
    }
}
