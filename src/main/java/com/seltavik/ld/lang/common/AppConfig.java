/*
 * Collects static state and helpers used across screens: the language and licence fields that
 * other classes set, helpers for toasts and dialogs, and the code that downloads, extracts and
 * records content packages. Persistent state lives in one SharedPreferences file, whose flags
 * carry work across restarts. downloadPackage stores the zip's path and sets isExtracting before
 * installPackage runs, and installPackage clears both only after extraction succeeds. An
 * interrupted install therefore leaves them set for the next start and makes isExtractionComplete
 * return false. parseMetadata turns a package's metadata.xml into UserDataStore rows,
 * LanguageRegistry entries and preferences.
 */
package com.seltavik.ld.lang.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.AppPackage;
import com.seltavik.ld.lang.model.LanguageInfo;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.seltavik.ld.lang.utils.ZipExtractor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared state and helpers: the start and licence gates, the current base and target
 * language, messages, and the content package (metadata, download, pack keys).
 */
public class AppConfig {

    /**
     * Every pref here uses this file name, which matches the literal that the adapters pass to
     * getSharedPreferences.
     */
    private static final String PREFS = "com.seltavik.ld.lang.german.myPref";

    /**
     * 1 once SplashActivity has started the app in this process, 0 before.
     */
    public static int appState;
    /**
     * 1 when the app was installed by the Play Store, 0 otherwise; set by verifyLicense.
     */
    public static int licenseStatus;
    /**
     * The installer package name that SplashActivity reads.
     */
    public static String installerPackageName;

    public static int baseLanguageId;
    /**
     * The base language's name in lower case, which is also its column in the content tables.
     */
    public static String baseLanguageName;
    public static boolean baseNeedsTtf;
    public static int targetLanguageId;
    public static String targetLanguageName;
    public static boolean targetNeedsTtf;
    /**
     * The English variant last chosen on the splash.
     */
    public static String selectedLanguageName;

    /**
     * The start check. SplashActivity sets appState to 1 before it; a screen opened in a process
     * that SplashActivity did not start finds 0.
     */
    public static void checkAppState() {
    }

    /**
     * Starts the app again through SplashActivity.
     */
    public static void restartApp(Activity activity) {
        // The class is named by string, so this name must match SplashActivity's fully qualified
        // class name.
        Intent intent = new Intent();
        intent.setClassName(activity, "com.seltavik.ld.lang.activity.SplashActivity");
        // CLEAR_TOP removes activities above an existing SplashActivity; the calling activity is
        // not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Licensed means installed by the Play Store.
     */
    public static void verifyLicense() {
        // The constant is compared first, so a null installerPackageName gives 0.
        // installerPackageName must be set before this runs.
        licenseStatus = "com.android.vending".equals(installerPackageName) ? 1 : 0;
    }

    /**
     * Tells the user that this copy is not licensed and has the app exit: the screen calling it
     * finishes, and the splash below it closes when it resumes (pref isExit), as for an exit.
     */
    public static void showLicenseError(Activity activity) {
        Toast.makeText(activity.getApplicationContext(),
                "This copy of Speak Mandarin is not licensed. Please install it from Google Play.",
                Toast.LENGTH_LONG).show();
        // commit writes synchronously, so isExit is stored before the calling screen finishes and
        // the splash resumes.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isExit", true).commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static Long getTodaysTime() {
        // Milliseconds since the epoch, boxed as a Long.
        return System.currentTimeMillis();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Shows the message in a dialog with an OK button. Background callers are served on the main
     * thread.
     */
    public static void showAlert(final String message, final Context context) {
        // Posting to the main looper lets background threads call this; the context must be able
        // to show a window, such as an Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void showAudioUnavailable(Context context, String languageName) {
        showAlert("The sound for " + capitalizeWords(languageName) + " is not installed yet.", context);
    }

    /**
     * Asks for a rating. "Later" asks again after the given number of days.
     */
    public static void showAppRater(final Activity activity, final int days) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setMessage("If you enjoy Speak Mandarin, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rate now and No, thanks both set dontShowAgain; Later sets only the next
                        // time to ask.
                        prefs.edit().putBoolean("dontShowAgain", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores now plus days times 86400000 ms; the L suffix keeps the product
                        // in long arithmetic. Example: days 3 adds 259200000.
                        prefs.edit().putLong("day_to_stop_time", getTodaysTime() + days * 86400000L).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontShowAgain", true).apply();
                    }
                })
                .show();
    }

