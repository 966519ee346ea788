/*
 * Robolectric tests of the premium screen reached by tapping a locked language in the language
 * dialog adapter, covering a paid global purchase, a restored base-language conversion and a cold
 * open. Setup licenses the app and loads the active languages for the stored base language. It
 * builds a LanguageDialogAdapter labelled "Language List", clicks the Spanish row and keeps the
 * screen AppFixture.openNext returns. Tests then read the same prefs and the LanguageDatabase
 * tables to check what a purchase or restore wrote.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.adapter.LanguageDialogAdapter;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium screen as the language list opens it for a locked language. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    private PremiumActivity premium;
    private SharedPreferences prefs;

    @Before
    public void openForLockedLanguage() {
        InAppBillingService.reset();
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        prefs = ShippedContent.prefs(home);
        // The list is loaded for the stored base language name, read as null when none is stored.
        ArrayList<LanguageItem> languages = LanguageDatabase.loadActiveLanguages(home, ShippedContent.PACKAGE,
                prefs.getString("base_language_name", null));
        LanguageDialogAdapter adapter = new LanguageDialogAdapter(languages, home, "Language List");
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getName().equals("Spanish")) {
                // Each matching row is built on a throwaway ListView parent and clicked directly;
                // that click is what opens the premium screen.
                adapter.getView(i, null, new ListView(home)).performClick();
            }
        }
        premium = AppFixture.openNext();
    }

    @After
    public void forget() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void showsOffersForTheLockedLanguageAndPaidGlobalPremiumUnlocksEveryLanguage() {
        // The adapter's label travels as the fromPage extra, and the tapped language is stored as
        // the target before the screen opens.
        assertEquals("Language List", premium.getIntent().getStringExtra("fromPage"));
        assertEquals("Spanish", prefs.getString("target_language_name", null));
        assertTrue(AppFixture.visibleTexts(premium.getWindow().getDecorView())
                .containsAll(Arrays.asList("Unlock a Language", "$0.99", "All Words", "$1.99", "Full App", "$2.49")));
        // Registered before the click, so the global buy is treated as paid.
        InAppBillingService.payForNextPurchase("com.seltavik.ld.lang.global_premium");

        premium.findViewById(R.id.global_buy).performClick();
        AppFixture.settle();

        // A fresh unlocker is begun on the premium context before isUnlocked is queried; every
        // name from getAllLanguageNames must come back unlocked, with the name as the failure
        // message.
        GlobalPackageUnlocker unlocked = new GlobalPackageUnlocker(premium);
        unlocked.begin(premium);
        for (String language : LanguageDatabase.getInstance(premium).getAllLanguageNames()) {
            assertTrue(language, unlocked.isUnlocked(language));
        }
        assertTrue(prefs.getBoolean("to_check_inapp_for_global_package", false));
        // A global purchase also sets premium and the remove-ads flag, both checked in one
        // assertion.
        assertTrue(prefs.getBoolean("isPremium", false) && prefs.getBoolean("to_check_remove_ads_inapp", false));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreOfConvertBaseLanguageMakesEnglishTheTargetAndMandarinTheBase() {
        // Owned beforehand, so the single target buy shows the restore dialog instead of charging.
        InAppBillingService.addPurchase("com.seltavik.ld.lang.convert_base_language");

        premium.findViewById(R.id.single_target_buy).performClick();
        AppFixture.settle();
        AlertDialog restore = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.settle();

        // After the restore English is the active target (fm_active = 1) and Mandarin the default
        // base (is_default = 1).
        assertEquals("English", languageWhere("fm_active = 1"));
        assertEquals("Mandarin", languageWhere("is_default = 1"));
        assertTrue(prefs.getBoolean("isTargetPurchased", false));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void openedInAProcessTheSplashDidNotStartItHandsBackToTheSplash() throws Exception {
        // Forgetting the app state first gives a process the splash never ran in; the premium
        // screen must then finish and start the splash.
        AppFixture.forget();

        // This intent carries no extras, unlike the one the adapter sends.
        PremiumActivity fresh = AppFixture.open(new Intent(premium, PremiumActivity.class));

        assertTrue(fresh.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns key_type_name of the first ctrl_language row matching condition. The condition is
     * concatenated into the SQL, so it is only for literals written in this file, and a query with
     * no match leaves the cursor with no row to read.
     */
    private static String languageWhere(String condition) {
        Cursor cursor = LanguageDatabase.database.rawQuery("select key_type_name from ctrl_language where " + condition, null);
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }
}
