/*
 * Turns incoming push messages into either a notification the user can tap or a background
 * database update job. onMessageReceived picks the path from the data payload. A "newentity" key
 * goes straight to showNotification. Otherwise the JSON in "gcmdata" is parsed into the instance
 * fields, and then either showMessageNotification builds a notification from those fields, or,
 * when a data query is present, the same fields are copied into intent extras and queued for
 * FcmUpdateDbIntentService. The fields are scratch state shared between onMessageReceived and
 * showMessageNotification, so they must all be filled before that method runs.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService
{
    /**
     * Id passed to notify. It starts at 0, so the newentity path posts with id 0 unless an earlier
     * JSON message on this instance has already set it to 116.
     */
    private int notificationId = 0;
    /**
     * Package to open when the notification is tapped; an empty value means this app's
     * SplashActivity is opened instead.
     */
    private String packageName = "";
    private String tableName = "";
    /**
     * A non-blank value marks the message as a data update: it is forwarded to
     * FcmUpdateDbIntentService, and no notification is built here.
     */
    private String dataQuery = "";
    /**
     * Topic suffix forwarded to the update job, which switches its subscriptions to it after a
     * successful update.
     */
    private String nextReadyTopic = "";
    /**
     * Notification text. On the path without a query, a blank value means no notification is
     * shown.
     */
    private String message = "";
    /**
     * Optional picture URL. An empty string or the literal text "null" both mean no picture.
     */
    private String imageUrl;
    /**
     * Rebuilt on every showMessageNotification call, so a picture from an earlier message is never
     * reused.
     */
    private NotificationCompat.BigPictureStyle bigPictureStyle;
    private Bitmap pictureBitmap;
    /**
     * Sent as the gcm_entity_id extra. It stays 0 when the payload has no usable integer "entity"
     * value.
     */
    private int entityId = 0;
    /**
     * Looked up again inside each show method before use, so it is never read before it is set.
     */
    private NotificationManager notificationManager;


    /**
     * Handles one incoming message. The data payload decides what happens; the notification part
     * only supplies the body text for the newentity path and is null when the message has none.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        String data;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A newentity message bypasses JSON parsing. Its value must be an integer string, because
        // showNotification parses it.
        if (remoteMessage.getData().containsKey("newentity")) {
            data = remoteMessage.getData().get("newentity");
            showNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null, data);
        } else {
            String gcmData = remoteMessage.getData().get("gcmdata");
            JSONObject jsonObj = null;
            try {
                // A missing gcmdata key leaves jsonObj null, and malformed JSON is only logged. In
                // both cases the message ends here with nothing shown.
                jsonObj = gcmData != null ? new JSONObject(gcmData) : null;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (jsonObj != null) {
                // The fields outlive a single message on this service instance. Resetting them
                // means a key missing from this payload falls back to its default instead of
                // keeping the previous message's value.
                message = "";
                imageUrl = "";
                packageName = "";
                entityId = 0;
                dataQuery = "";
                nextReadyTopic = "";
                // Every message notification uses this same id, so a new one replaces the one
                // already shown instead of stacking.
                notificationId = 116;
                // Each key has its own try block. getString throws JSONException for a missing
                // key, so only that field keeps its reset default while the others still load.
                try {
                    message = jsonObj.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imageUrl = jsonObj.getString("image");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    packageName = jsonObj.getString("package");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The value is first checked as a non-empty string and then read with getInt.
                    // For example "42" gives 42, while "" or a non-numeric value leaves entityId
                    // at 0.
                    if (jsonObj.getString("entity") != null && !jsonObj.getString("entity").equalsIgnoreCase("")) {
                        entityId = jsonObj.getInt("entity");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only a non-blank table value is stored; a blank one is skipped.
                    if (jsonObj.getString("table") != null && !jsonObj.getString("table").trim().equalsIgnoreCase("")) {
                        tableName = jsonObj.getString("table");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    dataQuery = jsonObj.getString("dataquery");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    nextReadyTopic = jsonObj.getString("topic_ready");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a data query the message is a plain announcement. A non-blank message is
                // shown; a blank message with no query does nothing.
                if (dataQuery == null || dataQuery.trim().equalsIgnoreCase("")) {
                    if (message != null && !message.trim().equalsIgnoreCase("")) {
                        try {
                            showMessageNotification();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //execute update queries
                    try {
                        // The database work runs in a JobIntentService rather than in this
                        // callback. These extra keys must match the ones FcmUpdateDbIntentService
                        // reads, and imageUrl travels under "imageName".
                        Intent i = new Intent();
                        i.putExtra("intent_fcm_message_str", message);
                        i.putExtra("intent_fcm_update_data_body_str", dataQuery);
                        i.putExtra("intent_fcm_next_ready_topic", nextReadyTopic);
                        i.putExtra("imageName", imageUrl);
                        JobIntentService.enqueueWork(this, FcmUpdateDbIntentService.class, 1004, i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts a text-only notification that opens SplashActivity with the entity id. newentity is
     * trimmed and passed to Integer.parseInt, so " 17 " yields 17 and a non-numeric value throws
     * out of this method. messageBody may be null when the message had no notification part.
     */
    private void showNotification(String messageBody, String newentity) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("fromGcm", true);
        intent.putExtra("gcm_entity_id", Integer.parseInt(newentity.trim()));
        // CLEAR_TOP brings an existing SplashActivity to the front and removes the activities
        // stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need a channel before notify. Calling createNotificationChannel
        // again with an existing id leaves the existing channel's importance as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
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
            notificationManager.createNotificationChannel(mChannel);

            // The builder is bound to the channel id created just above; a different id would not
            // reach this channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), id);

            mBuilder.setSmallIcon(getNotificationIcon())
                    .setTicker("Speak Mandarin")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle("Speak Mandarin")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setContentText(messageBody);

            Notification notification = mBuilder.build();
            // Assigning flags outright leaves FLAG_AUTO_CANCEL as the only flag, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
        }
        else
        {
            // Before O the platform has no channels, and the builder ignores the channel id, so no
            // channel is created on this branch.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                    .setSmallIcon(getNotificationIcon())
                    .setTicker("Speak Mandarin")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle("Speak Mandarin")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar))
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setContentText(messageBody)
                    .build();

            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
        }
    }


    /**
     * Builds the notification from the fields filled by onMessageReceived. It downloads the
     * optional picture, picks where a tap should go, and posts with notificationId. The picture
     * download runs synchronously here; an IOException is only logged and leaves the style without
     * a picture.
     */
    private void showMessageNotification() {
        bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(message);
        try {
            // This same three-part test is repeated below to choose the picture layout, so both
            // checks must stay in step.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {

                URL url = new URL(imageUrl);
                InputStream in = (InputStream) url.getContent();
                pictureBitmap = BitmapFactory.decodeStream(in);
                in.close();
                bigPictureStyle.bigPicture(pictureBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        //create intent to launch app when user clicks on notification
        Intent launchAppIntent = new Intent();
        // Chooses the tap target. The named package is launched if it has a launcher entry;
        // otherwise an ACTION_VIEW intent built from the package name is used. With no package, or
        // when the lookup throws, SplashActivity is used.
        if (packageName != null && !packageName.equalsIgnoreCase("")) {
            //check if app with packageName is installed on device or not
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                if (pm.getLaunchIntentForPackage(packageName) != null) {
                    launchAppIntent = pm.getLaunchIntentForPackage(packageName);
                    launchAppIntent.putExtra("gcm_entity_id", entityId);
                } else {
                    launchAppIntent = new Intent(Intent.ACTION_VIEW);
                    launchAppIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                }
            } catch (Exception e) {
                // Whatever intent was being built when the exception happened is pointed at
                // SplashActivity here.
                launchAppIntent.setClass(getApplicationContext(), SplashActivity.class);
                launchAppIntent.putExtra("gcm_entity_id", entityId);
            }
        } else {
            launchAppIntent.setClass(getApplicationContext(), SplashActivity.class);
            launchAppIntent.putExtra("gcm_entity_id", entityId);
        }
        // These extras are added on every path, so the entity id reaches whichever activity opens,
        // including another app.
        launchAppIntent.putExtra("fromGcm", true);
        launchAppIntent.putExtra("gcm_entity_id", entityId);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has its
        // extras replaced instead of a second one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Create a notification channel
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
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), id);
            // With a picture, the second setStyle call replaces the BigTextStyle set earlier. The
            // expanded view then shows the picture, with the message as its summary text.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                notification = mBuilder.setSmallIcon(getNotificationIcon())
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
                // Without a picture the BigTextStyle stays, so long messages expand to their full
                // text.
                notification = mBuilder.setSmallIcon(getNotificationIcon())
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
        } else {
            // The same picture-or-text choice as above, without creating a channel.
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                notification = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                        .setSmallIcon(getNotificationIcon())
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
                        .setSmallIcon(getNotificationIcon())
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
        // Assigning flags keeps only auto-cancel, and the fixed notificationId replaces any
        // earlier notification with that id.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    private int getNotificationIcon()
    {
        // Lollipop and later get the android_l_logo drawable; older versions get the launcher
        // mipmap.
        int iconResId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.android_l_logo : R.mipmap.ic_launcher;
        return iconResId;
    }
}
