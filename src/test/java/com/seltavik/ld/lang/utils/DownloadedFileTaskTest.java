/*
 * Recreates an interrupted sound-pack install: a downloaded zip placed in the extraction directory
 * with preferences that mark it as downloaded but still extracting. The app is then restarted. The
 * next start must unpack the voice files, record Mandarin audio as installed, delete the zip and
 * clear the stored path.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFileTaskTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void aSoundPackDownloadedButNotInstalledIsInstalledByTheNextStart() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        SharedPreferences prefs = ShippedContent.prefs(home);
        // As AppConfig.downloadPackage leaves it when the app ends between download and install.
        File zip = new File(prefs.getString("mainDBextractionPath", "") + "mandarin.zip");
        // Copies the pack zip from the test stubs into place as the downloaded file.
        Files.copy(new File("stubs/server/data/packs/mandarin.zip").toPath(), zip.toPath());
        // Marks a pending install: the file's path, its package id, not a package, and extraction
        // still in progress.
        prefs.edit().putString("downloadedFilePath", zip.getPath()).putString("downloadedPackageId", "com.seltavik.language.pack.mandarin")
                .putBoolean("downloadedIsPackage", false).putBoolean("isExtracting", true).commit();
        // Ends the first app run so that the next startApp begins as a new start.
        AppFixture.forget();

        home = AppFixture.startApp();
        assertTrue(new File(prefs.getString("extractionPath", "") + "voice/2_101.wav").exists());
        assertTrue(UserDataStore.getInstance(home).isAudioInstalled("Mandarin"));
        assertFalse(zip.exists());
        // The path is reset to an empty string, not removed; a removed key would read as the null
        // default.
        assertEquals("", prefs.getString("downloadedFilePath", null));
    }
}
