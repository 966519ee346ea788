/*
 * Runs FcmUpdateDbIntentService on data query strings and checks the effects on the content
 * database, the user store, a word image file, notification 116 and the topic subscriptions. A
 * query holds records split by ^^, and each record holds key#$#value fields split by #@#. Each
 * record's action selects update, delete or imagechange. After a query applies, the subscriptions
 * must move from version 1.0 to the next-ready topic 2.0, which is then stored.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmUpdateDbIntentServiceTest {

    private Context context;
    private NotificationManager notifications;
    private File image;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setUp starts the app, subscribes the 1.0 topics, tags word 102 in the user store and
        // creates an empty image file for word 103, so each test can see what a query changes.
        AppFixture.startApp();
        FirebaseMessaging.getInstance().subscribeToTopic("116.1.0");
        FirebaseMessaging.getInstance().subscribeToTopic("and.116.1.0");
        // Tagging 102 makes it a favourite, which the delete below is expected to remove.
        UserDataStore.getInstance(context).insertKeyTag(102, ShippedContent.PACKAGE);
        image = new File(ShippedContent.prefs(context).getString("extractionPath", "") + "voice/word_103.png");
        image.getParentFile().mkdirs();
        image.createNewFile();
    }

    @After
    public void tearDown() throws Exception {
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        AppFixture.forget();
    }

    /** Runs the update job with the extras that FcmIntentService hands it for a data query. */
    private void update(String dataQuery) {
        // These extras mirror what FcmIntentService hands over: the notification text, the query,
        // and the topic version to move to.
        Intent work = new Intent().putExtra("intent_fcm_message_str", "Words updated")
                .putExtra("intent_fcm_update_data_body_str", dataQuery)
                .putExtra("intent_fcm_next_ready_topic", "2.0").putExtra("imageName", "");
        Robolectric.buildService(FcmUpdateDbIntentService.class).create().get().onHandleWork(work);
    }

    @Test
    public void updatesDeletesAndImageChangesApplyThenTheNextTopicIsTaken() {
        // The update value packs several fields of the base-language column as name=value pairs
        // split by |; meaning is expected to become the word name.
        update("entity_id#$#101#@#entity_table_name#$#masterword#@#column_name#$#" + AppConfig.baseLanguageName
                + "#@#value#$#meaning=Hound|phonetic=haund|example=A hound runs.#@#action#$#update"
                + "^^entity_id#$#102#@#entity_table_name#$#masterword#@#action#$#delete"
                + "^^entity_id#$#103#@#entity_table_name#$#masterword#@#action#$#imagechange");

        LanguageDatabase content = LanguageDatabase.getInstance(context);
        assertEquals("Hound", content.getWordDetail(new WordEntity(101), context).getWordName());
        assertFalse(content.hasSet(102));
        assertFalse(UserDataStore.getInstance(context).isPairKeyFavourite(102));
        assertFalse(image.exists());
        assertEquals("Words updated", shadowOf(notifications).getNotification(116).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // Both the plain and the and-prefixed topics must move to 2.0, and both 1.0 topics must be
        // dropped.
        assertTrue(topics.toString(), topics.contains("116.2.0") && topics.contains("and.116.2.0")
                && !topics.contains("116.1.0") && !topics.contains("and.116.1.0"));
        assertEquals("2.0", ShippedContent.prefs(context).getString("subscribed_topic", ""));
    }

    @Test
    public void aQueryWithNoKnownActionChangesNothing() {
        // rename matches no known action, so nothing changes, no notification is posted and the
        // topics stay on 1.0.
        update("entity_id#$#102#@#entity_table_name#$#masterword#@#action#$#rename");

        assertTrue(LanguageDatabase.getInstance(context).hasSet(102));
        assertTrue(UserDataStore.getInstance(context).isPairKeyFavourite(102));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("116.1.0"));
    }

    @Test
    public void anUpdateToAnEmptyValueClearsTheColumn() {
        // The value field is empty between #$# and #@#, so the image column of word 101 must
        // become an empty string rather than the record being skipped.
        update("entity_id#$#101#@#entity_table_name#$#masterword#@#column_name#$#image#@#value#$##@#action#$#update");

        assertEquals("", LanguageDatabase.getInstance(context).getImagesByKeyIds("masterword", "101").get(0));
        assertEquals("Words updated", shadowOf(notifications).getNotification(116).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
