/*
 * Shows the result of a finished game: it reads the score, time and attempt counts from the
 * launching Intent and turns the score into a percent of a 250-point maximum to pick the stars and
 * trophy. It fills the localized labels and a game title chosen by the category and game ids.
 * Shared preferences hold two challenge flags that decide whether unused time is subtracted before
 * averaging, plus a counter that the match games increase. The share button captures the screen to
 * a fixed file in the app's external files directory and hands it to a share chooser, and onResume
 * deletes that file again. The retry button starts the matching game activity with the same ids,
 * level and question count, then closes this screen.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.ScreenshotUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * This activity shows the score card of a finished game.
 */

@SuppressWarnings("unused")
public class MatchScoreCardActivity extends ActionBarHomeActivity {

    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView awardedTrophyView;
    private ImageView shareIconView;
    private ImageView retryIconView;

    private TextView scoreView;
    private TextView totalTimeView;
    private TextView averageTimeView;
    private TextView wrongAttemptsView;
    private TextView scoreDetailView;
    private TextView scoreLabelView;
    private TextView averageTimeLabelView;
    private TextView wrongAttemptsLabelView;
    private TextView totalTimeLabelView;
    private TextView totalAttemptsView;
    private TextView totalAttemptsLabelView;
    private TextView shareTextView;
    private TextView retryTextView;
    private LinearLayout shareLayout;
    private LinearLayout retryLayout;

    /**
     * Score as a percent of maxScore, set once in onCreate and used only to choose the star and
     * trophy images.
     */
    private float scorePercent;
    private float averageTime = 0;
    private int totalTime = 0;
    private int totalQuestions = 0;
    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    private int selectedCategory = 0;
    private int selectedGame = 0;
    private int score = 0;
    /**
     * Divisor for scorePercent, so a score of 250 maps to 100 percent; a higher score gives a
     * percent above 100.
     */
    private  float maxScore = 250;
    /**
     * Seconds left on the clock in challenge match games; it stays 0 otherwise, so the average
     * then uses the full total time.
     */
    private int leftTime = 0;

    /**
     * Set on the first retry tap so that later taps are ignored before the next activity starts;
     * onResume clears it.
     */
    private boolean retryClicked;

    private LayoutInflater layoutInflater;
    private String gameTitle;
    private RelativeLayout rootLayout;
    private HashMap<String, String> labels;

    private SharedPreferences preferences;
    /**
     * One editor is reused for every write in onCreate, and its pending puts are saved only when
     * apply is called on it.
     */
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Builds the whole screen in one pass. If the app state is 0 it requests a restart and stops;
     * otherwise it binds the views, fills the labels, reads the Intent extras, computes the
     * percent and average, picks the title and wires the share and retry listeners.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.checkAppState();
        // With app state 0 nothing below runs, so every view field stays null, and finish() closes
        // this screen after the restart is requested.
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            // Opens the same preference file that MorePackagesActivity opens; the challenge flags
            // and the score card counter read below live in it.
            preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            setContentView(R.layout.activity_match_score_card);
            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            labels = getLabels();
            rootLayout = (RelativeLayout) findViewById(R.id.rl_match_score_card);
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            star1View = (ImageView) findViewById(R.id.star1);
            star2View = (ImageView) findViewById(R.id.star2);
            star3View = (ImageView) findViewById(R.id.star3);
            awardedTrophyView = (ImageView) findViewById(R.id.im_awarded);
            scoreDetailView = (TextView) findViewById(R.id.tvScoredetail);
            scoreView = (TextView) findViewById(R.id.tv_score);
            totalTimeView = (TextView) findViewById(R.id.tv_total_time);
            totalTimeLabelView = (TextView) findViewById(R.id.tv_totaltime_text);
            // Each label view gets a scrolling movement method so that a long translated label can
            // be scrolled inside its fixed-size view.
            totalTimeLabelView.setMovementMethod(new ScrollingMovementMethod());
            wrongAttemptsLabelView = (TextView) findViewById(R.id.tv_wrongatempt_text);
            wrongAttemptsLabelView.setMovementMethod(new ScrollingMovementMethod());
            totalAttemptsLabelView = (TextView) findViewById(R.id.tv_totalattempt_text);
            totalAttemptsLabelView.setMovementMethod(new ScrollingMovementMethod());
            averageTimeLabelView = (TextView) findViewById(R.id.tv_avgtime_text);
            averageTimeLabelView.setMovementMethod(new ScrollingMovementMethod());
            scoreLabelView = (TextView) findViewById(R.id.tv_score_text);
            scoreLabelView.setMovementMethod(new ScrollingMovementMethod());
            averageTimeView = (TextView) findViewById(R.id.tv_average_time);
            averageTimeView.setMovementMethod(new ScrollingMovementMethod());
            wrongAttemptsView = (TextView) findViewById(R.id.tv_wrong_attempts);
            totalAttemptsView = (TextView) findViewById(R.id.tv_total_attempt);
            scoreLabelView.setMovementMethod(new ScrollingMovementMethod());
            retryLayout = (LinearLayout) findViewById(R.id.ll_retry);
            retryIconView = (ImageView) findViewById(R.id.im_retry);
            retryTextView = (TextView) findViewById(R.id.tv_retry);
            shareLayout = (LinearLayout) findViewById(R.id.ll_share);
            shareIconView = (ImageView) findViewById(R.id.im_share);
            shareTextView = (TextView) findViewById(R.id.tv_share);

