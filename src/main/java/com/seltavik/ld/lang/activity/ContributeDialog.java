package com.seltavik.ld.lang.activity;

import android.os.Bundle;

/**
 * The contribution form that the drawer opens for result 815.
 */
public class ContributeDialog extends ActionBarHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): take the user's contribution and send it with ContributionUploadTask
        // (queued in UserDataStore when offline), then finish with RESULT_OK and boolean extra
        // contribute_counter true when one was sent.
    }
}
