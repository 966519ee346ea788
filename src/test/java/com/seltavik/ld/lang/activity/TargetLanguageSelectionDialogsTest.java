/*
 * Checks the target-language grid: which languages it shows as usable, and what a tap on a locked
 * or an unlocked tile does. Spanish is marked as bought through GlobalPackageUnlocker before the
 * screen opens, so the grid shows Mandarin and Spanish as usable and both English variants as
 * locked. A locked tile leads to PremiumActivity, passes fromPage on, and leaves the target
 * unchanged. A tap on Spanish makes it the target once the app restarts.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetLanguageSelectionDialogsTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void theGridMarksTheUsableLanguagesAndATapMakesOneTheTarget() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // The test's own call: Spanish was bought.
        GlobalPackageUnlocker unlocker = new GlobalPackageUnlocker(home);
        // addPackage records the purchase and end(home) completes it; both run before the dialog
        // opens, so its first grid already shows Spanish as usable.
        unlocker.addPackage("Spanish");
        unlocker.end(home);
        TargetLanguageSelectionDialogs dialog = AppFixture.open(
                new Intent(home, TargetLanguageSelectionDialogs.class).putExtra("fromPage", "Upgrade"));

        RecyclerView grid = dialog.findViewById(R.id.Base_list1);
        List<String> tiles = SwitchLingoTest.tiles(grid);
        // Usable languages come first, followed by the locked ones.
        assertEquals("[Mandarin, Spanish, American English (locked), British English (locked)]", tiles.toString());

        // A locked language goes to the upgrade, and the choice stays as it was.
        grid.getChildAt(tiles.indexOf("British English (locked)")).performClick();
        Intent upgrade = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("Upgrade", upgrade.getStringExtra("fromPage"));
        // The dialog finishes itself after starting the upgrade.
        assertTrue(dialog.isFinishing());

        // Reopened without fromPage: the stored target is still Mandarin and the grid is
        // unchanged.
        dialog = AppFixture.open(new Intent(home, TargetLanguageSelectionDialogs.class));
        grid = dialog.findViewById(R.id.Base_list1);
        assertEquals("Mandarin", ShippedContent.prefs(home).getString("target_language_name", ""));
        assertEquals(tiles, SwitchLingoTest.tiles(grid));
        grid.getChildAt(SwitchLingoTest.tiles(grid).indexOf("Spanish")).performClick();
        // The tap starts an activity, and starting it as the app would loads the new target into
        // AppConfig.
        AppFixture.startApp(shadowOf(dialog).getNextStartedActivity());
        assertEquals("Spanish", AppConfig.targetLanguageName);
    }
}
