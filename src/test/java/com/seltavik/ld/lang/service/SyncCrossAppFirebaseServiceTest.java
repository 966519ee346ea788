/*
 * Checks that the cross-app sync job enqueued at drawer setup runs through
 * SyncCrossAppFirebaseService and clears GlobalApplication's syncing flag. A second sync enqueued
 * with a Marker must hand the marker the cross-app usage rows stored in UserDataStore. runJob
 * stands in for JobScheduler by calling onHandleWork on a freshly created service.
 */
package com.seltavik.ld.lang.service;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.listener.Marker;
import com.seltavik.ld.lang.model.FactUsage;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncCrossAppFirebaseServiceTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** The host's part: JobScheduler hands the enqueued work to the service. */
    private static void runJob(Context context) {
        Robolectric.buildService(SyncCrossAppFirebaseService.class).create().get()
                .onHandleWork(new Intent(context, SyncCrossAppFirebaseService.class));
        AppFixture.settle();
    }

    @Test
    public void drawerSyncReadsTheUsedCrossAppsAndHandsThemToTheMarker() {
        AppFixture.licensed();
        ActionBarWithNavigationActivity home = (ActionBarWithNavigationActivity) AppFixture.startApp();
        // The row is stored before either sync runs, so the later read has exactly one entry.
        UserDataStore.getInstance(home).insertCrossAppUsed(new FactUsage(7, "Facts", "http://store.example/7"));

        // the drawer enqueued the sync when it was set up
        JobScheduler scheduler = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 7651 is the job id the drawer's enqueue uses.
        assertNotNull(scheduler.getPendingJob(7651));
        // The flag is set while the job is pending, and the run must clear it and mark the app
        // initialized.
        assertTrue(GlobalApplication.isSyncing);
        runJob(home);
        assertFalse(GlobalApplication.isSyncing);
        assertTrue(GlobalApplication.isInitialized);

        final List<FactUsage> handed = new ArrayList<FactUsage>();
        // The Marker given to this call receives the list read when the enqueued work runs.
        SyncCrossAppFirebaseService.enqueueSync(home, new Intent(home, SyncCrossAppFirebaseService.class), new Marker() {
            @Override
            public void onCrossAppsSynced(List<FactUsage> usedApps) {
                handed.addAll(usedApps);
            }
        });
        runJob(home);
        // One row was inserted, so exactly one usage is handed over, with its name and id intact.
        assertEquals(1, handed.size());
        assertEquals("Facts", handed.get(0).getAppName());
        assertEquals(7, handed.get(0).getAppId());
    }
}
