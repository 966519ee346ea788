package com.seltavik.ld.lang.activity;

/**
 * Base of the screens with a navigation drawer (ActionBarWithNavigationActivity) and of
 * StapleWordActivity; the labels, toolbar and ad helpers come from ActionBarHomeActivity.
 */
public class ActionBarPopupActivity extends ActionBarHomeActivity {

    public ActionBarPopupActivity() {
        super();
    }

    /**
     * HomeActivity's screens pass true, StapleWordActivity false; no screen reads the flag.
     */
    public ActionBarPopupActivity(boolean badgesEnabled) {
        super();
    }
}
