package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads a language's pack in the background; SwitchLingo starts it with extras productId (the
 * language name) and isPackageOrAudio (false: the sound pack).
 */
public class DownloadPackageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TODO(issue 5): run new LanguagePackUpdateTask(this, productId, false) for the sound pack
        // (isPackageOrAudio false), and stop when it is done.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
