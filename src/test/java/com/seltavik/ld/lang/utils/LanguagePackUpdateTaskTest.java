/*
 * Exercises the language pack update path against the fixture's server in four cases: the periodic
 * check at start-up, a direct start of the download service, a mismatched language code, and a
 * download that failed and is retried. Each test reads the server's cumulative download log and
 * counts only entries added after it began. Outcomes are checked through the extracted voice files
 * and preferences. tearDown forgets the shared AppFixture so one test's app state does not carry
 * into the next.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.common.LanguageRegistry;
import com.seltavik.ld.lang.model.LanguageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackUpdateTaskTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void thirtyDaysAfterTheLastCheckTheHomeInstallsTheBaseAndTargetSounds() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        SharedPreferences prefs = ShippedContent.prefs(home);
        // Backdates the last audio version check by 31 days (31 × 86,400,000 ms), one day past the
        // thirty in the test name, so the next start is due to check; commit writes it before the
        // fixture is dropped.
        prefs.edit().putLong("sp_date_last_lauch_audio_version", System.currentTimeMillis() - 31 * 86400000L).commit();
        // Forgetting the fixture makes the following startApp a fresh launch that reads the
        // backdated date.
        AppFixture.forget();

        home = AppFixture.startApp();
        String voice = prefs.getString("extractionPath", "") + "voice/";
        assertTrue(new File(voice + "4_101.wav").exists());
        assertTrue(new File(voice + "2_101.wav").exists());
        assertTrue(prefs.getBoolean("image_package_downloaded", false));
        // each language whose sounds were checked has one audio package row
        android.database.Cursor cursor = UserDataStore.database.rawQuery("select lower(replace(name, ' ', '')), count(*)"
                + " from installed_audio_package group by 1", null);
        StringBuilder rows = new StringBuilder();
        boolean once = true;
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append('=').append(cursor.getInt(1)).append(' ');
            // once stays true only while every group seen has exactly one row.
            once &= cursor.getInt(1) == 1;
        }
        cursor.close();
        assertTrue(rows.toString(), once && rows.toString().contains("mandarin=1"));
    }

    @Test
    public void theDownloadServiceInstallsTheNamedLanguagesSounds() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        List<String> downloads = AppFixture.server().downloads();
        int before = downloads.size();
        // Starts the service the way the system would, naming the language in productId;
        // isPackageOrAudio is false, the combination this test expects to install sounds.
        Robolectric.buildService(DownloadPackageService.class, new Intent(home, DownloadPackageService.class)
                .putExtra("productId", "Spanish").putExtra("isPackageOrAudio", false)).create().startCommand(0, 1);
        AppFixture.settle();
        assertEquals("com.seltavik.language.pack.spanish", downloads.get(before));
        assertTrue(new File(ShippedContent.prefs(home).getString("extractionPath", "") + "voice/3_101.wav").exists());
    }

    @Test
    public void aTokenNotMadeForTheLanguagesCodeFetchesNothing() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        List<String> downloads = AppFixture.server().downloads();
        int before = downloads.size();
        // The server makes Spanish's token for "es"; the app's metadata says another code.
        LanguageRegistry.languages.put("spanish", new LanguageInfo("ld-pack-spanish", "fr"));
        new LanguagePackUpdateTask(home, "Spanish", false).execute();
        AppFixture.settle();
        // An unchanged download count shows no pack was requested, and the absent 3_101.wav shows
        // nothing was extracted.
        assertEquals(before, downloads.size());
        assertFalse(new File(ShippedContent.prefs(home).getString("extractionPath", "") + "voice/3_101.wav").exists());
    }

    @Test
    public void anUpdateThatCouldNotBeDownloadedIsFetchedAtTheNextCheck() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        List<String> downloads = AppFixture.server().downloads();
        int before = downloads.size();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first attempt fetches nothing; the original NetworkInfo is
        // kept so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new LanguagePackUpdateTask(home, "Spanish", false).execute();
        AppFixture.settle();
        assertEquals(before, downloads.size());

        // With the network restored, a fresh task for the same language fetches the pack exactly
        // once, so the failed attempt must not have been recorded as done.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new LanguagePackUpdateTask(home, "Spanish", false).execute();
        AppFixture.settle();
        assertEquals(before + 1, downloads.size());
        assertEquals("com.seltavik.language.pack.spanish", downloads.get(before));
        assertTrue(new File(ShippedContent.prefs(home).getString("extractionPath", "") + "voice/3_101.wav").exists());
    }
}