    /**
     * A stored name for display: each word capitalized, so "AMERICAN ENGLISH" and
     * "american english" both give "American English".
     */
    public static String capitalizeWords(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        // True at the start and after each whitespace character, so the next character is
        // upper-cased and every other one lower-cased.
        boolean wordStart = true;
        for (char c : name.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Example: "aMERICAN  eng" gives "American  Eng"; runs of whitespace are kept as they
            // are.
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min. Example: min 2 and max 5 give 2 to 5. max
        // below min makes the bound non-positive, and nextInt throws.
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * The small icon of the app's notifications: the outline logo from Lollipop on.
     */
    public static int getNotificationIcon() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.android_l_logo : R.mipmap.ic_launcher;
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * False while a package is being extracted, or when an extraction was cut off.
     */
    public static boolean isExtractionComplete(Context context) {
        // The flag defaults to false, so when it has never been written, extraction counts as
        // complete.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("isExtracting", false);
    }

    /**
     * The pack key protocol shared with the content server: the client key of a value is the
     * lower-case hex HMAC-SHA256 of the value (UTF-8), keyed with the secret.
     */
    public static String buildClientKey(String value, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // String.valueOf turns a null value into the text "null" before hashing.
            for (byte b : mac.doFinal(String.valueOf(value).getBytes("UTF-8"))) {
                // Each byte gives two lower-case hex digits, so the 32-byte SHA-256 result always
                // yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures, such as a missing HmacSHA256 provider, become an unchecked
            // exception for the caller.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A server token is the URL-safe Base64 of "<download key>~~<client key of the language code>".
     */
    public static String decrypt(String token) throws Exception {
        // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'; the decoded bytes are
        // read as UTF-8.
        return new String(Base64.decode(token, Base64.URL_SAFE), "UTF-8");
    }

    /**
     * Downloads a zip and installs it (installPackage). While the zip waits on disk, pref
     * downloadedFilePath names it, with downloadedPackageId and downloadedIsPackage, so that the
     * next start can finish an install that was cut off (DownloadedFileTask).
     */
    public static void downloadPackage(Context context, String url, String name, String packageId, boolean isPackage,
                                       boolean forceUpdate, String label) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Written as <name>.zip under mainDBextractionPath; FileOutputStream truncates any earlier
        // file with that name.
        File zipFile = new File(prefs.getString("mainDBextractionPath", "") + name + ".zip");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // copy closes both streams. An HTTP error makes getInputStream throw before any pref
            // is written.
            copy(connection.getInputStream(), new FileOutputStream(zipFile));
        } finally {
            connection.disconnect();
        }
        // These prefs are written only after the whole zip is on disk, and commit stores them
        // before extraction begins.
        prefs.edit().putString("downloadedFilePath", zipFile.getPath()).putString("downloadedPackageId", packageId)
                .putBoolean("downloadedIsPackage", isPackage).putBoolean("isExtracting", true).commit();
        installPackage(context, zipFile, name, packageId, isPackage, forceUpdate);
    }

    /**
     * Installs a downloaded zip and deletes it. A content package (isPackage) is unzipped into
     * <mainDBextractionPath><name>/ and its metadata.xml recorded; a sound pack is unzipped into
     * <extractionPath>voice/ and its audio package marked installed. forceUpdate removes the old
     * package folder first.
     */
    public static void installPackage(Context context, File zipFile, String name, String packageId, boolean isPackage,
                                      boolean forceUpdate) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String root = prefs.getString("mainDBextractionPath", "");
        if (isPackage) {
            File folder = new File(root + name);
            if (forceUpdate) {
                // Removing the old folder first keeps files that the new version dropped from
                // surviving the update.
                delete(folder);
            }
            // The archive is extracted into root, and metadata is then looked for under
            // root/<name>/, so the package's files are expected in a folder named after it.
            new ZipExtractor(new FileInputStream(zipFile), root, name + ".zip").extract();
            File metadata = new File(folder, "metadata.xml");
            // Without metadata.xml the files stay extracted, but nothing is recorded in
            // all_package.
            if (metadata.exists()) {
                parseMetadata(metadata.getPath(), context, packageId, true);
            }
        } else {
            new ZipExtractor(new FileInputStream(zipFile), prefs.getString("extractionPath", ""), "voice.zip").extract();
            UserDataStore.getInstance(context).markAudioInstalledByName(name);
        }
        // Reached only when extraction did not throw; after an exception the zip and the prefs
        // stay set for the recovery on the next start.
        zipFile.delete();
        prefs.edit().putString("downloadedFilePath", "").putBoolean("isExtracting", false).commit();
    }

    /**
     * Copies the stream to the end and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            // Closing in finally means a read or write failure still closes the streams.
            in.close();
            out.close();
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and deletes the file itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Records a package's metadata.xml: the package and the packs it offers
     * in all_package, its languages in LanguageRegistry. For the bundled content (purchased false)
     * it also stores pkgId, pkgName, dbName and wordOfTheDayCategoryName, reopens the content
     * database and has the start load its default base language. Only a bought package may
     * unlock every language (global="true").
     */
    public static void parseMetadata(String xmlPath, Context context, String pkgId, boolean purchased) {
        // All pref changes go into this one editor, committed at the end, so values put before a
        // parse error are still saved.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        UserDataStore store = UserDataStore.getInstance(context);
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream in = new FileInputStream(xmlPath);
            parser.setInput(in, "UTF-8");
            // Only start tags are handled, and each tag's attributes are read while the parser is
            // positioned on it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("language")) {
                    LanguageRegistry.register(parser.getAttributeValue(null, "name"),
                            new LanguageInfo(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "code")));
                } else if (tag.equals("package") || tag.equals("pack")) {
                    // A package tag describes the package itself, while a pack tag describes an
                    // extra it offers. Only the package gets installed status and, for bundled
                    // content, the prefs.
                    boolean own = tag.equals("package");
                    String id = parser.getAttributeValue(null, "id");
                    // A package tag without an id attribute takes the id the caller passed.
                    if (own && id == null) {
                        id = pkgId;
                    }
                    String version = parser.getAttributeValue(null, "version");
                    store.savePackage(new AppPackage(id, parser.getAttributeValue(null, "type"),
                            parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "description"),
                            parser.getAttributeValue(null, "icon"), version, own));
                    if (own) {
                        store.markPackageInstalled(id, version, true);
                        // An unbought package never sets this flag, even when it carries
                        // global="true".
                        if (purchased && "true".equals(parser.getAttributeValue(null, "global"))) {
                            editor.putBoolean("to_check_inapp_for_global_package", true);
                        }
                        if (!purchased) {
                            editor.putString("pkgId", id);
                            editor.putString("pkgName", parser.getAttributeValue(null, "name"));
                            editor.putString("dbName", parser.getAttributeValue(null, "db"));
                            editor.putString("wordOfTheDayCategoryName", parser.getAttributeValue(null, "wod_category"));
                        }
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the bundled-content path still sets the base-language
        // flag and releases the database.
        if (!purchased) {
            editor.putBoolean("calling for base language", true);
            LanguageDatabase.release();
        }
        editor.commit();
    }
}
