/*
 * Drives the app from a licensed start into SwitchLingo, opens the target-language picker and taps
 * the Spanish row, then takes the screen that tap opens as the upgrade dialog. The preferences
 * handle is fetched up front so the assertions read what the tap stored: the select-target flag
 * and language id 3. The test also checks that SwitchLingo is finishing and that the upgrade
 * screen shows a "No Ads" text.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SwitchLingo;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SwitchLingo's language list sends a locked language to the upgrade screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageListAdapterUpgradeTest {

    @After
    public void forget() throws Exception {
        // Clears AppFixture's shared state so the next test starts from a fresh app.
        AppFixture.forget();
    }

    @Test
    public void lockedLanguageOpensUpgradeScreenWithTheChoiceStaged() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        SharedPreferences prefs = ShippedContent.prefs(home);
        SwitchLingo switchLingo = AppFixture.open(new Intent(home, SwitchLingo.class));
        switchLingo.findViewById(R.id.change_target_lang).performClick();
        RecyclerView languages = (RecyclerView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.Base_list1);
        // A RecyclerView creates its row views only during layout, so without measure and layout
        // getChildCount is 0 and the loop taps nothing.
        languages.measure(1000, 2000);
        languages.layout(0, 0, 1000, 2000);
        // Taps every laid-out row whose visible text contains "Spanish". If no row matches, no
        // click happens, and openNext has no upgrade screen to return.
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (AppFixture.visibleTexts(languages.getChildAt(i)).contains("Spanish")) {
                languages.getChildAt(i).findViewById(R.id.rl_list_items).performClick();
            }
        }

        NewUpgradeDialog upgrade = AppFixture.openNext();

        assertTrue(prefs.getBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false));
        // The tap stores the chosen row's language id, 3 for the Spanish row, even though the
        // language is locked.
        assertEquals(3, prefs.getInt("target_language_id", 0));
        assertTrue(switchLingo.isFinishing());
        assertTrue(AppFixture.visibleTexts(upgrade.getWindow().getDecorView()).contains("No Ads"));
    }
}
