package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Ends the reward of a watched video (WatchVideoRewardJobService runs it when the reward's time is
 * up).
 */
public class VideoRewardTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public VideoRewardTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // TODO(issue 6): end the 48-hour reward of pref vedio_watch_target_language_id: lock that
        // language again and return to the language used before, as SplashActivity's reward
        // branch and WatchVideoRewardScheduler imply.
        return null;
    }
}
