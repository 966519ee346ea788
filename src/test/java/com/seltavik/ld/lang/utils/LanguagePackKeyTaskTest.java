/*
 * Checks under Robolectric that raising the installed app's version code makes the next app start
 * fetch the base and target language packs it lacks. The test then expects their sound files to be
 * extracted and the pack version recorded. A later version bump must fetch nothing once the
 * installed packs match the server. The shared AppFixture keeps app state between starts, so
 * tearDown forgets it after each test.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.LanguagePackDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackKeyTaskTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /**
     * Simulates an app update: it drops the fixture's cached app state, then sets the package's
     * long version code, so the next startApp runs as a newer version than the last launch.
     */
    private static void update(Activity app, int versionCode) throws Exception {
        AppFixture.forget();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(versionCode);
    }

    @Test
    public void afterAnUpdateTheStartFindsTheNewerPacksAndTheHomeInstallsThem() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        String voice = ShippedContent.prefs(home).getString("extractionPath", "") + "voice/";
        assertFalse(new File(voice + "4_610.wav").exists());
        List<String> downloads = AppFixture.server().downloads();
        // The server's download log is cumulative across starts, so only entries after this index
        // belong to the update below.
        int before = downloads.size();

        update(home, 2);
        home = AppFixture.startApp();
        // The base (American English) and the target (Mandarin) had no pack yet.
        List<String> fetched = new ArrayList<String>(downloads.subList(before, downloads.size()));
        assertEquals("[com.seltavik.language.pack.americanenglish, com.seltavik.language.pack.mandarin]", fetched.toString());
        assertTrue(new File(voice + "2_101.wav").exists());
        assertTrue(new File(voice + "4_610.wav").exists());
        assertEquals("1.0", new LanguagePackDb(home).getVersion("mandarin"));
        assertTrue(UserDataStore.getInstance(home).isAudioInstalled("Mandarin"));

        // The next update finds both at the server's version: nothing is fetched again.
        update(home, 3);
        AppFixture.startApp();
        // before + 2 counts the two packs fetched at version 2; any refetch at version 3 would
        // raise it.
        assertEquals(before + 2, downloads.size());
    }
}
