/*
 * Checks FCM registration. App start queues job 1001 for FcmRegistrationIntentService, which sends
 * the device token and topic to the fixture's server, subscribes the topics and stores the token;
 * a token refresh must queue the same job again. setUp unsubscribes every topic because
 * FirebaseMessaging keeps its state across tests. tearDown makes the server the proxy again for
 * later tests.
 */
package com.seltavik.ld.notificationFcm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FcmRegistrationTest {

    private Context context;
    private JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Restores the fixture server as HTTP proxy, undoing the unreachable proxy port that the
        // unanswered-registration test sets.
        AppFixture.server().useAsProxy();
        AppFixture.forget();
    }

    /** Runs the registration job that the app queued, as the job scheduler would. */
    private void runQueuedRegistration() {
        JobInfo job = jobs.getPendingJob(1001);
        assertEquals(FcmRegistrationIntentService.class.getName(), job.getService().getClassName());
        // The queued job's service is run directly through onHandleWork with an empty Intent, so
        // its work finishes before the assertions.
        Robolectric.buildService(FcmRegistrationIntentService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void firstStartAndTokenRefreshRegisterTheTokenAndSubscribeTheTopics() {
        AppFixture.startApp();
        runQueuedRegistration();
        // Cancelling first leaves only the job the refresh listener queues, so the second run must
        // come from the token refresh.
        jobs.cancelAll();
        Robolectric.buildService(FcmInstanceIDListenerService.class).create().startCommand(0, 1);
        runQueuedRegistration();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The last registration the server received is the one sent after the refresh.
        Map<String, String> registration = AppFixture.server().registrations()
                .get(AppFixture.server().registrations().size() - 1);
        assertEquals(token, registration.get("devicetoken"));
        assertEquals("116.1.0", registration.get("topic"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("116.1.0"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("and.116.1.0"));
        SharedPreferences prefs = ShippedContent.prefs(context);
        assertEquals(token, prefs.getString("REG_ID", ""));
        assertTrue(prefs.getBoolean("fcm_token_generated_new", false));
    }

    @Test
    public void anUnansweredRegistrationForgetsTheIdAndSubscribesNothing() {
        AppFixture.startApp();
        // Pointing the HTTP proxy at port 1 leaves the registration request unanswered.
        System.setProperty("http.proxyPort", "1");
        runQueuedRegistration();

        assertEquals("", ShippedContent.prefs(context).getString("REG_ID", "unset"));
        // Integer.MIN_VALUE is the stored app version the failed registration is expected to
        // leave, together with an empty id.
        assertEquals(Integer.MIN_VALUE, ShippedContent.prefs(context).getInt("appVersionForReg", 0));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }
}
