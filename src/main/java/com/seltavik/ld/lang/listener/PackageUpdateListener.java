/*
 * Both methods return the boxed Void type, so implementations return null.
 */
package com.seltavik.ld.lang.listener;

/**
 * Implemented by MorePackagesActivity: told to rebuild its package lists when a package changes.
 */
public interface PackageUpdateListener {

    Void refreshPackages();

    Void onStatusChanged(boolean status);
}
