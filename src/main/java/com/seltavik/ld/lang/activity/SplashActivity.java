/*
 * Runs the app's launch sequence. It checks the app state, chooses where bundled content is
 * extracted, and starts DatabaseLoadTask, which copies and extracts the databases on a background
 * thread. On a version upgrade, the task's onPostExecute migrates the language choices and user
 * categories, then picks one of three next steps: refresh the UI messages from the network, ask
 * for an English variant, or go on towards the home screen. Those steps meet again in
 * continueStartup, which needs the activity to have been resumed and the load to have finished
 * before it calls showConsentOrContinue and then openHomeScreen. State passes between the steps
 * through SharedPreferences keys and instance flags such as isInitialized,
 * englishTranslationsLoaded and messagesDownloaded.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.BaseLanguageLoader;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.ZipExtractor;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.HttpFetcher;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.LanguagePackKeyTask;
import com.seltavik.ld.lang.utils.WatchVideoRewardScheduler;
import com.seltavik.ld.lang.utils.DownloadedFileTask;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.seltavik.ld.notificationFcm.FcmRegistrationIntentService;
import com.google.ads.consent.ConsentInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry Activity. This activity also does first time actions like copying assets,
 * loading db etc
 */
@SuppressLint("NewApi")
public class SplashActivity extends Activity {

    /**
     * Created anew on each message refresh in refreshLanguageMessages; it is not used elsewhere in
     * this class.
     */
    private HttpFetcher httpFetcher;
    /**
     * Set to true in onResume. continueStartup does nothing unless this or isBackgrounded is true,
     * so a load that finishes before the first onResume leaves the navigation to onResume.
     */
    private boolean isResumed;
    private boolean isBackgrounded;
    /**
     * Shared editor that many methods replace with preferences.edit(). Values put on it are
     * written by whichever apply or commit runs next on the same editor.
     */
    private SharedPreferences.Editor prefsEditor;

    private Context appContext;

    private DatabaseLoadTask dataLoadTask;

    private ProgressBar progressBar;
    /**
     * External files directory when storage is mounted, otherwise the internal files directory. It
     * is persisted as "extractionPath", and later code reads the preference rather than this
     * field.
     */
    private String extractionPath = "";
    /**
     * Set to the internal files directory on both branches of prepareDatabase; the user and
     * content databases live here.
     */
    private String mainDbExtractionPath = "";
    private boolean isDialogShown = false;

    /**
     * Set on the background thread once fetched messages are stored. continueStartup clears it as
     * it acts on it, and onResume only moves on from a pending message refresh when it is true.
     */
    private boolean messagesDownloaded = false;
    /**
     * Taken in onCreate and compared in doInBackground against the last audio-version launch date
     * for the 30-day check.
     */
    private long startTime;

    /**
     * Categories read from the old content database before it is overwritten on upgrade.
     * onPostExecute hands them to updateCategoryInactive once the new database is in place.
     */
    private ArrayList<ContentCategory> updatedBaseCategories;
    /**
     * Read from the old database before re-extraction. onPostExecute only checks whether it is
     * non-empty before seeding an empty user_category table.
     */
    private ArrayList<ContentCategory> baseLanguageCategories;
    private final String gcmSenderTag = "GCM";
    private Currency currency;
    private String currencySymbol = "$";
    /**
     * Starts empty and is not assigned elsewhere in this class, so loadCurrencySettings takes its
     * default branch and stores 1.0 and "$".
     */
    private String currencyPriceText = "";
    private float currencyPrice;
    private boolean hasCurrencyPrice = false;
    private int newAppVersion; // version to be assigned after update. Copied from manifest android:versionCode

    /**
     * Rebuilt by prepareLanguageList on each call: the base name (unless plain "english"), the
     * target name, then other available languages.
     */
    private ArrayList<String> languagesToDownload;
    private boolean isTargetLanguageReset = false;


    /**
     * Set at the end of onPostExecute. Until then continueStartup cannot reach
     * showConsentOrContinue.
     */
    private boolean englishTranslationsLoaded;

    /**
     * When no version is stored, onCreate reads Integer.MIN_VALUE instead of this initial 0, so a
     * first run always counts as older than the current version code.
     */
    private int oldAppVersion = 0; // copied from last saved android:versionCode in prefs
    /**
     * True only when the content database file already existed and the version code went up.
     * onPostExecute runs its migration block only in that case.
     */
    private boolean isDatabaseUpdate;
    private String installerPackageName = null;

    /**
     * Static, and recreated as an empty list in doInBackground and in prepareLanguageList.
     * setBaseLanguage and setTargetLanguage append the chosen variant's name to it.
     */
    public static ArrayList<String> recentLanguageNames;
    /**
     * Filled by showEnglishLanguageDialog and passed to setBaseLanguage or setTargetLanguage when
     * the user presses continue.
     */
    private ArrayList<LanguageItem> availableEnglishLanguages;

    /**
     * Gates the work done in onResume, onStart and onStop; no code in this class changes it from
     * true.
     */
    private boolean isRunning = true;

    /**
     * onCreate sets it to false before AppConfig.checkAppState, and onPostExecute sets it back to
     * true. In between, onResume neither opens dialogs nor navigates.
     */
    private boolean isInitialized = true; // prevents dialog creation in onResume before initialization completes

    /**
     * True when no "mainDBextractionPath" was stored. It keeps a fresh install from setting
     * "toChangeAudioPackage" in doInBackground.
     */
    private boolean isFirstInstall = false;
    private SharedPreferences preferences;

    /**
     * Set in doInBackground when the database existed and no upgrade happened, because that branch
     * already reloaded pending base and target choices. onPostExecute then skips its own reload.
     */
    private boolean baseLanguageLoaded = false;
    private ArrayList<String> selectedLanguages = new ArrayList<String>();
    private boolean pendingLanguageSetup;
    /**
     * Labels keyed by names such as "lblupdateMsgEnglishLang", read from the stored string values
     * to caption the English-variant dialog.
     */
    private HashMap<String, String> englishDialogLabels;
    private boolean isLoadingMessages = false;
    private boolean isSplashDone = false;

