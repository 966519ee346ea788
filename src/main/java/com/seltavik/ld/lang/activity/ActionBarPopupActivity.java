package com.seltavik.ld.lang.activity;

/**
 * Base of the screens with a navigation drawer (ActionBarWithNavigationActivity) and of
 * StapleWordActivity; the labels, toolbar and ad helpers come from ActionBarHomeActivity.
 */
public class ActionBarPopupActivity extends ActionBarHomeActivity {

    /**
     * Whether the screen shows count badges; HomeActivity's screens pass true, StapleWordActivity
     * false.
     */
    protected boolean badgesEnabled;

    public ActionBarPopupActivity() {
        super();
    }

    public ActionBarPopupActivity(boolean badgesEnabled) {
        super();
        this.badgesEnabled = badgesEnabled;
    }
}
