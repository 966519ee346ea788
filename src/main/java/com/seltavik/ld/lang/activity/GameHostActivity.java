package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;

/**
 * Host of War of Words, Scramble, Image Match and the two sound games, as GuessTheWordActivity
 * hosts its game: the game fragment in activity_scramble's rl_fragment, the game's title, and Back
 * asking before the game is left.
 */
public abstract class GameHostActivity extends ActionBarHomeActivity {

    /**
     * The game for the intent's selCategory (1 = challenge).
     */
    protected abstract Fragment createGame(int category);

    protected abstract String gameTitle(int category);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        if (AppConfig.licenseStatus == 0) {
            AppConfig.showLicenseError(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_scramble);
        labels = getLabels();
        loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
        int category = getIntent().getIntExtra("selCategory", 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment, createGame(category)).commit();
        setupToolbar(gameTitle(category), true, (Toolbar) findViewById(R.id.custom_toolbar));
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setCancelable(false).show();
    }
}
