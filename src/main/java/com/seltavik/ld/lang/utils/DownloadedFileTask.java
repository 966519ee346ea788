/*
 * Runs the install on a background thread, using the package id and package flag read from shared
 * preferences. If anything fails, the zip is deleted. The task returns nothing, so the outcome
 * shows only in the files and preferences the install leaves behind.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.common.AppConfig;

import java.io.File;

/**
 * Finishes a package download that an earlier run left at the path of pref downloadedFilePath
 * (SplashActivity starts it when that file still exists): installs the zip as
 * AppConfig.downloadPackage does after a download.
 */
public class DownloadedFileTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String path;

    public DownloadedFileTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Missing keys fall back to a null package id and false for the package flag.
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // Example: a path ending in de_pack.zip gives the name de_pack for installPackage, while a
        // name without .zip is passed unchanged.
        File zipFile = new File(path);
        try {
            // The zip is <mainDBextractionPath><name>.zip; a half-extracted package folder goes first.
            AppConfig.installPackage(context, zipFile, zipFile.getName().replaceFirst("\\.zip$", ""),
                    prefs.getString("downloadedPackageId", null), prefs.getBoolean("downloadedIsPackage", false), true);
        } catch (Exception e) {
            // A zip that cannot be installed is dropped, so that the next start does not try again.
            e.printStackTrace();
            // Runs only when installPackage throws, so a zip that installed is left to
            // installPackage.
            zipFile.delete();
        }
        return null;
    }
}
