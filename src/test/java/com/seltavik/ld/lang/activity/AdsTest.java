/*
 * Checks banners and interstitial counters. Each test starts the app as a licensed user through
 * AppFixture.startApp, then opens screens on top of the home screen. It then checks the counters
 * the app keeps in its shared preferences and the next Intent a screen started. @After calls
 * AppFixture.forget so static state and databases do not leak into the next test.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners and interstitials through the ads stand-in, at the counts each screen uses. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity home;
    private SharedPreferences prefs;

    @Before
    public void start() {
        AppFixture.licensed();
        home = AppFixture.startApp();
        prefs = ShippedContent.prefs(home);
    }

    @After
    public void forget() throws Exception {
        AppFixture.forget();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Every screen gets the same extras: selCategory 1 and selGame 3.
        return AppFixture.open(new Intent(home, screen).putExtra("selCategory", 1).putExtra("selGame", 3));
    }

    private String started(Activity screen) {
        // Takes one Intent from the screen's queue of started activities and returns its class
        // name, or null when none was started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bannerOnHomeHiddenOnceAdsAreRemoved() {
        assertTrue(((ViewGroup) home.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        // The flag is set and home is reopened with CLEAR_TOP, which through launch() closes the
        // old home and builds a new one, so the banner layout is decided again with the flag set.
        prefs.edit().putBoolean("to_check_remove_ads_inapp", true).commit();
        Activity again = AppFixture.open(new Intent(home, HomePhoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        assertEquals(View.GONE, again.findViewById(R.id.adViewLayout).getVisibility());
    }

    @Test
    public void gameLevelShowsInterstitialOnTheThirdVisitsStart() {
        // After two visits and one start, the counter reads 2 and the game opens at once; on the
        // third start the counter is back at 0 and the game Intent appears only after settle() has
        // run the looper.
        open(GameLevelActivity.class);
        GameLevelActivity second = open(GameLevelActivity.class);
        second.findViewById(R.id.btn_start).performClick();
        assertEquals(2, prefs.getInt("for_quiz_interstitial_counter", 0));
        assertEquals(GuessTheWordActivity.class.getName(), started(second));

        GameLevelActivity third = open(GameLevelActivity.class);
        third.findViewById(R.id.btn_start).performClick();
        assertEquals(0, prefs.getInt("for_quiz_interstitial_counter", 0));
        assertEquals(null, started(third));
        AppFixture.settle();
        assertEquals(GuessTheWordActivity.class.getName(), started(third));
    }

    @Test
    public void staplesShowInterstitialOnLeavingTheSecondVisit() {
        // Leaving the first Staples visit counts 1; leaving the second resets the counter to 0.
        open(StaplesActivity.class).onBackPressed();
        assertEquals(1, prefs.getInt("for_staples_interstitial_counter", 0));

        StaplesActivity second = open(StaplesActivity.class);
        second.onBackPressed();
        assertEquals(0, prefs.getInt("for_staples_interstitial_counter", 0));
    }

    @Test
    public void premiumScreensShareTheirCounterAndShowInterstitialOnLeavingTheSecondVisit() {
        // NewUpgradeDialog and PremiumActivity count in the same for_inapp_interstitial_counter:
        // back on the first brings it to 1, back on the second to 0.
        open(NewUpgradeDialog.class).onBackPressed();
        assertEquals(1, prefs.getInt("for_inapp_interstitial_counter", 0));

        PremiumActivity premium = open(PremiumActivity.class);
        premium.onBackPressed();
        assertEquals(0, prefs.getInt("for_inapp_interstitial_counter", 0));
        // After the looper and pool settle, PremiumActivity has finished.
        AppFixture.settle();
        assertTrue(premium.isFinishing());

        // With ads removed, the counter reads 2 after two visits, the second one left with back,
        // and is not reset.
        prefs.edit().putBoolean("to_check_remove_ads_inapp", true).commit();
        open(NewUpgradeDialog.class);
        open(NewUpgradeDialog.class).onBackPressed();
        assertEquals(2, prefs.getInt("for_inapp_interstitial_counter", 0));
    }
}
