package com.seltavik.ld.lang.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.JobIntentService;

import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.listener.Marker;
import com.seltavik.ld.lang.model.FactUsage;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.List;

/**
 * Runs the cross-app sync through JobIntentService.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

	private static Marker callback;
	private static Context appContext;

	public static void enqueueSync(Context context, Intent intent, Marker callback) {

		// The static fields are overwritten on each call, so the last caller's values are used.
		// They are set before the work is enqueued, which may start it at once.
		SyncCrossAppFirebaseService.callback = callback;
		SyncCrossAppFirebaseService.appContext = context;
		// 7651 is the job id and must be the same for every enqueue of this class.
		enqueueWork(context, SyncCrossAppFirebaseService.class, 7651, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {

		System.out.println("syncing crossapp");
		// The sync runs on the thread pool, so onHandleWork returns without waiting for it.
		new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class SyncTask extends AsyncTask<Void, Void, List<FactUsage>> {
		@Override
		protected List<FactUsage> doInBackground(Void... voids) {
			try {
				return UserDataStore.getInstance(appContext).getCrossAppUsed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<FactUsage> usedApps) {
			// The sync is over; the list counts as loaded only when it could be read.
			GlobalApplication.isSyncing = false;
			GlobalApplication.isInitialized = usedApps != null;
			if (callback != null) {
				callback.onCrossAppsSynced(usedApps);
			}
		}
	}

}
