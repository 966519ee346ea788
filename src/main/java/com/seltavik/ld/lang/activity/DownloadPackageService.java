package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seltavik.ld.lang.utils.LanguagePackUpdateTask;

/**
 * Downloads a language's pack in the background; SwitchLingo starts it with extras productId (the
 * language name) and isPackageOrAudio (false: the sound pack).
 */
public class DownloadPackageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String productId = intent == null ? null : intent.getStringExtra("productId");
        if (productId == null || productId.equals("")) {
            stopSelf(startId);
        } else {
            new LanguagePackUpdateTask(this, productId, false) {
                @Override
                protected void onPostExecute(Void result) {
                    stopSelf(startId);
                }
            }.execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
