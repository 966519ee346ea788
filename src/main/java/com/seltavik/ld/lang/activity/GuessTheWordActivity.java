/*
 * Hosts one guess-the-word fragment in the rl_fragment container, with the matching toolbar title.
 * It uses WordChallengeFragment when the "selCategory" extra is 1 and WordGameFragment for any
 * other value, including a missing extra, which defaults to 0. The screen reuses the scramble
 * layout and its banner ad. Back asks for confirmation before finishing, and analytics record the
 * screen on start and on stop.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.WordChallengeFragment;
import com.seltavik.ld.lang.fragment.WordGameFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;

public class GuessTheWordActivity extends ActionBarHomeActivity {

    private String title;
    /**
     * The fragment shown in rl_fragment, chosen once in onCreate and never swapped later.
     */
    private Fragment fragment;
    private FragmentTransaction transaction;
    private HashMap<String, String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.checkAppState();

        // When AppConfig reports state 0, the app is restarted and this screen closes before any
        // layout is set.
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            setContentView(R.layout.activity_scramble);
            labels = getLabels();

            loadBannerAd(this,
                    R.id.adViewLayout, R.id.adView,
                    R.id.adViewRevMobBanner);
            int category = getIntent().getIntExtra("selCategory", 0);

            // Category 1 comes from challenge mode on the level screen. replace swaps out whatever
            // fragment the container already holds.
            if (category == 1) {
                this.fragment = new WordChallengeFragment();
                this.transaction = getSupportFragmentManager().beginTransaction();
                this.transaction.replace(R.id.rl_fragment, this.fragment);
                title = labels.get("lblChallengeGuessTheWord");
            } else {
                this.fragment = new WordGameFragment();
                this.transaction = getSupportFragmentManager().beginTransaction();
                this.transaction.replace(R.id.rl_fragment, this.fragment);
                title = labels.get("lblGameGuessTheWord");
            }
            // The transaction begun in either branch is committed once, here, before the toolbar
            // is set up.
            transaction.commit();
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(title, true, toolbar);
        }
    }

    @Override
    protected void onStart() {
        try {
            // Analytics failures are printed and swallowed, so the lifecycle call still reaches
            // super.onStart.
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Guess the word game/challenge");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Records the screen view when the activity stops, then calls setupAnalytics; any
            // errors are printed and ignored.
            AnalyticsHelper.getInstance(this).trackScreen("Guess the word game/challenge");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. The dialog cannot be cancelled, so Yes closes
        // the game and No returns to it.
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton(labels.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }
}
