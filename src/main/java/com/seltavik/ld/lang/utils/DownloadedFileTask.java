package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Finishes a package download that an earlier run left at the path of pref downloadedFilePath
 * (SplashActivity starts it when that file still exists).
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
        // TODO(issue 5): install the zip at path as AppConfig.downloadPackage does after a download
        // (unzip, parseMetadata or markAudioInstalledByName), then clear pref downloadedFilePath and
        // isExtracting so that the next start does not find it again.
        return null;
    }
}
