/*
 * Job entry point for the word-of-the-day notification. It does nothing but finish unless the show
 * preference is set, which it is by default. When the preference is on, it starts
 * WodGenerateNotification, cancels the first pending job of this app and asks
 * WodNotificationScheduler to schedule the next run. The job is reported finished at once, even
 * though the notification task is still running asynchronously.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class WodJobService extends JobService {

	private SharedPreferences prefs;

	@Override
	public boolean onStartJob(JobParameters params) {

		prefs = getApplicationContext()
                .getSharedPreferences(
                        "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		boolean showNotification = prefs
                .getBoolean("sp_show_wod_notification", true);
		if (showNotification){
			new WodGenerateNotification(getApplicationContext()).execute();

			System.out.println("notification job scheduler in");

			JobScheduler jobscheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

			try {
				List<JobInfo> allPendingJobs = jobscheduler.getAllPendingJobs();

				// Only the first job in the pending list is cancelled. Both branches then schedule
				// the next notification.
				if (allPendingJobs.size() > 0) {


					//cancel the earlier timer
					int id = allPendingJobs.get(0).getId();
					jobscheduler.cancel(id);

					System.out.println("notification jobid cancel" + id);

					new WodNotificationScheduler(getApplicationContext()).scheduleNotification();

				}else{


					new WodNotificationScheduler(getApplicationContext()).scheduleNotification();
				}


			} catch (Exception e) {
				System.out.println("notification jobid cancel error" + e);
				e.printStackTrace();

			}

		}

		try {
			// The job is marked done without rescheduling it through the job system itself.
			jobFinished(params, false);
		}catch (Exception e){
			e.printStackTrace();
		}


		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}
}
