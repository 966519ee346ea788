/*
 * Hosts the word-matching game screen. After the shared app-state check, it uses the selCategory
 * intent extra to choose between a challenge fragment and a plain game fragment. It then titles
 * the toolbar from localized labels and shows a banner ad. Analytics logs an event in onStart and
 * tracks the screen in onStop, and pressing back asks for confirmation before leaving.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.WordMatchChallengeFragment;
import com.seltavik.ld.lang.fragment.WordMatchFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;

import java.util.HashMap;

public class TextMatchGame extends ActionBarHomeActivity {
    private Fragment fragment;
    private FragmentTransaction transaction;
    private String title;
    private HashMap<String, String> labels;

    /*
    * calls fragments as per game played and its category
    * */
    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads through the static HomeActivity.instance, so that activity must already exist when
        // this screen is created.
        SharedPreferences settings = HomeActivity.instance.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // If appState is still 0 after the check, the app is restarted and this screen closes
        // before any layout is set.
        AppConfig.checkAppState();
        AppConfig.checkAppState();
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            setContentView(R.layout.activity_scramble);
            // The labels come from the base class and supply both the toolbar title and the dialog
            // texts.
            labels = getLabels();
            // Fills the banner slots in the shared scramble layout; this needs setContentView to
            // have run first.
            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            // An extra value of 1 picks the challenge fragment. A missing extra reads as 0 and,
            // like any other value, picks the plain game.
            if (this.getIntent().getIntExtra("selCategory", 0) == 1) {
                fragment = new WordMatchChallengeFragment();
                transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.rl_fragment, fragment);
                // The challenge title is the word match label, a space and then the challenge
                // label.
                title = labels.get("lblWordMatch") + " " + labels.get("lblGameCategoryChallenge");
                transaction.commit();


            } else {
                fragment = new WordMatchFragment();
                transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.rl_fragment, fragment);
                title = labels.get("lblWordMatch");
                transaction.commit();

            }
            // The toolbar gets whichever title the branch above chose.
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(title, true, toolbar);
        }
    }

    @Override
    protected void onStart() {
        try {
            // Analytics exceptions are caught and printed, so super.onStart still runs.
            AnalyticsHelper.getInstance(TextMatchGame.this).initialize(TextMatchGame.this);
            AnalyticsHelper.getInstance(TextMatchGame.this).logEvent("Word match game/challenge");

        } catch (Exception exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // An analytics failure here is printed and does not block super.onStop.
            AnalyticsHelper.getInstance(this).trackScreen("Word match game/challenge");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Because the dialog is not cancelable, tapping outside it or pressing back does not close
        // it. Only Yes, which ends the game screen, or No, which stays on it, closes the dialog.
        new AlertDialog.Builder(this)

                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        TextMatchGame.this.finish();
                    }
                }).setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        }).setCancelable(false).show();

    }
}