    /**
     * Records the installer, runs AppConfig's state check, and either restarts and finishes or
     * builds the splash. On the splash path it reads the stored and current version codes, starts
     * the load through prepareDatabase, queues FCM registration, stores the screen width once, and
     * schedules the word-of-day notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Splash on create call");
        super.onCreate(savedInstanceState);


        // Looking up the installer can throw. The exception is only logged, so startup continues
        // and AppConfig receives null.
        try {
            installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.installerPackageName = installerPackageName;
        // appState is set to 1 before AppConfig.checkAppState. A value of 0 afterwards makes the app
        // exit instead of showing the splash.
        AppConfig.appState = 1;
        // Keeps onResume from driving dialogs or navigation until DatabaseLoadTask.onPostExecute
        // has finished the load.
        isInitialized = false;
        AppConfig.checkAppState();


        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {


            // requestWindowFeature has to run before setContentView; Android throws if a window
            // feature is requested after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_splash);

            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

            preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            prefsEditor = preferences.edit();

            appContext = getApplicationContext();
            // With no stored "appVersion" the default is Integer.MIN_VALUE, so on a first run the
            // upgrade branch below and the HTML copy in DatabaseLoadTask both run.
            oldAppVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
            newAppVersion = getVersionCode(this);

            // check whether updated or not
            if (oldAppVersion < newAppVersion) {
                // Marks the word-of-day notification for rescheduling after every version change;
                // the check below also treats a missing key as true.
                prefsEditor.putBoolean("wod_call_for_first_time", true).apply();
            }


            // Either starts DatabaseLoadTask at once or, when external storage is missing, waits
            // for the user's answer in a dialog first.
            prepareDatabase();

            ActionBarHomeActivity.popupDialog = null;

            startTime = System.currentTimeMillis();

            try {
                // Registration is queued only when online, when "fcm_token_generated_new" is not
                // yet true, and when shouldRegisterFcm agrees. Errors are logged so startup is not
                // interrupted.
                if (AppConfig.isNetworkAvailable(SplashActivity.this) && !preferences.getBoolean("fcm_token_generated_new", false)
                        && shouldRegisterFcm()) {
                    Intent intent = new Intent();
                    // JobIntentService identifies queued work for a service by job id; 1001 is the
                    // id used here for FcmRegistrationIntentService.
                    JobIntentService.enqueueWork(appContext, FcmRegistrationIntentService.class, 1001, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A stored width of 0 means it has not been measured yet. openHomeScreen uses the
            // stored dp value to choose the home activity.
            if (preferences.getInt("screenWidth", 0) == 0) {
                saveScreenWidth();
            }
            // schedule the word of the day notification
            if ((preferences.getBoolean("sp_show_wod_notification", true)) && preferences.getBoolean("wod_call_for_first_time", true)) {
                new com.seltavik.ld.lang.notificationWod.WodNotificationScheduler(this).scheduleNotification();

                System.out.println("job schedular call for notification.");
            }

        }
    }

    /**
     * Applies the English variant picked in the dialog as the target language. It matches the name
     * case-insensitively against the available items, stores the target id and name, sets the
     * target in LanguageDatabase, unlocks it through GlobalPackageUnlocker and records it. It then
     * continues startup when online, or shows an exit dialog when offline. If no item matches,
     * only the connectivity step runs.
     */
    private void setTargetLanguage(ArrayList<LanguageItem> availableEnglishLanguages, String s) {
        for (int i = 0; i < availableEnglishLanguages.size(); i++) {

            System.out.println(" change base lang : " + availableEnglishLanguages.get(i).getName() + " " + s);
            if (availableEnglishLanguages.get(i).getName().equalsIgnoreCase(s)) {
                // A stored video-watch target id of 0 means none is pending; only then do
                // default_language_id and AppConfig.selectedLanguageName follow the new choice.
                if (preferences.getInt("vedio_watch_target_language_id", 0) == 0) {
                    AppConfig.selectedLanguageName = s;
                    prefsEditor.putInt("default_language_id", availableEnglishLanguages.get(i).getId());
                }

                prefsEditor.putString("target_language_name", availableEnglishLanguages.get(i).getName());
                prefsEditor.putInt("target_language_id", availableEnglishLanguages.get(i).getId());
                // SharedPreferences.apply updates the in-memory values at once, so the getInt of
                // "target_language_id" just below already reads the new id.
                prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                prefsEditor.apply();
                System.out.println("change base lang : " + preferences.getString("target_language_name", "") + " " + preferences.getInt("target_language_id", 0) + " " + i);
                LanguageDatabase.getInstance(SplashActivity.this).setTargetLanguage(preferences.getInt("target_language_id", 0), SplashActivity.this);
                // Same begin, addPackage, end sequence that every GlobalPackageUnlocker use in
                // this class follows.
                GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(this);
                gpu.begin(this);
                gpu.addPackage(LanguageDatabase.getInstance(this).getLanguageName(preferences.getInt("target_language_id", 0)));
                gpu.end(this);
                // A pending video-watch language means the reward timer has to be re-timed from
                // its stored date; see scheduleLanguageJob.
                if (preferences.getInt("vedio_watch_target_language_id", 0) != 0) {
                    scheduleLanguageJob();
                }

                recentLanguageNames.add(availableEnglishLanguages.get(i).getName());
                // The audio record is keyed by the lowercased name with its spaces kept, for
                // example "american english"; setBaseLanguage strips the spaces instead.
                UserDataStore.getInstance(appContext).ensureAudioPackageRecord(availableEnglishLanguages.get(i).getName().toLowerCase());


            }

        }

        // Offline, the dialog stores NO_ENGLISH_LANGUAGE_SELECTED as true before finishing, so the
        // next launch's onPostExecute shows the variant dialog again.
        if (!AppConfig.isNetworkAvailable(SplashActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setMessage("Requires internet connectivity. Please try again later.");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                    prefsEditor.putBoolean("isExit", true);
                    prefsEditor.commit();

                    finish();
                }
            });
            builder.show();


        } else {
            continueStartup();
        }
    }

    /**
     * Re-times WatchVideoRewardScheduler for the stored video-watch language. The last date is
     * parsed as epoch milliseconds, and the window is 172800000 ms, which is 48 hours. Once it has
     * passed, a 120000 ms (2 minute) delay is used; otherwise the delay is what is left. Example:
     * last date 10 hours ago gives subtract 36,000,000 and leftTime 172,800,000 − 36,000,000 =
     * 136,800,000 ms, or 38 hours. A stored date that is not numeric makes Long.parseLong throw,
     * which is not caught here.
     */
    private void scheduleLanguageJob() {

        long dateLastLaunch = Long.parseLong(UserDataStore.getInstance(appContext).getAudioDate(LanguageDatabase.getInstance(appContext).getLanguageNameById(preferences.getInt("vedio_watch_target_language_id", 0))));
        System.out.println("dateLastLaunch= " + dateLastLaunch);

        if (System.currentTimeMillis() >= (dateLastLaunch + 172800000L)) {
            System.out.println("job service 2 min");
            new WatchVideoRewardScheduler(120000L, appContext);

        } else {

            // Only in the not-yet-elapsed branch, a video-watch language that is plain "english"
            // is replaced by the current target language id.
            String dbLevelStatus = LanguageDatabase.getInstance(appContext).getLanguageName(preferences.getInt("vedio_watch_target_language_id", 0));
            if (dbLevelStatus != null && dbLevelStatus.equalsIgnoreCase("english")) {
                prefsEditor.putInt("vedio_watch_target_language_id", preferences.getInt("target_language_id", 0)).apply();
                System.out.println("chnage english to choose lang" + LanguageDatabase.getInstance(appContext).getLanguageName(preferences.getInt("vedio_watch_target_language_id", 0)));
            }
            long time1 = System.currentTimeMillis();

            long subtract = time1 - dateLastLaunch;
            long leftTime = 172800000L - subtract;
            System.out.println("job serviced1 - " + time1 + "d2 - " + dateLastLaunch + " = " + subtract + "left time" + leftTime);
            new WatchVideoRewardScheduler(leftTime, appContext);
        }
        // Records that the reward job was re-timed after a target change.
        prefsEditor.putBoolean("job_schedule_change_target_lang", true).apply();
    }

    // method to prepare path for extraction
    private void prepareDatabase() {
        // An empty stored main database path marks a first install; later launches take the else
        // branch and reuse the saved paths.
        if (preferences.getString("mainDBextractionPath", "").equalsIgnoreCase("")) {
            isFirstInstall = true;
            // With external storage mounted, extracted files such as voice and HTML go to the
            // external files directory, while databases always go to internal storage.
            if (isSdCardMounted()) {
                System.out.println("SD Card monuted....");
                extractionPath = this.getExternalFilesDir(null).toString() + "/";
                mainDbExtractionPath = this.getFilesDir().toString() + "/";

                System.out.println("Extraction Path- " + extractionPath);
            } else {
                // Without external storage the user is asked first. Yes puts both paths under
                // internal storage, saves them and starts the load itself; No closes the splash.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_installation);
                builder.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                extractionPath = getFilesDir().toString() + "/";
                                mainDbExtractionPath = extractionPath;
                                preferences.edit().putString("extractionPath", extractionPath)
                                        .putString("mainDBextractionPath", mainDbExtractionPath).commit();
                                dataLoadTask = new DatabaseLoadTask();
                                dataLoadTask.execute();
                            }
                        });
                builder.setNegativeButton(getResources().getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                finish();
                            }
                        });
                builder.show();
                // The paths are saved and the content loaded once the user has chosen.
                return;
            }
            // commit is synchronous, so both paths are on disk before DatabaseLoadTask reads them
            // back from the preferences.
            prefsEditor = preferences.edit();
            prefsEditor.putString("extractionPath", extractionPath);
            prefsEditor.putString("mainDBextractionPath", mainDbExtractionPath);
            prefsEditor.commit();
        } else {
            isFirstInstall = false;
            System.out.println("path found: " + preferences.getString("extractionPath", ""));
            System.out.println("MainDB Path found: " + preferences.getString("mainDBextractionPath", ""));

        }
        if (preferences.getString("extractionPath", "").equalsIgnoreCase("")
                && preferences.getString("mainDBextractionPath", "").equalsIgnoreCase("")) {
            finish();
        } else {
            // Clears the isExtracting flag whenever AppConfig reports that extraction is not
            // complete.
            if (!AppConfig.isExtractionComplete(this)) {
                prefsEditor = preferences.edit();
                prefsEditor.putBoolean("isExtracting", false);
                prefsEditor.apply();
            }
            System.out.println("MainDB Path is: " + preferences.getString("mainDBextractionPath", ""));
            // Reached on every launch that has stored paths, so the load task runs each start and
            // not only on first install.
            dataLoadTask = new DatabaseLoadTask();
            dataLoadTask.execute();
        }
    }

    /**
     * Applies the English variant picked in the dialog as the base language. It stores the name,
     * id and translation name, makes it the default in LanguageDatabase, reloads the base language
     * and switches LanguageSwitcher to it. When online, a pending message refresh runs first;
     * otherwise startup continues. When offline, the exit dialog is shown. If no item matches,
     * only the final connectivity step runs.
     */
    private void setBaseLanguage(ArrayList<LanguageItem> availableEnglishLanguages, String s) {
        for (int i = 0; i < availableEnglishLanguages.size(); i++) {
            if (availableEnglishLanguages.get(i).getName().equalsIgnoreCase(s)) {
                AppConfig.selectedLanguageName = s;
                prefsEditor.putString("base_language_name", availableEnglishLanguages.get(i).getName());
                prefsEditor.putString("base_language_name", availableEnglishLanguages.get(i).getName());
                prefsEditor.putInt("base_language_id", availableEnglishLanguages.get(i).getId());
                prefsEditor.putString("base_language_translation_name", availableEnglishLanguages.get(i).getTranslation());
                prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                prefsEditor.apply();
                System.out.println("change base lang : " + preferences.getString("base_language_translation_name", "") + " " + preferences.getInt("base_language_id", 0) + " " + preferences.getString("base_language_name", ""));

                LanguageDatabase.getInstance(SplashActivity.this).setDefaultLanguage(preferences.getInt("base_language_id", 0), SplashActivity.this);
                LanguageDatabase.getInstance(SplashActivity.this).loadBaseLanguage(this, "");

                LanguageSwitcher ls = new LanguageSwitcher(this);
                ls.begin(this);
                ls.setLanguage(LanguageDatabase.getInstance(this).getLanguageName(preferences.getInt("base_language_id", 0)));
                ls.end(this);

                recentLanguageNames.add(availableEnglishLanguages.get(i).getName());
                // Lowercased with spaces removed, so "British English" is recorded as
                // "britishenglish".
                UserDataStore.getInstance(appContext).ensureAudioPackageRecord(availableEnglishLanguages.get(i).getName().toLowerCase().replace(" ",""));


            }

        }

        if (AppConfig.isNetworkAvailable(SplashActivity.this)) {
            // A pending message refresh goes first; its onPostExecute calls continueStartup once
            // the messages are stored.
            if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                refreshLanguageMessages();
            } else {
                continueStartup();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setMessage("Requires internet connectivity. Please try again later.");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefsEditor = preferences.edit();
                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                    prefsEditor.putBoolean("isExit", true);
                    prefsEditor.commit();

                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Handles returning to the splash. It closes when "isExit" is set, reloads languages chosen
     * elsewhere, loads in-app packages when flagged, and once initialized moves towards the home
     * screen. super.onResume runs last; Android requires it to be called or it throws.
     */
    @Override
    protected void onResume() {

        if (isRunning) {

            if (preferences.getBoolean("isExit", false)) {
                System.out.println("Splash- App exit call (resume) ");
                finish();
            } else {
                // Only after the load has finished and another screen has asked for a language
                // re-check are the pending base and target choices reloaded.
                if (isInitialized && preferences.getBoolean("to_check_language_selected", false)) {
                    ArrayList<String> languageNames = LanguageDatabase.getInstance(SplashActivity.this).getAllLanguageNames();

                    if (preferences.getBoolean("calling_for_target_language", false)) {
                        LanguageDatabase.getInstance(appContext).loadTargetLanguage(this, null);


                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(AppConfig.targetLanguageId);

                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(this);
                        gpu.begin(this);
                        gpu.addPackage(LanguageDatabase.getInstance(this).getLanguageName(preferences.getInt("target_language_id", 0)));
                        gpu.end(this);
                        // Counts the language names that GlobalPackageUnlocker reports as
                        // unlocked. For example, five names with two unlocked stores 2 as
                        // "target_lang_purchased_count".
                        int count = 0;
                        for (int i = 0; i < languageNames.size(); i++) {
                            if (gpu.isUnlocked(languageNames.get(i))) {
                                count = count + 1;
                            }
                        }

                        prefsEditor.putInt("target_lang_purchased_count", count);
                        prefsEditor.commit();

                    }

                    if (preferences.getBoolean("calling for base language", false)) {
                        LanguageDatabase.getInstance(appContext).loadBaseLanguage(this, null);

                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(AppConfig.baseLanguageId);


                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);

                    }


                    if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                        System.out.println("Native Lang change Async works");
                        refreshLanguageMessages();
                    }
                }


                // Either purchase flag makes loadInAppPurchases register the package database's
                // languages as audio packages.
                if (preferences.getBoolean("to_check_inapp_for_global_package", false) || preferences.getBoolean("inapp_for_full_target_package", false)) {
                    loadInAppPurchases();
                }


                // Set before the navigation checks, so a later continueStartup call from the load
                // or the message refresh is allowed to proceed.
                isResumed = true;
                if (isInitialized) {
                    System.out.println("Splash onResume called");
                    // While a message refresh is pending, navigation waits for messagesDownloaded.
                    // Otherwise it shows the English-variant dialog if one is owed, or goes to
                    // consent and home.
                    if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                        if (messagesDownloaded) {
                            showConsentOrContinue();
                        }
                    } else {

                        if (preferences.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
                            showEnglishLanguageDialog();
                        } else {
                            showConsentOrContinue();

                        }

                    }
                }


            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Initializes analytics and logs the splash event when the activity starts. Analytics failures
     * are only logged so they cannot stop startup.
     */
    @Override
    protected void onStart() {
        if (isRunning) {
            try {
                AnalyticsHelper.getInstance(this).initialize(this);
                AnalyticsHelper.getInstance(this).logEvent("Splash page");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStart();
    }

    /**
     * Hides the progress bar and sends the analytics screen data. progressBar is null when
     * onCreate took the restart path, hence the null check.
     */
    @Override
    protected void onStop() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (isRunning) {

            try {
                AnalyticsHelper.getInstance(this).trackScreen("Splash page");
                AnalyticsHelper.getInstance(this).setupAnalytics(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

    /**
     * Replaces the stored intent so openHomeScreen's getIntent reads the newest extras, such as
     * "fromWod" and "fromGcm".
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);

        ActionBarHomeActivity.popupDialog = null;

    }


    /**
     * Points default_language_id at the id LanguageDatabase returns for "AMERICAN ENGLISH" and
     * unlocks that language's package.
     */
    private void setAmericanEnglishDefault() {
        prefsEditor.putInt("default_language_id", LanguageDatabase.getInstance(appContext).getLanguageIdByName("AMERICAN ENGLISH")).apply();
        System.out.println("chnage english to american english1" + LanguageDatabase.getInstance(appContext).getLanguageName(preferences.getInt("default_language_id", 0)));
        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(this);
        gpu.begin(this);
        gpu.addPackage(LanguageDatabase.getInstance(this).getLanguageName(preferences.getInt("default_language_id", 0)));
        gpu.end(this);
    }

    /**
     * Called right after each database extraction in DatabaseLoadTask, alongside refreshAudioData
     * and refreshVoiceData, to recreate UserDataStore tables.
     */
    public void reloadPackageData() {
        UserDataStore.getInstance(this).recreateCrossPromotionTable();
    }

    public void refreshAudioData() {
        UserDataStore.getInstance(this).createCrossAppTables();
    }

    public void refreshVoiceData() {
        UserDataStore.getInstance(this).createUserCategoryTable();
    }

    /**
     * Does the blocking startup work off the UI thread. It copies the user database, refreshes the
     * HTML pages on upgrade, and then extracts, re-extracts or reloads languages. It decides on
     * audio-pack key downloads last. Its onPostExecute finishes the upgrade migration on the UI
     * thread and picks the next startup step.
     */
    private class DatabaseLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                System.out.println("Async do in background called");
                // Copied before any UserDataStore call below, so those calls find the user
                // database in place.
                copyDbIfMissing("userDB.db");

                loadCurrencySettings();
                // The content database lives under the main database path, using the "dbName"
                // preference or its default name.
                final File file = new File(preferences.getString("mainDBextractionPath", ""),
                        preferences.getString("dbName", "pkg_iLP_ldprodlangpkg"));


                System.out.println("Current Version:- " + oldAppVersion);
                System.out.println("New Version :- " + newAppVersion);

                // The bundled HTML pages are overwritten on each version change. Storing
                // "appVersion" afterwards does not change the in-memory oldAppVersion, so
                // onPostExecute still sees this launch as an upgrade.
                if (oldAppVersion < newAppVersion) {

                    // refresh the bundled html pages
                    copyHtmlAsset("disclaimer.html");
                    copyHtmlAsset("faq.html");
                    copyHtmlAsset("policy.html");
                    copyHtmlAsset("terms.html");

                    prefsEditor = preferences.edit();
                    prefsEditor.putInt("appVersion", newAppVersion);
                    prefsEditor.commit();
                }

                // There are three cases. A missing database is extracted fresh. An existing one on
                // upgrade is snapshotted and then re-extracted. Otherwise pending base and target
                // choices are reloaded.
                if (!file.exists()) {

                    try {

                        extractDatabase(getApplicationContext(), file);
                        UserDataStore.getInstance(SplashActivity.this).insertDefaultAudioRow();
                        reloadPackageData();
                        refreshAudioData();
                        refreshVoiceData();
                        prefsEditor.putBoolean("first_time_installed", true).apply();
                        prefsEditor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (oldAppVersion < newAppVersion) {
                    // Before the old database is overwritten, its categories and the current base
                    // and target ids are saved, the ids under the *_on_update keys that
                    // onPostExecute reads.
                    isDatabaseUpdate = true;

                    try {
                        boolean oldTableExists = LanguageDatabase.getInstance(SplashActivity.this).hasTable("key_type");
                        System.out.println("oldTableExists:- " + oldTableExists);
                        // The old key table name is passed only if the old database has it; null
                        // otherwise.
                        String keyTable = oldTableExists ? "key_type" : null;
                        System.out.println("base lang name: " + preferences.getString("base_language_name", "") + " id :  " + AppConfig.baseLanguageId);
                        updatedBaseCategories = LanguageDatabase.getInstance(SplashActivity.this).getCategoriesLocalized(preferences.getString("base_language_name", ""));
                        baseLanguageCategories = LanguageDatabase.getInstance(SplashActivity.this).getSuperCategoriesLocalized(preferences.getString("base_language_name", ""));
                        LanguageDatabase.getInstance(SplashActivity.this).loadBaseLanguage(SplashActivity.this, keyTable);
                        LanguageDatabase.getInstance(SplashActivity.this).loadTargetLanguage(SplashActivity.this, keyTable);

                        prefsEditor = preferences.edit();


                        prefsEditor.putInt("sp_base_language_id_on_update", AppConfig.baseLanguageId);
                        prefsEditor.putInt("sp_target_language_id_on_update", AppConfig.targetLanguageId);
                        prefsEditor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        extractDatabase(getApplicationContext(), file);
                        UserDataStore.getInstance(SplashActivity.this).insertDefaultAudioRow();
                        reloadPackageData();
                        refreshAudioData();
                        isTargetLanguageReset = true;
                        // Forcing NO_ENGLISH_LANGUAGE_SELECTED to true after an upgrade makes
                        // onPostExecute offer the English-variant dialog, unless a message refresh
                        // takes precedence.
                        prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                        refreshVoiceData();
                        prefsEditor.putBoolean("first_time_installed", false).apply();
                        // The opposite of the fresh-install branch, which stores false for this
                        // flag.
                        prefsEditor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", true).apply();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Tells onPostExecute that the pending base and target reloads were already
                    // done in this branch.
                    baseLanguageLoaded = true;


                    if (preferences.getBoolean("calling for base language", false)) {

                        LanguageDatabase.getInstance(appContext).loadBaseLanguage(SplashActivity.this, null);

                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(AppConfig.baseLanguageId);


                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                        BaseLanguageLoader langLoader = new BaseLanguageLoader(SplashActivity.this);

                        langLoader.begin(SplashActivity.this);
                        langLoader.setLanguage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(preferences.getInt("base_language_id", 0)));
                        langLoader.end(SplashActivity.this);

                    }


                    if (preferences.getBoolean("calling_for_target_language", false)) {

                        LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);

                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(AppConfig.targetLanguageId);


                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(SplashActivity.this);
                        gpu.begin(SplashActivity.this);
                        gpu.addPackage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(preferences.getInt("target_language_id", 0)));
                        gpu.end(SplashActivity.this);

                    }
                }

                // The list is recreated on every load, before set*Language or prepareLanguageList
                // can append to it.
                recentLanguageNames = new ArrayList<>();
                prefsEditor = preferences.edit();


                // Only an upgrade of an existing install sets "toChangeAudioPackage"; nothing in
                // this class clears it.
                if (!isFirstInstall && (oldAppVersion < newAppVersion)) {
                    prefsEditor.putBoolean("toChangeAudioPackage", true);
                    prefsEditor.apply();
                }

                if (preferences.getBoolean("toChangeAudioPackage", false)) {
                    if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                        prepareLanguageList();
                    }

                } else {
                    // 2592000000 ms is 30 days. A stored launch date of 0 means none, so no check
                    // is made. For example, a date stored on day 0 triggers prepareLanguageList
                    // from day 30 onwards.
                    if (preferences.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
                        long dateLastLaunchAudioVersion = preferences.getLong("sp_date_last_lauch_audio_version", 0);
                        System.out.println("Launch Date :- " + dateLastLaunchAudioVersion + " : " + new SimpleDateFormat("yyyy-MM-dd").format(dateLastLaunchAudioVersion));
                        if (startTime >= (dateLastLaunchAudioVersion + 2592000000L)) {


                            prepareLanguageList();

                            System.out.println("Dialog:- 7 day after call");
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Finishes startup on the UI thread. On an upgrade it checks that the saved base and
         * target ids exist in the new database and picks replacements, and it carries categories,
         * premium state and package unlocks over. It then resets the target to the package's first
         * active language and chooses between a message refresh, the English-variant dialog and
         * continueStartup.
         */
        @Override
        protected void onPostExecute(Void result) {
            // A splash already closing (a failed extraction, an exit) starts nothing further.
            if (isFinishing()) {
                return;
            }
            // From here on onResume may show dialogs and navigate.
            isInitialized = true;

            // The migration runs only for an upgrade whose database already existed; a first
            // install takes neither block.
            if (oldAppVersion < newAppVersion) {
                if (isDatabaseUpdate) {

                    // Default to 1 and 2 when the keys are absent.
                    int baseLangId   = preferences.getInt("sp_base_language_id_on_update", 1);

                    int targetLangId = preferences.getInt("sp_target_language_id_on_update", 2);
                    boolean hasToLoadBaseLanguage = false;
                    // check for whether base language exists if not assign default language as english
                    if (!(LanguageDatabase.getInstance(SplashActivity.this)).hasLanguage(baseLangId)) {
                        System.out.println("Default language (id:" + preferences.getInt("sp_base_language_id_on_update", 1) + ") not exists after update & setting default to english");
                        //changing default to english
                        prefsEditor = preferences.edit();
                        prefsEditor.putInt("sp_base_language_id_on_update", 1).apply();
                        baseLangId = 1;
                    }
                    // A missing target becomes 2, or 3 when the base is 2, so base and target
                    // differ. For example, base 2 with a missing target gives target 3.
                    if (!(LanguageDatabase.getInstance(SplashActivity.this)).hasLanguage(targetLangId)) {

                        prefsEditor = preferences.edit();
                        if (baseLangId == 2) {
                            prefsEditor.putInt("sp_target_language_id_on_update", 3).apply();
                            targetLangId = 3;
                        } else {
                            prefsEditor.putInt("sp_target_language_id_on_update", 2).apply();
                            targetLangId = 2;
                        }
                    }

                    boolean hasToLoadTargetLanguage = false;
                    // If the base id still fails hasLanguageId, it becomes 2 when the target is 1
                    // and 1 otherwise, and a base reload is forced. For example, target 2 gives
                    // base 1.
                    if (!(LanguageDatabase.getInstance(SplashActivity.this)).hasLanguageId(baseLangId)) {
                        baseLangId = (targetLangId == 1) ? 2 : 1;
                        hasToLoadBaseLanguage = true;
                    }
                    LanguageDatabase.getInstance(SplashActivity.this).setDefaultLanguage(baseLangId, SplashActivity.this);

                    if (hasToLoadBaseLanguage) {


                        LanguageDatabase.getInstance(appContext).loadBaseLanguage(SplashActivity.this, null);

                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(baseLangId);


                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);

                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                        BaseLanguageLoader langLoader = new BaseLanguageLoader(SplashActivity.this);

                        langLoader.begin(SplashActivity.this);
                        langLoader.setLanguage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(baseLangId));
                        langLoader.end(SplashActivity.this);

                    }


                    // Categories read from the old database are marked inactive in the new one.
                    if (updatedBaseCategories != null && updatedBaseCategories.size() > 0) {
                        LanguageDatabase.getInstance(appContext).updateCategoryInactive(updatedBaseCategories);
                    }

                    // An empty user_category table is seeded from the new database's localized
                    // super categories. Otherwise each new category is looked up by id among the
                    // stored ones: a category the user had at status 0 is deactivated in the new
                    // database, and one the user table lacks is added to it.
                    if (UserDataStore.isUserCategoryEmpty("user_category")) {

                        if (baseLanguageCategories != null && baseLanguageCategories.size() > 0) {

                            ArrayList<ContentCategory> localizedCategories = LanguageDatabase.getInstance(appContext).getSuperCategoriesLocalized(preferences.getString("base_language_name", ""));
                            System.out.println("list of categories size : " + localizedCategories.size());
                            UserDataStore.getInstance(appContext).insertUserCategories(localizedCategories);
                        }

                    } else {

                        ArrayList<UserCategory> categories = UserDataStore.getInstance(appContext).getUserCategories();
                        ArrayList<ContentCategory> localizedCategories = LanguageDatabase.getInstance(appContext).getSuperCategoriesLocalized(preferences.getString("base_language_name", ""));


                        for (int i = 0; i < localizedCategories.size(); i++) {
                            UserCategory stored = UserCategory.findById(categories, localizedCategories.get(i).getId());
                            if (stored != null) {
                                if (stored.getStatus() == 0) {
                                    LanguageDatabase.getInstance(appContext).deactivateCategory(stored.getId());
                                }
                            } else {
                                UserDataStore.getInstance(appContext).insertUserCategoryRow(localizedCategories.get(i).getId(), localizedCategories.get(i).getEnglishName(), localizedCategories.get(i).getName(), localizedCategories.get(i).getStatus(), 1);
                            }
                        }
                    }


                    // Premium status carries over when either flag is set, and the remove-ads
                    // check is flagged with it.
                    if (preferences.getBoolean("to_check_if_full_package_inapp", false) || preferences.getBoolean("isPremium", false)) {
                        prefsEditor.putBoolean("isPremium", true);
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.apply();
                    }

                    System.out.println("Current time video: " + preferences.getLong("rewrded video", 0));
                    // Copies the value stored under "rewrded video" into
                    // "rewarded_video_watch_time", or 0 when absent.
                    prefsEditor.putLong("rewarded_video_watch_time", preferences.getLong("rewrded video", 0)).apply();

                    hasToLoadTargetLanguage = false;
                    // Same rule as for the base: a target id that fails hasLanguageId becomes 2
                    // when the base is 1, otherwise 1, and is reloaded.
                    if (!(LanguageDatabase.getInstance(SplashActivity.this)).hasLanguageId(targetLangId)) {
                        targetLangId = (baseLangId == 1) ? 2 : 1;
                        hasToLoadTargetLanguage = true;
                    }
                    LanguageDatabase.getInstance(SplashActivity.this).setTargetLanguage(targetLangId, SplashActivity.this);

                    if (hasToLoadTargetLanguage) {


                        LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);

                        String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(targetLangId);

                        UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);

                        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(SplashActivity.this);
                        gpu.begin(SplashActivity.this);
                        gpu.addPackage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(targetLangId));
                        gpu.end(SplashActivity.this);

                    }
                    // A global package unlocks every language name and also loads each one into
                    // BaseLanguageLoader. A full target package only unlocks them all.
                    if (preferences.getBoolean("to_check_inapp_for_global_package", false)) {

                        ArrayList<String> languageNames = LanguageDatabase.getInstance(SplashActivity.this).getAllLanguageNames();

                        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(SplashActivity.this);
                        gpu.begin(SplashActivity.this);
                        for (int i = 0; i < languageNames.size(); i++) {
                            gpu.addPackage(languageNames.get(i));
                        }

                        gpu.end(SplashActivity.this);

                        BaseLanguageLoader langLoader = new BaseLanguageLoader(SplashActivity.this);

                        langLoader.begin(SplashActivity.this);

                        for (int i = 0; i < languageNames.size(); i++) {
                            langLoader.setLanguage(languageNames.get(i));
                        }

                        langLoader.end(SplashActivity.this);
                    } else if (preferences.getBoolean("inapp_for_full_target_package", false)) {

                        ArrayList<String> languageNames = null;
                        if (languageNames == null) {
                            languageNames = LanguageDatabase.getInstance(SplashActivity.this).getAllLanguageNames();
                        }


                        GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(SplashActivity.this);
                        gpu.begin(SplashActivity.this);
                        for (int i = 0; i < languageNames.size(); i++) {
                            gpu.addPackage(languageNames.get(i));
                        }

                        gpu.end(SplashActivity.this);


                    }


                }


                // Runs after every upgrade; a failure is only logged so startup continues.
                try {
                    UserDataStore.getInstance(SplashActivity.this).syncKeyTagsWithWords(SplashActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            if (!preferences.getBoolean("first_time_translation_at_splash", false)) {
                prefsEditor = preferences.edit();
                prefsEditor.putBoolean("first_time_translation_at_splash", true);
                prefsEditor.commit();
            }


            // Pending base and target choices are reloaded here when doInBackground did not
            // already do it, which is the case on a fresh install or an upgrade.
            if (!baseLanguageLoaded) {

                if (preferences.getBoolean("calling for base language", false)) {

                    LanguageDatabase.getInstance(appContext).loadBaseLanguage(SplashActivity.this, null);

                    String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("base_language_id", 1));


                    UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);

                    UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                    BaseLanguageLoader langLoader = new BaseLanguageLoader(SplashActivity.this);

                    langLoader.begin(SplashActivity.this);
                    langLoader.setLanguage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(preferences.getInt("base_language_id", 0)));
                    langLoader.end(SplashActivity.this);

                }


                if (preferences.getBoolean("calling_for_target_language", false)) {

                    LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);

                    String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("target_language_id", 2));


                    UserDataStore.getInstance(appContext).createAudioPackageRecord(languageName, appContext);


                    GlobalPackageUnlocker gpu = new GlobalPackageUnlocker(SplashActivity.this);
                    gpu.begin(SplashActivity.this);
                    gpu.addPackage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(preferences.getInt("target_language_id", 0)));
                    gpu.end(SplashActivity.this);

                }


            }

            // On every load that reaches this point, the target is reset to the package database's
            // first active language; its name is stored in lowercase.
            LanguageDatabase.getInstance(appContext);
            int packageTargetLanguageId = LanguageDatabase.getFirstActiveLanguageId(appContext, "pkg_iLP_ldprodlangpkg");
            LanguageDatabase.getInstance(appContext);
            String packageTargetLanguageName = LanguageDatabase.getFirstActiveLanguageName(appContext, "pkg_iLP_ldprodlangpkg").toLowerCase();
            prefsEditor = preferences.edit();
            prefsEditor.putInt("target_language_id", packageTargetLanguageId);
            prefsEditor.putString("target_language_name", packageTargetLanguageName);
            System.out.println("Target Language Id = " + packageTargetLanguageId);
            prefsEditor.commit();
            LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);
            String targetLanguageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("target_language_id", 2));
            UserDataStore.getInstance(appContext).createAudioPackageRecord(targetLanguageName, appContext);
            GlobalPackageUnlocker targetUnlocker = new GlobalPackageUnlocker(SplashActivity.this);
            targetUnlocker.begin(SplashActivity.this);
            targetUnlocker.addPackage(LanguageDatabase.getInstance(SplashActivity.this).getLanguageName(preferences.getInt("target_language_id", 0)));
            targetUnlocker.end(SplashActivity.this);
            System.out.println("boolean after english translation:- " + preferences.getBoolean("first_time_translation_at_splash", true));
            // Set before the branch below, because continueStartup does nothing until it is true.
            englishTranslationsLoaded = true;
            // A pending message refresh wins, then an owed English-variant choice; otherwise
            // startup continues to consent and home.
            if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                System.out.println("Native Lang change Async works");
                refreshLanguageMessages();
            } else if (preferences.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
                showEnglishLanguageDialog();
            } else {
                continueStartup();
            }

            // A file recorded under "downloadedFilePath" is handed to DownloadedFileTask if it
            // still exists; this starts after the navigation decision above.
            String path = preferences.getString("downloadedFilePath", "");
            if (path != null && !path.equalsIgnoreCase("")) {
                File file = new File(path);
                if (file.exists()) {

                    new DownloadedFileTask(appContext,path).execute();

                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the names of the languages whose pack keys should be fetched. The list holds the base
     * name unless it is plain "english", the target name, and every other active language that
     * LanguageSwitcher reports as available, except the base id. Plain "english" entries are
     * dropped and can switch LanguageSwitcher to American English. The names are recorded in
     * UserDataStore, and one LanguagePackKeyTask is started per name while online. It is called
     * from doInBackground, on the background thread.
     */
    private void prepareLanguageList() {
        languagesToDownload = new ArrayList<String>();
        ArrayList<LanguageItem> languageItem = new ArrayList<LanguageItem>();

        String baseLanguageName = preferences.getString("base_language_name", "");
        System.out.println("change base lang use :" + baseLanguageName);

        // The second lookup yields "British English" only when the key is absent; a stored empty
        // string is returned again unchanged.
        if (baseLanguageName == null || baseLanguageName.equalsIgnoreCase("")) {
            baseLanguageName = preferences.getString("base_language_name", "British English");
        }

        if (!baseLanguageName.equalsIgnoreCase("english")) {
            languagesToDownload.add(baseLanguageName);
        }

        languagesToDownload.add(preferences.getString("target_language_name", ""));

        LanguageDatabase.getInstance(appContext);
        ArrayList<LanguageItem> tempLanguageList = LanguageDatabase.loadActiveLanguages(appContext, "pkg_iLP_ldprodlangpkg", AppConfig.baseLanguageName);
        System.out.println("list size = " + tempLanguageList.size());
        LanguageSwitcher ls = new LanguageSwitcher(appContext);
        ls.begin(appContext);
        for (int i = 0; i < tempLanguageList.size(); i++) {
            // For a plain "english" entry that LanguageSwitcher has, and a target that is not
            // "english", LanguageSwitcher is set to American English.
            if (tempLanguageList.get(i).getName().equalsIgnoreCase("english")) {


                if (ls.isLanguageAvailable(LanguageDatabase.getInstance(appContext).getLanguageName(tempLanguageList.get(i).getId()))) {

                    if (!preferences.getString("target_language_name", "").equalsIgnoreCase("english")) {
                        LanguageSwitcher americanEnglishSwitcher = new LanguageSwitcher(this);
                        americanEnglishSwitcher.begin(this);
                        americanEnglishSwitcher.setLanguage(LanguageDatabase.getInstance(this).getLanguageName(LanguageDatabase.getInstance(appContext).getLanguageIdByName("AMERICAN ENGLISH")));
                        americanEnglishSwitcher.end(this);
                    }


                }

                // remove(i--) keeps the index in step. With [A, English, B] and i = 1, the list
                // becomes [A, B], i drops to 0, and the loop's i++ checks B at 1.
                tempLanguageList.remove(i--);

            } else {
                if (ls.isLanguageAvailable(LanguageDatabase.getInstance(appContext).getLanguageName(tempLanguageList.get(i).getId()))) {
                    if (tempLanguageList.get(i).getId() != preferences.getInt("base_language_id", 0)) {
                        languagesToDownload.add(LanguageDatabase.getInstance(appContext).getLanguageName(tempLanguageList.get(i).getId()));
                    }
                }
            }
        }

        UserDataStore.getInstance(appContext).insertMissingAudioNames(languagesToDownload);

        recentLanguageNames = new ArrayList<>();


        if (languagesToDownload != null && languagesToDownload.size() > 0) {

            for (int i = 0; i < languagesToDownload.size(); i++) {

                // Connectivity is checked again for each name, so losing the network midway skips
                // the remaining tasks.
                if (AppConfig.isNetworkAvailable(this))

                {


                    LanguagePackKeyTask languagePackKeyTask = new LanguagePackKeyTask(this, languagesToDownload.get(i), false);

                    languagePackKeyTask.execute();
                }
            }


        }

    }

    /**
     * Moves towards the home screen only when the activity was resumed or backgrounded and
     * englishTranslationsLoaded is true. With a message refresh pending, it waits for
     * messagesDownloaded, or shows the exit dialog if offline. messagesDownloaded is cleared each
     * time it calls showConsentOrContinue.
     */
    private void continueStartup() {
        System.out.println("CallHomeActivity:- called");
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        if (isResumed || isBackgrounded) {

            if (englishTranslationsLoaded) {
                if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                    if (messagesDownloaded) {

                        messagesDownloaded = false;
                        showConsentOrContinue();

                    } else {
                        System.out.println("CallHomeActivityPart:- not called 1");
                        if (!AppConfig.isNetworkAvailable(SplashActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setMessage("Requires internet connectivity. Please try again later.");
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    prefsEditor = preferences.edit();
                                    prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                                    prefsEditor.putBoolean("isExit", true);
                                    prefsEditor.commit();

                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }
                } else {
                    messagesDownloaded = false;
                    showConsentOrContinue();


                }

            }
        } else if (pendingLanguageSetup && isBackgrounded) {

            if (englishTranslationsLoaded) {
                if (preferences.getBoolean("changeDefaultLanguageCalled", false)) {
                    if (messagesDownloaded) {

                        messagesDownloaded = false;
                        showConsentOrContinue();

                    } else {
                        System.out.println("CallHomeActivityPart:- not called 2");
                    }
                } else {
                    messagesDownloaded = false;
                    showConsentOrContinue();

                }

            }
        }
    }

    /**
     * Asks for ad consent once, if the consent library reports the device in the EEA or its
     * location unknown and "IS_CONSENT_ASKED" is not set. Otherwise it opens the home screen
     * directly. Yes stores personalized ads and No stores non-personalized ads. Both mark consent
     * as asked, show a toast and open home. The privacy text opens a Custom Tab when online.
     */
    private void showConsentOrContinue() {
        System.out.println("CallHomeActivityPart:- called");
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown()
                && !preferences.getBoolean("IS_CONSENT_ASKED", false)) {


            final Dialog dialog = new Dialog(SplashActivity.this, android.R.style.Theme_Light_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_eea_consent);
            // Not cancelable, so the only way past it is one of the two buttons.
            dialog.setCancelable(false);
            Button btnYes = (Button) dialog.findViewById(R.id.btn_consent_yes);
            Button btnNo = (Button) dialog.findViewById(R.id.btn_consent_no);
            TextView tvPrivacyText = (TextView) dialog.findViewById(R.id.tv_privacy_text);

            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("is_ad_non_personalized", false).putBoolean("IS_CONSENT_ASKED", true).apply();
                    AppConfig.showToast(SplashActivity.this, getString(R.string.consent_goto_setting_text), Toast.LENGTH_LONG);
                    dialog.dismiss();
                    openHomeScreen();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("is_ad_non_personalized", true).putBoolean("IS_CONSENT_ASKED", true).apply();
                    AppConfig.showToast(SplashActivity.this, getString(R.string.consent_goto_setting_text), Toast.LENGTH_LONG);
                    dialog.dismiss();
                    openHomeScreen();
                }
            });

            tvPrivacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.isNetworkAvailable(getApplicationContext())) {
                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                        intentBuilder.setToolbarColor(ContextCompat.getColor(SplashActivity.this, R.color.bg_action_bar));
                        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(SplashActivity.this, R.color.title_color));
                        intentBuilder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                        customTabsIntent.launchUrl(SplashActivity.this, Uri.parse("http://www.privacy-policy.example/privacy.php"));
                    } else {
                        Toast.makeText(getApplicationContext(), "Something is not right. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();
        } else {
            openHomeScreen();
        }
    }

    /**
     * Chooses the home activity from the stored width in dp: 600 or more opens SingleTabActivity,
     * less opens HomePhoneActivity. For example, 1080 px at 480 dpi is 360 dp, which picks the
     * phone layout. Word-of-day and GCM extras from the launching intent are forwarded; the splash
     * itself is not finished here.
     */
    private void openHomeScreen() {
        Intent intent = null;
        if (preferences.getInt("screenWidth", 0) >= 600) {

            intent = new Intent(appContext, SingleTabActivity.class);
        } else {
            intent = new Intent(appContext, HomePhoneActivity.class);
        }
        if (getIntent().getBooleanExtra("fromWod", false)) {
            intent.putExtra("fromWod", true);
            intent.putExtra("wordName", getIntent().getStringExtra("wordName"));
            intent.putExtra("wordId", getIntent().getIntExtra("wordId", 0));
        }
        if (getIntent().getBooleanExtra("fromGcm", false)) {
            intent.putExtra("fromGcm", true);
            intent.putExtra("gcm_entity_id", getIntent().getIntExtra("gcm_entity_id", 0));
        }
        startActivity(intent);
    }

    /**
     * Unzips a database asset into the main database path. It first deletes an existing folder
     * named by the asset name up to its first dot, so "abc.zip" maps to "abc". Shipped sound files
     * in that folder's voice directory are then moved to the voice directory under the extraction
     * path. It returns true unless an IOException occurs.
     */
    private boolean extractAssetDatabase(String dbAssetName) {

        boolean result = false;
        AssetManager assetManager = getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(dbAssetName);
            File extractFile = new File(preferences.getString("mainDBextractionPath", "")
                    + dbAssetName.split("\\.")[0]);
            if (extractFile.exists()) {
                extractFile.delete();
            }
            ZipExtractor zipExtractor = new ZipExtractor(inputStream,
                    preferences.getString("mainDBextractionPath", ""), dbAssetName);
            zipExtractor.extract();
            // The shipped sounds go where the sound packs put theirs: <extractionPath>voice/.
            File[] sounds = new File(extractFile, "voice").listFiles();
            File voice = new File(preferences.getString("extractionPath", ""), "voice");
            // listFiles returns null when the folder has no voice directory, and the loop is then
            // skipped.
            for (int i = 0; sounds != null && i < sounds.length; i++) {
                voice.mkdirs();
                AppConfig.copy(new FileInputStream(sounds[i]), new FileOutputStream(new File(voice, sounds[i].getName())));
                sounds[i].delete();
            }
            result = true;

        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("exception at db extraction : " + ex);
        }

        return result;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or missing storage returns false.
     */
    private boolean isSdCardMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return true;
        return false;
    }

    /**
     * Extracts the bundled content database and parses its metadata.xml, found at the main
     * database path plus the database name plus "metadata.xml". An existing database and voice
     * folder are deleted first. When extraction fails, both are deleted again, and an error toast
     * and finish are posted to the UI thread. That posted finish runs before onPostExecute, which
     * then returns early. Other exceptions are only logged.
     */
    private void extractDatabase(final Context context, File dbPath) {
        System.out.println("Extract DB called");

        File voiceDir = new File(preferences.getString("extractionPath", ""),
                "voice");
        if (dbPath.exists()) {
            // deleteFile returns true unless an exception is thrown, so extraction normally
            // proceeds even if a delete did not succeed.
            if (deleteFile(dbPath) && deleteFile(voiceDir)) {
                try {
                    boolean result = extractAssetDatabase(
                            preferences.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".zip");
                    if (result) {
                        AppConfig.parseMetadata(
                                preferences.getString("mainDBextractionPath", "")
                                        + preferences.getString("dbName", "pkg_iLP_ldprodlangpkg")
                                        + File.separator + "metadata.xml",
                                context, preferences.getString("pkgId",
                                        "com.mediaagility.valleyoflanguages.mandarin"),
                                false);

                        if (preferences.getBoolean("to_check_inapp_for_global_package", false)) {
                            loadInAppPurchases();
                        }

                    } else {
                        deleteFile(dbPath);
                        deleteFile(voiceDir);
                        // extractDatabase runs in DatabaseLoadTask's background thread; a toast
                        // needs the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Only logged: no toast and no finish, so startup carries on with whatever was
                    // extracted.
                    System.out.println("exception at db extraction : " + e);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        } else {

            try {
                boolean result = extractAssetDatabase(
                        preferences.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".zip");

                if (result) {

                    AppConfig.parseMetadata(
                            preferences.getString("mainDBextractionPath", "")
                                    + preferences.getString("dbName", "pkg_iLP_ldprodlangpkg")
                                    + File.separator + "metadata.xml",
                            context, preferences.getString("pkgId",
                                    "com.mediaagility.valleyoflanguages.mandarin"),
                            false);
                    // to check a global package has purchased, then unlock
                    // all purchases

                    if (preferences.getBoolean("to_check_inapp_for_global_package", false)) {
                        loadInAppPurchases();
                    }

                } else {
                    deleteFile(dbPath);
                    deleteFile(voiceDir);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            } catch (Exception e) {

                System.out.println("exception at db extraction : " + e);
            }

        }

    }

    /**
     * Reads the language items from the package database and stores them as audio packages. It is
     * called from onResume and from extractDatabase on the background thread.
     */
    public void loadInAppPurchases() {
        ArrayList<LanguageItem> ldItems = LanguageDatabase.loadLanguagesFromPackage(appContext, "pkg_iLP_ldprodlangpkg");

        UserDataStore.getInstance(appContext).insertAudioPackages(ldItems);
    }

    // deletes the given file if it exists
    private boolean deleteFile(File file) {
        // The result of File.delete is not checked, so this returns true whenever no exception is
        // thrown.
        boolean deleted = false;
        try {
            if (file.exists()) {
                file.delete();
            }
            deleted = true;
        } catch (Exception e) {

            System.out.println("exception at db extraction : " + e);
        }
        return deleted;
    }

    /**
     * Copies the user database from assets when it is not yet in the main database path. On an
     * upgrade with the file already present, it runs UserDataStore.upgradeSchema instead. It
     * returns true unless an IOException occurs.
     */
    private boolean copyDbIfMissing(String dbName) {
        boolean result = false;
        try {
            File file = new File(preferences.getString("mainDBextractionPath", "") + dbName);
            if (!file.exists()) {
                copyStream(getResources().getAssets().open(dbName),
                        new FileOutputStream(preferences.getString("mainDBextractionPath", "") + dbName));
            } else {
                if (oldAppVersion < newAppVersion) {
                    if (file.exists()) {
                        UserDataStore.getInstance(this).upgradeSchema();
                    }
                }
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            // a copy cut short is not kept, so the next start copies it again
            new File(preferences.getString("mainDBextractionPath", "") + dbName).delete();
        }
        return result;
    }

    // method to copy assets from assets folder to new app root locatipn
    private boolean copyHtmlAsset(String path) {
        // FileOutputStream truncates an existing file, so each call overwrites the page under the
        // extraction path; a failure is logged and false returned.
        boolean result = false;
        try {
            copyStream(getResources().getAssets().open(path),
                    new FileOutputStream(preferences.getString("extractionPath", "") + path));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Both streams are closed on every path, and a
     * failed read or write is passed on to the caller.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.close();
            is.close();
        } catch (Exception e) {
            os.close();
            is.close();
            throw e;
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Stores the display width in dp, rounded. Android 3.2 (API 13) and later use Display.getSize;
     * older versions use getWidth. Example: 720 px at 320 dpi gives 720 / 2 = 360, and 360 is
     * stored.
     */
    private void saveScreenWidth() {
        WindowManager wm = getWindowManager();
        int width = 0;
        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            wm.getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        int screenWidth = Math.round(pixelsToDp(width, getApplicationContext()));
        prefsEditor = preferences.edit();
        prefsEditor.putInt("screenWidth", screenWidth);
        prefsEditor.commit();
    }

    /**
     * dp = px / (densityDpi / 160). The float division keeps fractional densities; for example 240
     * dpi gives a factor of 1.5, so 900 px is 600 dp.
     */
    private float pixelsToDp(float pixels, Context context) {
        float dp = pixels
                / (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
        return dp;
    }

    /**
     * Reads this package's versionCode. NameNotFoundException is rethrown unchecked, which stops
     * onCreate.
     */
    private int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Parses the price text. A positive value keeps the default locale's currency symbol, while a
     * value of zero or below, or empty text, stores 1.0 and "$". For example "2.5" stores 2.5 with
     * the locale's symbol. Only NumberFormatException is caught; text like "abc" then leaves the
     * stored values unchanged.
     */
    private void loadCurrencySettings() {
        try {


            if (currencyPriceText != null && !currencyPriceText.isEmpty()) {
                hasCurrencyPrice = true;
                currencyPrice = Float.parseFloat(currencyPriceText);
            } else {
                hasCurrencyPrice = false;
            }


            if (hasCurrencyPrice) {
                if (currencyPrice <= 0) {
                    currencyPrice = 1.0f;
                    currencySymbol = "$";
                } else {
                    currency = Currency.getInstance(Locale.getDefault());
                    currencySymbol = currency.getSymbol();
                }

                prefsEditor = preferences.edit();
                prefsEditor.putFloat("currencyPrice", currencyPrice);
                prefsEditor.putString("currencySymbol", currencySymbol);
                prefsEditor.commit();
            } else {
                currencyPrice = 1.0f;
                currencySymbol = "$";

                prefsEditor = preferences.edit();
                prefsEditor.putFloat("currencyPrice", currencyPrice);
                prefsEditor.putString("currencySymbol", currencySymbol);
                prefsEditor.commit();
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
    }


    /**
     * Downloads the UI messages for the base language's code when online, or when the stored
     * strings are empty. Otherwise it goes straight to the English-variant dialog. The response's
     * "messages" object must hold an array under the lowercase language code, and each element's
     * key and text become a one-entry map. The stored values are replaced, messagesDownloaded is
     * set, and "changeDefaultLanguageCalled" is cleared. A missing array shows a toast; a parse
     * error finishes the activity.
     */
    public void refreshLanguageMessages() {
        if ((AppConfig.isNetworkAvailable(appContext)) || (UserDataStore.getInstance(appContext).isStringValuesEmpty())) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ArrayList<HashMap<String, String>> messages_arrayList = new ArrayList<HashMap<String, String>>();

                    try {
                        httpFetcher = new HttpFetcher();

                        String responseStr = httpFetcher
                                .fetch("http://api.language-service.example/qna/get/language/?format=json&framework=ld&app_id=YOUR_APP_ID&lang_code=" + LanguageDatabase.getInstance(appContext).getLanguageCode(AppConfig.baseLanguageId));
                        if (responseStr != null && responseStr.length() > 0) {
                            JSONObject categoryResponseObj;
                            try {

                                categoryResponseObj = new JSONObject(responseStr);

                                JSONObject messageResponseobj = categoryResponseObj
                                        .getJSONObject("messages");

                                JSONArray messageResponseArray = messageResponseobj
                                        .optJSONArray(LanguageDatabase.getInstance(appContext).getLanguageCode(AppConfig.baseLanguageId).toLowerCase());

                                if (messageResponseArray != null) {

                                    int messageCount = messageResponseArray.length();
                                    for (int j = 0; j < messageCount; j++) {
                                        HashMap<String, String> messageMap = new HashMap<String, String>();
                                        JSONObject text_responseObj = messageResponseArray
                                                .getJSONObject(j);
                                        messageMap.put(text_responseObj.optString("key").toString(), text_responseObj.optString("text").toString());
                                        messages_arrayList.add(messageMap);


                                    }


                                    System.out.println("size of image_arrayList " + messages_arrayList.size());


                                    UserDataStore.getInstance(appContext).replaceStringValues(messages_arrayList);
                                    messagesDownloaded = true;

                                    prefsEditor = preferences.edit();
                                    prefsEditor.putBoolean("changeDefaultLanguageCalled", false);
                                    prefsEditor.commit();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashActivity.this, "Unable to download Language messages, please try again!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);


                    // When nothing was downloaded, no navigation starts from here; onResume also
                    // waits while "changeDefaultLanguageCalled" stays set.
                    if (messagesDownloaded) {

                        if (preferences.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
                            showEnglishLanguageDialog();
                        } else {

                            continueStartup();

                        }


                    }


                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // On cancellation startup continues, unless an English-variant choice is still
                    // owed.
                    if (!preferences.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
                        continueStartup();
                    }

                }


            }.execute();

        } else {
            showEnglishLanguageDialog();
        }
    }

    /**
     * Consulted by onCreate before queuing FCM registration; it returns true.
     */
    private boolean shouldRegisterFcm() {
        return true;
    }

    /**
     * Every exit through finish stores "isExit" as false with a synchronous commit before closing,
     * so a fresh launch's onResume does not close the splash straight away.
     */
    @Override
    public void finish() {
        SharedPreferences.Editor editor = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        System.out.println("Splash- App exit call");

        editor.putBoolean("isExit", false);
        editor.commit();
        super.finish();
    }

    /**
     * When neither the base nor the target language is plain "english", no dialog is shown. A
     * default of "english" is switched to American English, the base language is reapplied, the
     * flag is cleared and startup continues. Otherwise a dialog offers American or British
     * English, captioned from the stored strings. The choice becomes the base language when the
     * target is not "english", and the target language when it is.
     */
    public void showEnglishLanguageDialog() {
        if (!preferences.getString("base_language_name", "").equalsIgnoreCase("english")
                && !preferences.getString("target_language_name", "").equalsIgnoreCase("english")) {
            String defaultLanguageName = LanguageDatabase.getInstance(appContext).getLanguageName(preferences.getInt("default_language_id", 0));
            if (defaultLanguageName != null && defaultLanguageName.equalsIgnoreCase("english")) {
                setAmericanEnglishDefault();
            }
            LanguageSwitcher ls = new LanguageSwitcher(this);
            ls.begin(this);
            ls.setLanguage(LanguageDatabase.getInstance(this).getLanguageName(preferences.getInt("base_language_id", 0)));
            ls.end(this);
            prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
            continueStartup();
        } else {
            // With no stored labels, the layout's own texts stay in place.
            englishDialogLabels = UserDataStore.getInstance(getApplicationContext()).getStringValues(null);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_select_new_english_lang);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.alert);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.msg);
            TextView tvLanguage1 = (TextView) dialog.findViewById(R.id.tv_lang1);
            TextView tvLanguage2 = (TextView) dialog.findViewById(R.id.tv_lang2);
            final CheckBox cbAmericanEnglish = (CheckBox) dialog.findViewById(R.id.checkbox1);
            final CheckBox cbBritishEnglish = (CheckBox) dialog.findViewById(R.id.checkbox2);
            Button btnContinue = (Button) dialog.findViewById(R.id.continue_btn);
            availableEnglishLanguages = new ArrayList<>();
            availableEnglishLanguages = LanguageDatabase.loadActiveLanguages(this, "pkg_iLP_ldprodlangpkg", preferences.getString("base_language_name", ""));
            if (englishDialogLabels != null && englishDialogLabels.size() > 0) {
                tvMessage.setText(englishDialogLabels.get("lblupdateMsgEnglishLang"));
                tvTitle.setText(englishDialogLabels.get("lblupdateTitleEnglishLang"));
                btnContinue.setText(englishDialogLabels.get("lblContinueAlert"));
            }
            for (int i = 0; i < availableEnglishLanguages.size(); i++) {
                if (availableEnglishLanguages.get(i).getName().equalsIgnoreCase("American English")) {
                    tvLanguage1.setText(availableEnglishLanguages.get(i).getDisplayName());
                } else if (availableEnglishLanguages.get(i).getName().equalsIgnoreCase("British English")) {
                    tvLanguage2.setText(availableEnglishLanguages.get(i).getDisplayName());
                }
            }
            // the two check boxes behave as a single choice
            cbAmericanEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cbAmericanEnglish.isChecked()) {
                        cbAmericanEnglish.setChecked(true);
                        if (cbBritishEnglish.isChecked()) {
                            cbBritishEnglish.setChecked(false);
                        }
                    } else {
                        cbAmericanEnglish.setChecked(false);
                    }
                }
            });
            cbBritishEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cbBritishEnglish.isChecked()) {
                        cbBritishEnglish.setChecked(true);
                        if (cbAmericanEnglish.isChecked()) {
                            cbAmericanEnglish.setChecked(false);
                        }
                    } else {
                        cbBritishEnglish.setChecked(false);
                    }
                }
            });
            // The continue button replaces whichever role currently holds plain "english": the
            // target when it is "english", otherwise the base.
            if (!preferences.getString("target_language_name", "").equalsIgnoreCase("english")) {
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cbAmericanEnglish.isChecked()) {
                            setBaseLanguage(availableEnglishLanguages, "American English");
                        } else if (cbBritishEnglish.isChecked()) {
                            setBaseLanguage(availableEnglishLanguages, "British English");
                        } else {
                            // With neither box checked, pressing continue does nothing and the
                            // dialog stays open.
                            return;
                        }
                        isTargetLanguageReset = false;
                        prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                        dialog.dismiss();
                    }
                });
            } else {
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cbAmericanEnglish.isChecked()) {
                            setTargetLanguage(availableEnglishLanguages, "American English");
                        } else if (cbBritishEnglish.isChecked()) {
                            setTargetLanguage(availableEnglishLanguages, "British English");
                        } else {
                            return;
                        }
                        prefsEditor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                        isTargetLanguageReset = false;
                        dialog.dismiss();
                    }
                });
            }
            // Not cancelable, so the user has to pick a variant before startup can go on.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
