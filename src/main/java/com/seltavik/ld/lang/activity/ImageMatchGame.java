package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * Image Match (selGame 11), started by GameLevelActivity and the score card's retry.
 */
public class ImageMatchGame extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 8): match words to images, then open MatchScoreCardActivity with its extras;
        // in challenge also set pref FROM_IMAGE_MATCH_CHALLENGE and pass leftTime.
    }
}
