/*
 * Queues a one-shot JobScheduler job for WodJobService that runs between one day and one day plus
 * two minutes after the call, then records in shared preferences that the first scheduling is
 * done.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules WodJobService, which posts the word of the day, to run a day from now. SplashActivity
 * calls it on the first start and WodJobService again after each notification.
 */
public class WodNotificationScheduler {

    /**
     * A fixed job id, so scheduling again replaces the pending job instead of adding a second one.
     */
    private static final int JOB_ID = 1002;
    private static final long ONE_DAY = 24L * 60L * 60L * 1000L;

    private Context context;

    public WodNotificationScheduler(Context context) {
        this.context = context;
    }

    public void scheduleNotification() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, WodJobService.class));
        builder.setMinimumLatency(ONE_DAY);
        // With no other conditions set, this deadline makes the job run at the latest two minutes
        // after the day has passed.
        builder.setOverrideDeadline(ONE_DAY + (2 * 60 * 1000));
        jobScheduler.schedule(builder.build());
        // Scheduled once; from now on WodJobService schedules the next day itself.
        context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("wod_call_for_first_time", false).apply();
    }
}
