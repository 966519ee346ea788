/*
 * Its constructor schedules WatchVideoRewardJobService under fixed job id 1005, to run no sooner
 * than triggerTime milliseconds and at most two minutes after that. With triggerTime 60000 the
 * window is 60 to 180 seconds. Scheduling again replaces any pending job with the same id.
 */
package com.seltavik.ld.lang.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class WatchVideoRewardScheduler {

	private Context context;
	public WatchVideoRewardScheduler(long triggerTime,  Context context) {
		this.context = context;
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		ComponentName componentName = new ComponentName(context, WatchVideoRewardJobService.class);

		JobInfo.Builder builder = new JobInfo.Builder(1005, componentName);
		builder.setMinimumLatency(triggerTime);
		builder.setOverrideDeadline(triggerTime+(2 * 60 * 1000));
		JobInfo jobInfo = builder.build();
		System.out.println(" job service  schedule " + jobInfo.getId());
		jobScheduler.schedule(jobInfo);

	}
}
