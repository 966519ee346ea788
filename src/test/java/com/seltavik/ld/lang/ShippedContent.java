/*
 * Gives tests the first-start content without running the splash. prepare() forgets earlier
 * databases and stores the two paths in the app's preferences. It then unzips the content package
 * into the files dir, copies userDB.db beside it and parses the package's metadata.
 * AppFixture.forget also calls forget(), so every test opens its databases afresh.
 * categoryIsActive reads the database held by LanguageDatabase.database, which must be open.
 */
package com.seltavik.ld.lang;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.seltavik.ld.lang.utils.ZipExtractor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Test fixture: prepares the shipped content as SplashActivity does on a first start, and forgets
 * the open databases between tests.
 */
public final class ShippedContent {

    public static final String PREFS = "com.seltavik.ld.lang.german.myPref";
    public static final String PACKAGE = "pkg_iLP_ldprodlangpkg";

    private ShippedContent() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Extracts the content zip, copies userDB.db and records the metadata, as the splash does. */
    public static void prepare(Context context) throws Exception {
        forget();
        // Both paths end with "/" because ZipExtractor and the concatenations below append names
        // directly.
        String extraction = context.getExternalFilesDir(null) + "/";
        String main = context.getFilesDir() + "/";
        prefs(context).edit().putString("extractionPath", extraction).putString("mainDBextractionPath", main).commit();
        // The zip goes into the files dir, not the extraction path, so its content lands in main +
        // PACKAGE + "/", where the metadata is read next.
        new ZipExtractor(context.getAssets().open(PACKAGE + ".zip"), main, PACKAGE + ".zip").extract();
        copy(context.getAssets().open("userDB.db"), new FileOutputStream(main + "userDB.db"));
        AppConfig.parseMetadata(main + PACKAGE + "/metadata.xml", context, PACKAGE, false);
    }

    /** Closes and forgets the singletons that hold a database of an earlier test. */
    public static void forget() throws Exception {
        // Both singletons are cleared, the instance field by reflection and the database field
        // directly, so neither holds a database from an earlier test.
        LanguageDatabase.release();
        Field instance = UserDataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserDataStore.database = null;
    }

    /** Whether the content database has the category of this id active. */
    public static boolean categoryIsActive(int id) {
        android.database.Cursor cursor = LanguageDatabase.database.rawQuery(
                "select is_active from category where cat_id = ?", new String[]{String.valueOf(id)});
        // The id must name an existing category row.
        cursor.moveToFirst();
        // is_active counts as active only when it is exactly 1.
        boolean active = cursor.getInt(0) == 1;
        cursor.close();
        return active;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        // Copies until read returns 0 or -1; both streams are closed afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
