package com.seltavik.ld.lang.application;

import android.app.Application;

/**
 * The app's Application. Holds the process-wide state of the cross-app sync that the navigation
 * drawer enqueues (ActionBarWithNavigationActivity.startCrossAppSync).
 */
public class GlobalApplication extends Application {

    /**
     * True once the cross-app list has been loaded in this process.
     */
    public static boolean isInitialized = false;
    /**
     * True while a cross-app sync is queued or running.
     */
    public static boolean isSyncing = false;
}
