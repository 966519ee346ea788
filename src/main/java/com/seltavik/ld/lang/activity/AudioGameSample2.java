package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * Sound Dice (selGame 6, selCategory 2), started by GameLevelActivity and the audio score card's
 * retry.
 */
public class AudioGameSample2 extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 8): as AudioGameSample1, for Sound Dice.
    }
}
