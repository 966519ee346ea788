/*
 * Drives FcmIntentService with push message intents and checks the notifications it posts and
 * where a tap on them leads. A newentity key gives notification 0, which opens the word through
 * the home screen. A gcmdata JSON gives notification 116, which opens a named app's store page or
 * the splash screen. A dataquery posts nothing and instead queues job 1004 for
 * FcmUpdateDbIntentService. Taps are read back from each notification's PendingIntent through
 * Robolectric shadows.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.WordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** Delivers a push message as the messaging service receives it. */
    private void receive(String key, String value) {
        // Every message comes from topic /topics/116.1.0, the topic the registration tests expect
        // to be subscribed, plus the one key and value under test.
        Intent message = new Intent().putExtra("from", "/topics/116.1.0").putExtra(key, value)
                .putExtra("notification_body", "A new word");
        // Each call builds a new service instance and starts it with start id 1.
        Robolectric.buildService(FcmIntentService.class, message).create().startCommand(0, 1);
    }

    /** The Intent that a tap on notification id sends. */
    private Intent tap(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // The saved Intent is the one the notification's content PendingIntent would send on a
        // tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewEntityNotificationOpensThatWordFromTheHomeScreen() {
        AppFixture.licensed();
        AppFixture.startApp();
        receive("newentity", "101");

        Intent tap = tap(0);
        assertTrue(tap.getBooleanExtra("fromGcm", false));
        // The tap is opened on the home screen, and the next activity it starts must be
        // WordActivity for word 101, named dog.
        AppFixture.open(tap);
        AppFixture.openNext();
        Intent word = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(101, word.getIntExtra("wordId", 0));
        assertEquals("dog", word.getStringExtra("wordName").toLowerCase());
    }

    @Test
    public void aMessageOpensTheNamedAppsStorePageOrTheAppAndADataQueryGoesToTheUpdateService() {
        AppFixture.startApp();
        receive("gcmdata", "{\"message\":\"Try our Spanish app\",\"package\":\"com.example.spanish\"}");
        assertEquals(Intent.ACTION_VIEW, tap(116).getAction());
        // The store link carries the package from the JSON as its id query parameter.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.spanish", tap(116).getDataString());

        receive("gcmdata", "{\"message\":\"New words this week\"}");
        assertEquals("New words this week", shadowOf(notifications).getNotification(116).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.seltavik.ld.lang.activity.SplashActivity", tap(116).getComponent().getClassName());
        assertTrue(tap(116).getBooleanExtra("fromGcm", false));

        notifications.cancelAll();
        // An empty message with a dataquery must post nothing and hand the query to the update
        // service as job 1004.
        receive("gcmdata", "{\"message\":\"\",\"dataquery\":\"entity_id#$#101#@#entity_table_name#$#masterword#@#action#$#delete\"}");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(FcmUpdateDbIntentService.class.getName(), jobs.getPendingJob(1004).getService().getClassName());
    }

    @Test
    public void aDataOnlyNewEntityMessageIsShownAndAMessageWithNeitherKeyIsIgnored() {
        AppFixture.startApp();
        // Without notification_body, the newentity key alone must still yield notification 0
        // carrying the entity id.
        Intent dataOnly = new Intent().putExtra("from", "/topics/116.1.0").putExtra("newentity", "101");
        Robolectric.buildService(FcmIntentService.class, dataOnly).create().startCommand(0, 1);
        assertEquals(101, tap(0).getIntExtra("gcm_entity_id", 0));

        notifications.cancelAll();
        // A message with neither newentity nor gcmdata must post nothing.
        receive("other", "x");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aPlainMessageAfterOnesWithPackageEntityAndDataQueryIsShownAndOpensThisApp() {
        AppFixture.startApp();
        // One service instance handles all three messages in turn, so state left by an earlier
        // message could show in a later one.
        FcmIntentService service = Robolectric.buildService(FcmIntentService.class).create().get();
        String[] messages = {"{\"message\":\"Try our Spanish app\",\"package\":\"com.example.spanish\",\"entity\":\"7\"}",
                "{\"message\":\"\",\"dataquery\":\"entity_id#$#101#@#entity_table_name#$#masterword#@#action#$#delete\"}",
                "{\"message\":\"New words this week\"}"};
        for (int i = 0; i < messages.length; i++) {
            notifications.cancelAll();
            service.onStartCommand(new Intent().putExtra("from", "/topics/116.1.0").putExtra("gcmdata", messages[i]), 0, i + 1);
        }
        assertEquals("New words this week", shadowOf(notifications).getNotification(116).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.seltavik.ld.lang.activity.SplashActivity", tap(116).getComponent().getClassName());
        // gcm_entity_id of 0, not the default -1, shows entity 7 from the first message was not
        // carried into the plain message.
        assertEquals(0, tap(116).getIntExtra("gcm_entity_id", -1));
    }
}
