/*
 * Lists the games as tappable rows and opens GameLevelActivity with the chosen game's id. It also
 * logs page analytics on start and stop, and on resume may show the app-rater prompt based on a
 * stored score-card counter. Back navigation returns to a home screen chosen by the stored screen
 * width, clearing activities above it.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.adapter.GameListAdapter;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends ActionBarWithNavigationActivity {
    /**
     * Private preference file read in onResume and onBackPressed, so onCreate must load it before
     * either runs.
     */
    SharedPreferences prefs;
    private HashMap<String, String> labels;
    private Map<String, String> analyticsParams;
    private String pageName;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Copy of counter_for_score_card, read again on each resume.
     */
    private int scoreCounter = 0;

    public GameActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.checkAppState();
        // State 0 restarts the app and this screen closes before any views are set.
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            // Defaults to empty so onStart logs a non-null source page.
            pageName = getIntent().getStringExtra("fromPage");
            if (pageName == null) {
                pageName = "";
            }
            prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            setContentView(R.layout.activity_game);
            searchEnabled = false;
            hideMenuItems = true;
            super.setupNavigation();
            labels = getLabels();
            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(labels.get("lblGameIcon"), true, toolbar);
            showGames();
        }
    }

    /**
     * Lists the games by their selGame numbers; a tap opens GameLevelActivity for the game.
     */
    private void showGames() {
        // gameIds[i] pairs with titleKeys[i], so both arrays must keep the same length and order.
        // The ids skip 7 to 9, so a row's position is not its id: tapping position 7 sends selGame
        // 10.
        int[] gameIds = {0, 1, 2, 3, 4, 5, 6, 10, 11, 12, 13};
        String[] titleKeys = {"lblGameArmyOfCategories", "lblGameWordBattle", "lblGameWarOfWords", "lblGameGuessTheWord",
                "lblGameScramble", "lblAudioGameSoundChamp", "lblAudioGameSoundDIce", "lblVisualRoundQuiz", "lblIMageMatch",
                "lblWordMatch", "lblGuessVisualForWord"};
        final ArrayList<ContentCategory> games = new ArrayList<ContentCategory>();
        for (int i = 0; i < gameIds.length; i++) {
            games.add(new ContentCategory(gameIds[i], labels.get(titleKeys[i])));
        }
        final GameListAdapter adapter = new GameListAdapter(this, games, false);
        ListView gameList = (ListView) findViewById(R.id.lv_games);
        gameList.setAdapter(adapter);
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row highlight is set on the adapter before the level screen opens.
                adapter.setSelectedPosition(position);
                Intent intent = new Intent(GameActivity.this, GameLevelActivity.class);
                intent.putExtra("selGame", games.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        try {
            // Analytics errors are printed and swallowed so super.onStart still runs.
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logContentSelect("Game Page", pageName);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // A stored width under 600, or none at all (default 0), picks the phone home screen; any
        // other width picks the tablet one.
        if (prefs.getInt("screenWidth", 0) < 600) {
            intent = new Intent(this, HomePhoneActivity.class);
        } else {
            intent = new Intent(this, SingleTabActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing home instance forward and removes
        // activities above it rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        try {
            // Failures are printed and swallowed so super.onStop still runs.
            AnalyticsHelper.getInstance(this).logEventWithParams("Game Page", analyticsParams);
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        prefsEditor = prefs.edit();
        // Example: with counter 3, dontShowAgain false and today at or after day_to_stop_time,
        // show_appriater is set, the counter is reset to 0 and saved, then the rater is shown with
        // argument 2. Below 3 nothing happens here.
        scoreCounter = prefs.getInt("counter_for_score_card", 0);
        Long todaysTime = AppConfig.getTodaysTime();
        Long dayToStopTime = prefs.getLong("day_to_stop_time", 0);
        boolean dontShowAgain = prefs.getBoolean("dontShowAgain",false);
        if (!dontShowAgain && todaysTime >= dayToStopTime && scoreCounter >= 3) {
            prefsEditor.putBoolean("show_appriater", true);
            prefsEditor.putInt("counter_for_score_card", 0);
            prefsEditor.apply();
            AppConfig.showAppRater(this, 2);
        }
        super.onResume();
    }
}
