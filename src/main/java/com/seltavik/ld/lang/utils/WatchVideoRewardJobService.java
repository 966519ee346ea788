package com.seltavik.ld.lang.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class WatchVideoRewardJobService extends JobService{

    @Override
    public boolean onStartJob(final JobParameters params) {


        System.out.println("job service watch start");

        try {
            System.out.println("job service call change method");
            // VideoRewardTask runs asynchronously; the job is finished when it has run.
            new VideoRewardTask(getApplicationContext()) {
                @Override
                protected void onPostExecute(Void result) {
                    try {
                       jobFinished(params, false);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch(Exception e) {
            System.out.println("job service not work" + e);
            e.printStackTrace();
            return false;
        }

        // Returning true tells the scheduler the work runs on until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
