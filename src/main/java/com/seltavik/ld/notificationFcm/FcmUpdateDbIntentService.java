/*
 * Applies database changes delivered in a push message and then, if any were applied, shows an
 * optional notification and moves the device to the next topic. onHandleWork copies the extras set
 * by FcmIntentService into fields. processUpdates then parses the update body into update, delete
 * and image-change lists and applies each list, and isSuccess decides whether the follow-up steps
 * run. The topic switch unsubscribes from the topic version stored under subscribed_topic,
 * subscribes to the new one and stores the new version, so that preferences entry names the topics
 * in use after a completed switch.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.UpdateEntry;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FcmUpdateDbIntentService extends JobIntentService {

    private String message;
    private int notificationId;
    private String updateDataBody;
    private String imageUrl;
    /**
     * The three lists hold one parsed record each, sorted by the record's action; processUpdates
     * fills them.
     */
    private ArrayList<UpdateEntry> updateItems;
    private ArrayList<UpdateEntry> deleteItems;
    private ArrayList<UpdateEntry> imageChangeItems;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String nextReadyTopic;
    /**
     * Set to true when any of the three lists has entries. Failures of single database calls are
     * caught inside the loops and do not clear it; only an exception escaping a whole loop sets it
     * back to false.
     */
    private boolean isSuccess = false;

    @Override
    protected void onHandleWork(Intent intent) {
        //init variables
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        try {
            notificationId = 116;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // These extra keys must match the ones FcmIntentService puts on the intent.
        message = intent.getStringExtra("intent_fcm_message_str");
        updateDataBody = intent.getStringExtra("intent_fcm_update_data_body_str");
        imageUrl = intent.getStringExtra("imageName");
        nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
        isSuccess = false;
        // The same instance can handle several jobs. Clearing the lists stops entries from an
        // earlier job being applied again when this job's body is empty.
        updateItems = deleteItems = imageChangeItems = null;
        processUpdates(this);
        // When no list had entries, for example with an empty body or records with no known
        // action, neither the notification nor the topic switch happens.
        if (isSuccess) {
            if (message != null && !message.trim().equalsIgnoreCase("")) {
                showNotification();
            }
            try {
                //subscribe to next ready topic after deleting old topic and unsubscribe old triger topic
                if (nextReadyTopic != null && !nextReadyTopic.equalsIgnoreCase("")) {
                    String previousTopicSubscribed = "116." + preferences.getString("subscribed_topic", "1.0");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(previousTopicSubscribed);
                    String previousTopicSubstandardSubscribed = FcmRegistrationIntentService.topicPrefix + "." + previousTopicSubscribed;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(previousTopicSubstandardSubscribed);

                    String newTopic = "116." + nextReadyTopic;
                    FirebaseMessaging.getInstance().subscribeToTopic(newTopic);
                    String newTopicSubstandard = FcmRegistrationIntentService.topicPrefix + "." + newTopic;
                    FirebaseMessaging.getInstance().subscribeToTopic(newTopicSubstandard);
                    //Now save the update version to preferences
                    editor.putString("subscribed_topic", nextReadyTopic).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout as the message notification in FcmIntentService. This one always opens
     * SplashActivity, carries no entity id and takes its icon from AppConfig. The picture download
     * runs synchronously, and an IOException only leaves the notification without a picture.
     */
    private void showNotification() {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(message);
        try {
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {

                URL url = new URL(imageUrl);
                InputStream in = (InputStream) url.getContent();
                Bitmap pictureBitmap = BitmapFactory.decodeStream(in);
                in.close();
                bigPictureStyle.bigPicture(pictureBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        //create intent to launch app when user clicks on notification
        Intent launchAppIntent = new Intent();
        // CLEAR_TOP reuses an existing SplashActivity and clears the activities above it.
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchAppIntent.setClass(getApplicationContext(), SplashActivity.class);
        launchAppIntent.putExtra("fromGcm", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has its
        // extras replaced instead of a second one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;

        // Android O and later need the channel to exist before notify; recreating it with the same
        // id leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Create a notification
            // The id of the channel.
            String id = "Language app notification";
            // The user-visible name of the channel.
            CharSequence name = "Speak Mandarin App Notification";
            // The user-visible description of the channel.
            String description = "General app Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));
            mChannel.enableVibration(true);
            // Configure the notification channel.
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), id);
            // With a picture, the later setStyle replaces the BigTextStyle, so the expanded view
            // shows the picture with the message as summary text.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                notification = mBuilder.setSmallIcon(AppConfig.getNotificationIcon())
                        .setTicker("Speak Mandarin")
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setContentTitle("Speak Mandarin")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(message)
                        .setStyle(bigPictureStyle).build();
            } else {
                notification = mBuilder.setSmallIcon(AppConfig.getNotificationIcon())
                        .setTicker("Speak Mandarin")
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setContentTitle("Speak Mandarin")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(message)
                        .build();
            }
        }
        else
        {
            // Before O the channel id passed to the builder is ignored, so no channel is created
            // here.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                notification = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                        .setSmallIcon(AppConfig.getNotificationIcon())
                        .setTicker("Speak Mandarin")
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setContentTitle("Speak Mandarin")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(message)
                        .setStyle(bigPictureStyle).build();
            } else {
                notification = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                        .setSmallIcon(AppConfig.getNotificationIcon())
                        .setTicker("Speak Mandarin")
                        .setWhen(0L)
                        .setAutoCancel(true)
                        .setContentTitle("Speak Mandarin")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(message)
                        .build();
            }
        }
        // Assigning flags keeps only auto-cancel, and the fixed id 116 replaces any earlier
        // notification posted with it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Parses updateDataBody and applies it. Records are separated by ^^, the fields inside a
     * record by #@#, and each field is name#$#value. For example
     * "action#$#delete#@#entity_table_name#$#items#@#entity_id#$#7" becomes one delete entry for
     * id 7 in table items.
     */
    private void processUpdates(Context context) {

        if (updateDataBody != null && !updateDataBody.equalsIgnoreCase("")) {

            boolean updateFlag, deleteFlag, imageChangeFlag;
            // split takes a regex, so the carets are escaped to match "^^" literally.
            String[] dataQueries = updateDataBody.split("\\^\\^");
            updateItems = new ArrayList<UpdateEntry>();
            deleteItems = new ArrayList<UpdateEntry>();
            imageChangeItems = new ArrayList<UpdateEntry>();
            for (int i = 0; i < dataQueries.length; i++) {
                updateFlag = deleteFlag = imageChangeFlag = false;
                String dataQuery = dataQueries[i];
                //format of single data query is column_name#$#value#@#column_name#$#value
                String[] dataQueryCols = dataQuery.split("#@#");
                // format of single column data is keyname#$#value
                UpdateEntry singleQuery = new UpdateEntry();
                for (int j = 0; j < dataQueryCols.length; j++) {
                    // The value uses limit -1 so that "value#$#" still has an index 1 holding "".
                    // Every field must contain #$#; without it index 1 does not exist and the
                    // split throws.
                    String colName = dataQueryCols[j].split("#\\$#")[0];
                    String colVal = dataQueryCols[j].split("#\\$#", -1)[1];
                    // Field names match case-insensitively, and unknown names are ignored.
                    if ("entity_id".equalsIgnoreCase(colName)) {
                        singleQuery.setEntityId(colVal);
                    } else if ("entity_table_name".equalsIgnoreCase(colName)) {
                        singleQuery.setEntityTableName(colVal);
                    } else if ("column_name".equalsIgnoreCase(colName)) {
                        singleQuery.setColumnName(colVal);
                    } else if ("value".equalsIgnoreCase(colName)) {
                        singleQuery.setValue(colVal);
                    } else if ("action".equalsIgnoreCase(colName)) {
                        // An unrecognised action leaves all three flags false, and the record is
                        // then dropped.
                        if ("update".equalsIgnoreCase(colVal)) {
                            updateFlag = true;
                        } else if ("delete".equalsIgnoreCase(colVal)) {
                            deleteFlag = true;
                        } else if ("imagechange".equalsIgnoreCase(colVal)) {
                            imageChangeFlag = true;
                        }
                    }
                }
                // If a record carries more than one action field, update wins over delete and
                // delete wins over image change.
                if (updateFlag) {
                    updateItems.add(singleQuery);
                } else if (deleteFlag) {
                    deleteItems.add(singleQuery);
                } else if (imageChangeFlag) {
                    imageChangeItems.add(singleQuery);
                }
            }
        }

        //updating the items in db
        if (updateItems != null && updateItems.size() > 0) {
            isSuccess = true;
            try {
                for (int i = 0; i < updateItems.size(); i++) {
                    String entityTableName = updateItems.get(i).getEntityTableName();
                    String entityId = updateItems.get(i).getEntityId();
                    String columnName = updateItems.get(i).getColumnName();
                    String value = updateItems.get(i).getValue();
                    // An entry is applied only when all four parts are present. Each part is
                    // trimmed, so leading and trailing spaces in a payload value never reach the
                    // database.
                    if (entityTableName != null && entityId != null && columnName != null && value != null) {
                        try {
                            LanguageDatabase.getInstance(this).updateColumnValue(entityTableName.trim(), entityId.trim(), columnName.trim(), value.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }


        //removing deleted items data from db
        if (deleteItems != null && deleteItems.size() > 0) {
            isSuccess = true;
            try {
                for (int i = 0; i < deleteItems.size(); i++) {
                    String entityTableName = deleteItems.get(i).getEntityTableName();
                    String entityId = deleteItems.get(i).getEntityId();
                    if (entityTableName != null && entityId != null) {
                        try {
                            // The row is removed first, then the user tag for the same id. These
                            // are separate try blocks, so a failure in one does not stop the
                            // other.
                            LanguageDatabase.getInstance(this).deleteByKeyIds(entityTableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (entityTableName != null && entityId != null) {
                        try {
                            // The id must parse as an integer here. A non-numeric id still deletes
                            // the row, but this step's parse error is only logged.
                            UserDataStore.getInstance(this).deleteKeyTag(Integer.parseInt(entityId.trim()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        //image change for words
        if (imageChangeItems != null && imageChangeItems.size() > 0) {
            // This branch only deletes local files; no database row is changed.
            isSuccess = true;
            try {
                ArrayList<String> fileNames = new ArrayList<String>();
                ArrayList<String> tempFileNames;
                for (int i = 0; i < imageChangeItems.size(); i++) {
                    tempFileNames = new ArrayList<String>();
                    String entityTableName = imageChangeItems.get(i).getEntityTableName();
                    String entityId = imageChangeItems.get(i).getEntityId();
                    if (entityTableName != null && entityId != null) {
                        try {
                            // If the lookup throws, tempFileNames stays the empty list created
                            // above, so addAll adds nothing for this entry.
                            tempFileNames = LanguageDatabase.getInstance(this).getImagesByKeyIds(entityTableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileNames.addAll(tempFileNames);
                }
                if (fileNames != null && fileNames.size() > 0) {
                    for (int i = 0; i < fileNames.size(); i++) {
                        // The path is plain concatenation, so extractionPath must end with a
                        // separator. For example "/data/x/" + "voice/" + "a.png" gives
                        // /data/x/voice/a.png, and with no stored extractionPath the path is
                        // relative.
                        File f = new File(preferences.getString("extractionPath", "") + "voice/" + fileNames.get(i));
                        try {
                            if (f.exists()) {
                                f.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
    }

}
