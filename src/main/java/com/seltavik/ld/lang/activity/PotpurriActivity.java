package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * The potpourri screen that the drawer opens.
 */
public class PotpurriActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): show the words by language in a TableFixHeaders table through
        // PotpourriTableAdapter, with sound.
    }
}
