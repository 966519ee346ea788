/*
 * Checks the daily word notification: starting the app schedules job 1002 for WodJobService with a
 * one-day delay. Running that job directly posts notification 100, whose tap intent names a word
 * drawn from an active category, and the job is then scheduled again. superCategoryOf looks up the
 * word's group in the extracted content database to verify that choice. With the setting off,
 * neither the schedule nor the post happens.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

    /**
     * Fetched in setUp from the Robolectric application, so every test sees that app's job
     * scheduler and notification manager.
     */
    private Context context;
    private JobScheduler jobs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** Runs the scheduled job as the job scheduler would when its day has passed. */
    private void runJob() {
        // Creates the service and calls its job method directly in place of the scheduler, with no
        // JobParameters.
        Robolectric.buildService(WodJobService.class).create().get().onStartJob(null);
        AppFixture.settle();
    }

    private String superCategoryOf(int setId) {
        // The content database lies under the extraction path stored in the preferences, so a
        // started app, which sets that path, must come first.
        String path = ShippedContent.prefs(context).getString("mainDBextractionPath", "")
                + ShippedContent.PACKAGE + "/" + ShippedContent.PACKAGE + ".db";
        SQLiteDatabase content = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Looks up the group of the masterword row whose set_id is the word's id.
        Cursor cursor = content.rawQuery("select grp_category from masterword where set_id = ?",
                new String[]{String.valueOf(setId)});
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        content.close();
        return name;
    }

    @Test
    public void theDailyJobPostsAWordOfAnActiveCategoryThatOpensFromTheHomeScreen() {
        AppFixture.licensed();
        AppFixture.startApp();
        JobInfo job = jobs.getPendingJob(1002);
        assertEquals(WodJobService.class.getName(), job.getService().getClassName());
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        assertEquals(24L * 60 * 60 * 1000, job.getMinLatencyMillis());
        // Deactivates every category but Nature, so the job may only pick a Nature word.
        UserDataStore.database.execSQL("update user_category set is_active = 0 where Cat_name_english <> ?",
                new Object[]{"Nature"});

        runJob();
        Notification notification = shadowOf(notifications).getNotification(100);
        // The shadow exposes the Intent wrapped in the PendingIntent, i.e. what a tap on the
        // notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        String word = tap.getStringExtra("wordName");
        assertEquals("Nature", superCategoryOf(tap.getIntExtra("wordId", 0)));
        assertEquals("Word of the Day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text itself is the failure message, so a mismatch shows what was posted.
        assertTrue(text, text.startsWith(word + " is called ") && text.endsWith(" in Mandarin!"));
        // After running, the job is still pending under the same id, so the next day is scheduled
        // too.
        assertEquals(WodJobService.class.getName(), jobs.getPendingJob(1002).getService().getClassName());

        // Opening the tap intent leads through the screen it starts; the next activity started
        // after that must be WordActivity with the notified word.
        AppFixture.open(tap);
        AppFixture.openNext();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(word, opened.getStringExtra("wordName"));
        assertEquals(tap.getIntExtra("wordId", 0), opened.getIntExtra("wordId", -1));
    }

    @Test
    public void withNoActiveCategoryTheDailyJobPostsAWordOfAnyGroup() {
        AppFixture.licensed();
        AppFixture.startApp();
        // With every category inactive, the job falls back to words of any group.
        UserDataStore.database.execSQL("update user_category set is_active = 0");

        runJob();
        Notification notification = shadowOf(notifications).getNotification(100);
        int wordId = shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("wordId", 0);
        assertTrue(Arrays.asList("Daily Life", "Conversation", "Nature").contains(superCategoryOf(wordId)));
    }

    @Test
    public void withTheSettingOffNothingIsScheduledOrPosted() {
        // commit writes at once and before startApp, so the start sees the setting off.
        ShippedContent.prefs(context).edit().putBoolean("sp_show_wod_notification", false).commit();
        AppFixture.startApp();
        assertNull(jobs.getPendingJob(1002));

        runJob();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Running the job with the setting off also leaves nothing scheduled.
        assertNull(jobs.getPendingJob(1002));
    }
}
