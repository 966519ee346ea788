package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

/**
 * Base of the app's AppCompat screens: the UI labels stored from the server, the toolbar, the
 * banner and interstitial ads, and text helpers that use the language's font from the assets.
 * Dialog screens also create it with new to use its instance helpers (showMessage, set*Text);
 * those helpers use only the Context they are given.
 */
public class ActionBarHomeActivity extends BaseActivity {

    private static final String PREFS = "com.seltavik.ld.lang.german.myPref";

    /**
     * The screen created last; getLabels reads the store through it.
     */
    public static Context activityContext;
    public static boolean isAppActive = false;
    public static boolean favouriteSyncDone = false;
    public static boolean showUpgradeDialog = false;
    public static boolean languageChanged = false;
    public static boolean isTargetLanguageChanging = false;
    public static boolean targetLanguageChanged = false;
    public static boolean targetLanguageSelectionPending = false;
    public static Dialog popupDialog;

    protected HashMap<String, String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    /**
     * The UI labels of the base language, key to text, as SplashActivity and LanguageSetupHelper
     * stored them in UserDataStore's string_values.
     */
    public static HashMap<String, String> getLabels() {
        return UserDataStore.getInstance(activityContext).getStringValues(null);
    }

    /**
     * Makes the toolbar the action bar, with the title and, when showBack is true, the up arrow
     * that goes back.
     */
    public void setupToolbar(String title, boolean showBack, Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a banner into the adViewId slot of the layoutId container, unless the user bought the
     * removal of ads. The revMobId slot is for a second ad network, which the app does not use.
     */
    public void loadBannerAd(Activity activity, int layoutId, int adViewId, int revMobId) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        View layout = activity.findViewById(layoutId);
        ViewGroup slot = (ViewGroup) activity.findViewById(adViewId);
        if (layout == null || slot == null) {
            return;
        }
        if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
            layout.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.adUnitBannerId));
        slot.removeAllViews();
        slot.addView(adView);
        adView.loadAd(buildAdRequest(prefs));
    }

    /**
     * A new interstitial, already loading; the caller sets its listener and shows it.
     */
    public InterstitialAd loadInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));
        interstitialAd.loadAd(buildAdRequest(getSharedPreferences(PREFS, Context.MODE_PRIVATE)));
        return interstitialAd;
    }

    /**
     * Asks for non-personalized ads when the user chose so in the consent dialog.
     */
    private static AdRequest buildAdRequest(SharedPreferences prefs) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (prefs.getBoolean("is_ad_non_personalized", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Text in the base language (the UI labels too), in its font where it needs one.
     */
    public void setBaseText(Context context, TextView view, String text) {
        setText(context, view, text, AppConfig.baseNeedsTtf ? AppConfig.baseLanguageId : 0);
    }

    /**
     * Text in the target language, in its font where it needs one.
     */
    public void setTargetText(Context context, TextView view, String text) {
        setText(context, view, text, AppConfig.targetNeedsTtf ? AppConfig.targetLanguageId : 0);
    }

    /**
     * Text in the Oriya script (language 37).
     */
    public void setScriptFontText(Context context, TextView view, String text) {
        setText(context, view, text, 37);
    }

    /**
     * Text in the Punjabi script (language 45).
     */
    public void setSpecialFontText(Context context, TextView view, String text) {
        setText(context, view, text, 45);
    }

    /**
     * Languages 45 and 37 take the fonts named by R.string.TTF_Punjabi and TTF_Oriya; any other
     * id keeps the view's font.
     */
    private static void setText(Context context, TextView view, String text, int languageId) {
        if (languageId == 45) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi)));
        } else if (languageId == 37) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya)));
        }
        view.setText(text);
    }
}
