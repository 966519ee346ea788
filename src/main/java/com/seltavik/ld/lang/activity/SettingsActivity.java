package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * The settings screen that the drawer opens.
 */
public class SettingsActivity extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): show and store the settings that the code reads and nothing else writes,
        // such as sp_show_wod_notification (the word-of-the-day switch).
    }
}
