/*
 * Hosts the staples screen with navigation, a toolbar and a banner, and keeps two counters in
 * preferences that onCreate increments on each visit. One counter paces an app-rating prompt: it
 * appears once the count reaches 3, unless dontShowAgain is set or today is before
 * day_to_stop_time, and the count then resets to 0. The other paces an interstitial on back: with
 * a network and ads not removed, a loaded ad is shown once the count reaches 2, and the listener
 * set in onCreate sends the user home when it closes. In every other case back goes home directly,
 * and both exits use the screen width stored in preferences to pick the home screen.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class StaplesActivity extends ActionBarWithNavigationActivity {
    private SharedPreferences prefs;
    private Map<String, String> analyticsParams;
    private InterstitialAd interstitialAd;
    /**
     * Mirrors for_staples_interstitial_counter as it stood after this visit's increment.
     * onBackPressed compares it with 2.
     */
    private int interstitialCounter = 0;
    private Intent nextIntent;
    private int appRaterCounter;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> labels;
    
    public StaplesActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        if (AppConfig.licenseStatus != 0) {
            if (AppConfig.isNetworkAvailable(this)) {
                // Without a network no ad is requested and interstitialAd stays null, so the back
                // key goes straight home.
                interstitialAd = loadInterstitial();
            }
            this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            labels = getLabels();
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            // Read, increment, commit, then read back. For example, a stored 1 becomes 2 both in
            // preferences and in the field.
            interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
            prefsEditor = prefs.edit();
            prefsEditor.putInt("for_staples_interstitial_counter", ++interstitialCounter);
            prefsEditor.commit();
            interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
            // The key begins with a space, and every read and write here uses that exact string.
            appRaterCounter = prefs.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
            prefsEditor = prefs.edit();
            prefsEditor.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", ++appRaterCounter);
            prefsEditor.apply();
            appRaterCounter = prefs.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
            Long today = AppConfig.getTodaysTime();
            Long stopTime = prefs.getLong("day_to_stop_time", 0);
            // day_to_stop_time defaults to 0, so with no stored stop day any date passes the
            // check.
            if (!prefs.getBoolean("dontShowAgain", false)) {
                if (today >= stopTime) {
                    if (appRaterCounter >= 3) {
                        // The counter is reset before the prompt is shown, so the next prompt
                        // needs three more visits.
                        prefsEditor.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
                        prefsEditor.putBoolean("show_appriater", true);
                        prefsEditor.apply();
                        AppConfig.showAppRater(StaplesActivity.this, 2);
                    }
                }
            }

            if (AppConfig.isNetworkAvailable(this)) {
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // A new ad is requested before leaving, so a later back press has one
                            // loading.
                            interstitialAd = loadInterstitial();
                            // Widths below 600 go to HomePhoneActivity and the rest to
                            // HomeTabActivity, with CLEAR_TOP and SINGLE_TOP so an existing home
                            // instance is reused.
                            if (prefs.getInt("screenWidth", 0) < 600) {
                                nextIntent = new Intent(StaplesActivity.this, HomePhoneActivity.class);
                                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            } else {
                                nextIntent = new Intent(StaplesActivity.this, HomeTabActivity.class);
                                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            startActivity(nextIntent);
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });
                }
            }

            // The layout is set only after the ad setup, and the navigation, banner and toolbar
            // come after it because they use views from this layout.
            setContentView(R.layout.activity_staples);

            searchEnabled = false;
            hideMenuItems = true;
            super.setupNavigation();

            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(labels.get("lblQuickListIcon"), true, toolbar);

        } else {
            AppConfig.showLicenseError(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The flags are applied again and navigation is rebuilt on every resume, not only in
        // onCreate.
        searchEnabled = false;
        hideMenuItems = true;
        super.setupNavigation();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Below 600 the back target is HomePhoneActivity; otherwise it is SingleTabActivity.
        if (prefs.getInt("screenWidth", 0) < 600) {
            nextIntent = new Intent(StaplesActivity.this, HomePhoneActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            nextIntent = new Intent(StaplesActivity.this, SingleTabActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (AppConfig.isNetworkAvailable(this)) {
            if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                // Once the count reaches 2, a loaded ad is shown. A count below 2 just goes home.
                if (interstitialCounter >= 2) {
                    try {
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                // After showing the ad the counter resets to 0, and the finish()
                                // after the try block still runs. The trip home then comes from
                                // onAdClosed.
                                interstitialAd.show();
                                prefsEditor.putInt("for_staples_interstitial_counter", 0);
                                prefsEditor.commit();
                            } else {
                                // When the ad is not loaded yet, another one is requested and the
                                // counter is raised again, so the next back press tries once more.
                                interstitialAd = loadInterstitial();
                                interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
                                prefsEditor.putInt("for_staples_interstitial_counter", ++interstitialCounter);
                                prefsEditor.commit();
                                startActivity(nextIntent);
                                finish();
                            }
                        } else {
                            startActivity(nextIntent);
                            finish();
                        }
                    } catch (Exception e) {
                        // A failure is only printed, and finish() after this block still closes
                        // the activity.
                        e.printStackTrace();
                    }
                } else {
                    // finish() follows once the if-else block ends.
                    startActivity(nextIntent);
                }
                finish();
            } else {
                startActivity(nextIntent);
                finish();
            }
        } else {
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        try{
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logContentSelect("Staples page" ,"Staples");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try{
            AnalyticsHelper.getInstance(this).logEventWithParams("Staples page",analyticsParams);
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onStop();
    }
}
