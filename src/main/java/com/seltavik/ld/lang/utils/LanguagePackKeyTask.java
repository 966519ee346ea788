/*
 * Asks the content service whether a language pack key is ready, and does all of that work inside
 * the constructor. It resolves the language's package key and code, reads the installed version,
 * and sends a two-step request. On success it keeps the token, remote version and file name, and
 * adds the language to SplashActivity's recent list. doInBackground does nothing, so executing the
 * task adds no further work.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.LanguagePackDb;
import com.seltavik.ld.lang.common.LanguageRegistry;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LanguagePackKeyTask extends AsyncTask<Void, Integer, Void> {


    private boolean forceUpdate;
    private HashMap<String, String> messages;
    private ArrayList<String> messageKeys;
    private final SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String delimiter = "~~";
    private String token = "";
    private String localVersion;
    private String remoteVersion;
    private boolean keyReady;
    private String languageCode;
    private String packageKey;
    private String packageId;
    private String checkUrlParams;
    private Context context;
    private LanguagePackDb packDb;
    private String languageName;
    private LanguageInfo languageInfo;
    private String downloadParams;
    private String fileName;

    public LanguagePackKeyTask(Context context, String languageName, boolean forceUpdate) {
        this.context = context;
        // The name is lowercased once. The registry key and package id also drop its spaces, but
        // the version lookup keeps them: "Brazilian Portuguese" gives registry key
        // brazilianportuguese and version row brazilian portuguese.
        this.languageName = languageName.toLowerCase();
        this.forceUpdate = forceUpdate;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        LanguageRegistry.getInstance(context);
        languageInfo = LanguageRegistry.languages.get(this.languageName.replaceAll(" ", ""));
        // If the registry has no entry for the name, the resulting exception is caught and
        // packageKey and languageCode stay null.
        try {
            packageKey = languageInfo.getPackageKey();
            languageCode = languageInfo.getLanguageCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        messages = new HashMap<String, String>();
        messageKeys = new ArrayList<String>();
        messageKeys.add("msgError");
        messages = UserDataStore.getInstance(context).getStringValues(messageKeys);
        packDb = new LanguagePackDb(context);
        packDb.open(context);
        packageId = "com.seltavik.language.pack." + this.languageName.replaceAll(" ", "");
        localVersion = packDb.getVersion(this.languageName);
        // A missing or empty stored version is sent to the service as 0.0.
        if (localVersion == null || localVersion.equalsIgnoreCase("")) {
            localVersion = "0.0";
        }
        System.out.println("new url2:-" + this.languageName + " - " + localVersion);
        checkUrlParams = "act=getkey&packageId=" + packageId + "&version=" + localVersion + "&clientKey="
                + AppConfig.buildClientKey(packageKey, "secret");
        downloadParams = "act=download&packageId=" + packageId + "&token=";

        // The key request runs synchronously while the task is being constructed.
        String result = "";
        HttpFetcher httpClient = new HttpFetcher();
        try {
            // The first request returns another URL, and fetching that URL returns the JSON
            // answer. A failure in either step leaves result empty.
            String resultUrl = httpClient.fetch("http://content.example/packagedownloads?" + checkUrlParams);
            result = httpClient.fetch(resultUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("new url2:-" + result);
        if (result != null && !result.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.optString("status");
                // Only a status of "false" marks the key as ready. Any other status, unparsable
                // JSON or an empty reply leaves keyReady false, the token empty and the recent
                // list unchanged.
                if (status != null && status.equalsIgnoreCase("false")) {
                    keyReady = true;
                    token = json.optString("token");
                    remoteVersion = json.optString("version");
                    fileName = json.optString("fileName");
                    SplashActivity.recentLanguageNames.add(this.languageName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
