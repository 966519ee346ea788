/*
 * Fetches the current Firebase instance token, stores it in shared preferences, reports it to the
 * registration server and, on a "success" reply, subscribes to the app's two topic names.
 * onHandleWork runs the chain saveRegistrationId → sendTokenToServer → requestServerRegistration,
 * and all of them share the preferences and editor fields set at the start of onHandleWork. Every
 * failure on the server path clears REG_ID and sets APP_VERSION to Integer.MIN_VALUE, so that
 * stored pair records whether the last registration went through.
 */
package com.seltavik.ld.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.seltavik.ld.lang.utils.HttpFetcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

public class FcmRegistrationIntentService extends JobIntentService {

    /**
     * Sent as the devicetype parameter; it is never changed in this class.
     */
    private String deviceType = "NA";
    private final String REG_ID = "REG_ID";
    private final String APP_VERSION = "appVersionForReg";
    private String token;
    private int appVersion;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private HttpFetcher serverRequest;

    /**
     * Also read by FcmUpdateDbIntentService, which must build the same prefixed topic names when
     * it switches topics.
     */
    public static String topicPrefix = "and";

    @Override
    protected void onHandleWork(Intent intent) {
        // Get register token
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        // FcmUpdateDbIntentService opens this same preferences file name, which is how the two
        // share the subscribed_topic entry.
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        appVersion = getAppVersionCode(this);
        try {
            // getToken returns null while no token is available yet; in that case nothing is saved
            // or sent.
            token = instanceID.getToken();
            Log.d("RegIntentService", "fcmtoken received");
            if (token != null && !token.equalsIgnoreCase("")) {
                editor.putBoolean("fcm_token_generated_new", true);
                editor.putString("fcm_token", token);
                // Every new token resets the topic version to 1.0, so both the server request and
                // the subscriptions below use 116.1.0.
                editor.putString("subscribed_topic", "1.0");
                editor.apply();
                // send registration id to app server
                saveRegistrationId(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveRegistrationId(String regId) {
        Log.i("RegIntentService", "Saving regId on app version " + appVersion);


        editor.putString(REG_ID, regId)
                .putInt(APP_VERSION, appVersion)
                .apply();

        // notify 3rd party server about the registered ID
        try {
            sendTokenToServer(regId);
        } catch (IOException e) {
            // An IOException while sending leaves the stored pair marked as not registered.
            editor.putString(REG_ID, "").putInt(APP_VERSION, Integer.MIN_VALUE).apply();
            e.printStackTrace();
        }
    }


    private void sendTokenToServer(String regId) throws IOException {
    try {
        String response = requestServerRegistration(regId);
        if (response != null) {
            response = response.trim();
            if (response.equalsIgnoreCase("success")) {
                try {
                    // With subscribed_topic 1.0 this subscribes to 116.1.0, and the next call
                    // subscribes to and.116.1.0.
                    String topicSubscribed = "116." + preferences.getString("subscribed_topic", "1.0");

                    FirebaseMessaging.getInstance().subscribeToTopic(topicSubscribed);

                    String topicSubstandard = topicPrefix + "." + topicSubscribed;
                    FirebaseMessaging.getInstance().subscribeToTopic(topicSubstandard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any reply other than "success" (after trimming) counts as a failed registration.
                editor.putString(REG_ID, "");
                editor.putInt(APP_VERSION, Integer.MIN_VALUE);
                editor.apply();
            }
        } else {
            //failed registration
            editor.putString(REG_ID, "");
            editor.putInt(APP_VERSION, Integer.MIN_VALUE);
            editor.apply();
        }
    } catch (JSONException e) {
        editor.putString(REG_ID, "");
        editor.putInt(APP_VERSION, Integer.MIN_VALUE);
        editor.apply();
        e.printStackTrace();
    }
    }

    /**
     * This method sends the fcm token to app server
     *
     * @param regId fcm token
     * @return server response
     */

    public String requestServerRegistration(String regId) throws JSONException {
        // Parameters are concatenated without general URL encoding. Only spaces in the app name
        // and '+' in the zone are escaped, so a zone short name of GMT+05:30 is sent as
        // GMT%2B05:30.
        serverRequest = new HttpFetcher();
        String response;
        String serverUrl = "http://device-registration.example/deviceRegistration" + "?";
        String url = serverUrl + "appid=" + "116";
        url += "&appname=" + "Speak Mandarin".replaceAll(" ", "%20");
        url += "&platform=android";
        url += "&devicetoken=" + regId;
        url += "&devicetype=" + deviceType;
        url += "&server=prod";
        url += "&certiname=" + "YOUR_FCM_SERVER_KEY";
        TimeZone tmz = Calendar.getInstance().getTimeZone();
        String shortName = tmz.getDisplayName(false, TimeZone.SHORT);
        url += "&devicezone=" + shortName.replace("+", "%2B");
        //using preference for the default value "1.0" to be passed in string
        String subbed_topic_version = preferences.getString("subscribed_topic", "1.0");
        // Reports the same topic version that sendTokenToServer subscribes to after a success.
        url += "&topic=" + "116" + "." + subbed_topic_version;

        // The caller trims the returned text and compares it with "success".
        response = serverRequest.fetch(url).toString();
        return response;


    }

    /**
     * @param context application's context.
     * @return App VersionCode
     * @throws RuntimeException if PackageManager is unable to retrieve current package name
     */

    private int getAppVersionCode
    (Context context) {
        try {
            // Flag 0 requests only the basic package info, which is enough to read versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
