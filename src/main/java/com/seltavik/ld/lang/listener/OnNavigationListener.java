/*
 * Both methods return the boxed Void type, so implementations return null.
 */
package com.seltavik.ld.lang.listener;

/**
 * Implemented by the home screens; the navigation drawer and sign-in report through it.
 */
public interface OnNavigationListener {

    Void onNavigationRequested();

    Void onSignInStateChanged(boolean signedIn);
}