            // Each key is looked up in the map returned by getLabels; a missing key gives null,
            // which setText shows as empty text.
            scoreDetailView.setText(labels.get("lblScoreCard"));
            scoreLabelView.setText(labels.get("lblGameScore"));
            totalTimeLabelView.setText(labels.get("lblGameScoreCardTotalTime"));
            wrongAttemptsLabelView.setText(labels.get("lblGameWrongAtempt"));
            totalAttemptsLabelView.setText(labels.get("lblGameTotalAtempt"));
            averageTimeLabelView.setText(labels.get("lblGameScoreCardAvgTime"));
            shareTextView.setText(labels.get("lblScoreCardShare"));
            retryTextView.setText(labels.get("lblGameScoreCardRetry"));
            // Every extra defaults to 0 when absent, and the keys must match the names the game
            // screen puts into the Intent.
            score = getIntent().getIntExtra("score", 0);
            totalTime = getIntent().getIntExtra("totalTime", 0);
            totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
            wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
            totalAttempts = getIntent().getIntExtra("totalAttempts", 0);
            selectedCategory = getIntent().getIntExtra("selCategory", 0);
            selectedGame = getIntent().getIntExtra("selGame", 0);
            // leftTime is read only when one of the two challenge flags is set in preferences.
            if (preferences.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false) || preferences.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false)) {
                leftTime = getIntent().getIntExtra("leftTime", 0);
            }
            // Example: a score of 150 gives 150 / 250 * 100 = 60, which falls in the band above 50
            // up to 80, so two stars show with the rank 2 trophy. A score of 75 gives exactly 30,
            // so all stars stay inactive and the trophy is hidden.
            scorePercent = ((float) score / maxScore) * 100;
            // Each band includes its upper bound, so exactly 30, 50 or 80 takes the lower band. A
            // percent below 0 or above 100 matches no branch and leaves the images as the layout
            // sets them.
            if (0 <= scorePercent && scorePercent <= 30) {
                star1View.setImageResource(R.drawable.star_deactive);
                star2View.setImageResource(R.drawable.star_deactive);
                star3View.setImageResource(R.drawable.star_deactive);
                awardedTrophyView.setVisibility(View.GONE);
            } else if (30 < scorePercent && scorePercent <= 50) {
                star1View.setImageResource(R.drawable.star_active);
                star2View.setImageResource(R.drawable.star_deactive);
                star3View.setImageResource(R.drawable.star_deactive);
                awardedTrophyView.setImageResource(R.drawable.rank3_trophy);
            } else if (50 < scorePercent && scorePercent <= 80) {
                star1View.setImageResource(R.drawable.star_active);
                star2View.setImageResource(R.drawable.star_active);
                star3View.setImageResource(R.drawable.star_deactive);
                awardedTrophyView.setImageResource(R.drawable.rank2_trophy);
            } else if (80 < scorePercent && scorePercent <= 100) {
                star1View.setImageResource(R.drawable.star_active);
                star2View.setImageResource(R.drawable.star_active);
                star3View.setImageResource(R.drawable.star_active);
                awardedTrophyView.setImageResource(R.drawable.rank1_trophy);
            }
            // The flags are cleared on the editor here, but they reach storage only when a later
            // apply runs on the same editor.
            if (preferences.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false) || preferences.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false)) {
                preferencesEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", false);
                preferencesEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE", false);
                // Example: totalTime 120, leftTime 20 and 10 questions give (120 - 20) / 10 =
                // 10.00 s. With totalQuestions 0 the float division gives Infinity, or NaN when
                // the numerator is also 0, and does not throw.
                averageTime = (float) (totalTime - leftTime) / (float) totalQuestions;
            } else {
                averageTime = (float) totalTime / (float) totalQuestions;
            }
            scoreView.setText("" + score);
            totalTimeView.setText(totalTime + " s");
            // The average is formatted with two decimals in the default locale, so the decimal
            // separator follows the device settings.
            averageTimeView.setText(String.format("%.02f", averageTime) + " s");
            wrongAttemptsView.setText("" + wrongAttempts);
            totalAttemptsView.setText("" + totalAttempts);
            Toolbar toolbar = findViewById(R.id.custom_toolbar);
            // Category 0 uses the plain game titles and category 1 the challenge titles; any other
            // category or game id leaves gameTitle null when it is passed to setupToolbar.
            switch (selectedCategory) {
                case 0:
                    switch (selectedGame) {
                        case 0:
                            gameTitle = labels.get("lblGameArmyOfCategories");
                            break;
                        case 1:
                            gameTitle = labels.get("lblGameWordBattle");
                            break;
                        case 2:
                            gameTitle = labels.get("lblGameWarOfWords");
                            break;
                        case 3:
                            gameTitle = labels.get("lblGameGuessTheWord");
                            break;
                        case 4:
                            gameTitle = labels.get("lblGameScramble");
                            break;
                        case 10:
                            gameTitle = labels.get("lblImageBasedQuiz");
                            break;
                        case 11:
                            gameTitle = labels.get("lblIMageMatch");
                            // Counts the score cards shown for this game. This apply also saves
                            // the challenge flags cleared above, because they are pending on the
                            // same editor.
                            preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                            preferencesEditor.apply();
                            break;
                        case 12:
                            gameTitle = labels.get("lblWordMatch");
                            preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                            preferencesEditor.apply();
                            break;
                        case 13:
                            gameTitle = labels.get("lblGuessVisualForWord");
                            break;
                    }
                    break;
                case 1:
                    switch (selectedGame) {
                        case 0:
                            gameTitle = labels.get("lblChallengeArmyOfCategories");
                            break;
                        case 1:
                            gameTitle = labels.get("lblChallengeWordBattle");
                            break;
                        case 2:
                            gameTitle = labels.get("lblChallengeWarOfWords");
                            break;
                        case 3:
                            gameTitle = labels.get("lblChallengeGuessTheWord");
                            break;
                        case 4:
                            gameTitle = labels.get("lblChallengeScramble");
                            break;
                        case 10:
                            gameTitle = labels.get("lblChallengeImageBasedQuiz");
                            break;
                        case 13:
                            // For games 11, 12 and 13 the challenge title is the plain game label,
                            // a space, then the shared challenge suffix label.
                            gameTitle = labels.get("lblGuessVisualForWord") + " " + labels.get("lblGameCategoryChallenge");
                            break;
                        case 11:
                            gameTitle = labels.get("lblIMageMatch") + " " + labels.get("lblGameCategoryChallenge");
                            preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                            preferencesEditor.apply();
                            break;
                        case 12:
                            gameTitle = labels.get("lblWordMatch") + " " + labels.get("lblGameCategoryChallenge");
                            preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                            preferencesEditor.apply();
                            break;
                    }
                    break;
            }


            setupToolbar(gameTitle, true, toolbar);
            // Sharing needs a network connection; without one only the localized alert is shown
            // and no screenshot is taken.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.isNetworkAvailable(MatchScoreCardActivity.this)) {
                        shareScreenshot();
                    } else {
                        AppConfig.showAlert(labels.get("msgInternetErrorAlert"), MatchScoreCardActivity.this);
                    }

                }
            });
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevents a second game from starting when the button is tapped again before
                    // this activity finishes.
                    if (!retryClicked) {
                        retryClicked = true;
                        AnalyticsHelper.getInstance(MatchScoreCardActivity.this).logEvent("Game Retry button clicked. ");
                        Intent i;
                        // Game ids 0 to 2 all open WarOfWordsActivity and differ only in the
                        // selGame extra added below. An unknown game id opens WarOfWordsActivity
                        // in category 0 and ScrambleActivity in the other categories.
                        switch (selectedCategory) {
                            case 0:
                                switch (selectedGame) {
                                    case 0:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 1:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 2:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 3:
                                        i = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                                        break;
                                    case 4:
                                        i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                        break;
                                    case 10:
                                        i = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                                        break;
                                    case 11:
                                        i = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                                        break;
                                    case 12:
                                        i = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                                        break;
                                    case 13:
                                        i = new Intent(MatchScoreCardActivity.this, TextImagesGameActivity.class);
                                        break;
                                    default:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                }
                                break;
                            case 1:
                                switch (selectedGame) {
                                    case 0:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 1:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 2:
                                        i = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                        break;
                                    case 3:
                                        i = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                                        break;
                                    case 4:
                                        i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                        break;
                                    case 10:
                                        i = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                                        break;
                                    case 11:
                                        i = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                                        break;
                                    case 12:
                                        i = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                                        break;
                                    case 13:
                                        i = new Intent(MatchScoreCardActivity.this, TextImagesGameActivity.class);
                                        break;
                                    default:
                                        i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                        break;
                                }
                                break;
                            // Category 3 tells apart only game ids 3 and 4; every other id there
                            // opens ScrambleActivity, as does any category not listed.
                            case 3:
                                switch (selectedGame) {
                                    case 3:
                                        i = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                                        break;
                                    case 4:
                                        i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                        break;
                                    default:
                                        i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                        break;
                                }
                                break;
                            default:
                                i = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                break;
                        }
                        i.putExtra("selCategory", selectedCategory);
                        i.putExtra("selGame", selectedGame);
                        // The level comes from this screen's own Intent and defaults to 1, so the
                        // retry runs at the same level the finished game was given.
                        i.putExtra("level", getIntent().getIntExtra("level", 1));
                        i.putExtra("totalQuestions", totalQuestions);
                        startActivity(i);
                        // Finishing removes the score card from the back stack, so leaving the new
                        // game does not return here.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The method share the score card as image.
     */
    private void shareScreenshot() {
        // An earlier screenshot is removed first, so an image from a previous share is not sent
        // again.
        deleteScreenshot();
        try {
            // The image is kept in the app-specific external Podcasts directory under a fixed
            // subfolder. The same path is built again in deleteScreenshot and in the shareImage
            // call below, so all three must match.
            File imageFile = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "Speak Mandarin");
            if (!imageFile.exists())
                imageFile.mkdirs();
            String filename = imageFile + "/screenshot.jpg";
            ScreenshotUtils.saveImage(ScreenshotUtils.captureScreen(this), filename);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        shareImage(new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "Speak Mandarin/screenshot.jpg"));
    }

    /**
     * The method deletes the captured screenshot.
     */
    private void deleteScreenshot() {
        // Deletion tries three routes in turn: the plain path, then the canonical path if the file
        // still exists, then Context.deleteFile with the bare name. The last one removes a file of
        // that name from the app's private files directory.
        File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "Speak Mandarin/screenshot.jpg");
        Uri imageUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            imageUri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.mandarin.provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        file.delete();

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                getApplicationContext().deleteFile(file.getName());
            }
        }
    }

    /**
     * @param file Image to be shared on social media.
     */
    private void shareImage(File file) {
        Uri uri;
        // From Android N, a content URI from the app's FileProvider authority is used. Below N, a
        // plain file URI is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.mandarin.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        System.out.println("uri :- " + uri);
        // ACTION_SEND with an image type lets apps that accept images appear in the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Speak Mandarin");
        // The share text is the localized message with every @ replaced by a space, followed by
        // the score and the app's store page address.
        intent.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ") + " " + score + " " + "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the URI; without this flag the target could not
        // open a FileProvider content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser title is the localized sharing label.
        startActivity(Intent.createChooser(intent, labels.get("lblSharingTitle")));
    }

    @Override
    protected void onStart() {
        // Analytics exceptions are caught and printed, so they do not stop super.onStart from
        // running.
        try {
            AnalyticsHelper.getInstance(this).initialize(MatchScoreCardActivity.this);
            AnalyticsHelper.getInstance(this).logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Screen tracking and analytics setup run when the screen stops; an exception here is
            // printed and super.onStop still runs.
            AnalyticsHelper.getInstance(this).trackScreen("Score Card");
            AnalyticsHelper.getInstance(this).setupAnalytics(MatchScoreCardActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Resetting the flag lets retry work again when the user returns. The saved screenshot is
        // also deleted each time the screen resumes, for example after coming back from the share
        // chooser.
        retryClicked = false;
        deleteScreenshot();
        super.onResume();
    }

}
