package com.seltavik.ld.lang.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class WatchVideoRewardJobService extends JobService{

    @Override
    public boolean onStartJob(JobParameters params) {


        System.out.println("job service watch start");

        try {
            System.out.println("job service call change method");
            // VideoRewardTask runs asynchronously; the job is finished without waiting for it.
            new VideoRewardTask(getApplicationContext()).execute();
        } catch(Exception e) {
            System.out.println("job service not work" + e);
            e.printStackTrace();
        }
        try {
           jobFinished(params, false);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning false tells the scheduler no work is still running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
