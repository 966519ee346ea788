/*
 * Lets the player pick difficulty, practice or challenge mode and a question count for the game
 * type given in the "selGame" extra, then starts that game's activity through launchGame. onCreate
 * wires every control. The click and seek bar listeners all write to the shared fields level,
 * category and questionCount, which launchGame copies into the next Intent. A stored counter goes
 * up on each visit. When it has reached 3 and the user is not premium, Start shows a loaded
 * interstitial first and the ad's close callback launches the game; otherwise Start launches it
 * directly.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

public class GameLevelActivity extends ActionBarHomeActivity {

    private TextView messageText;
    private Toolbar toolbar;
    private Button easyButton, hardButton, startButton, gameButton, challengeButton;
    private TextView hardLevelText, easyLevelText, modeText;
    /**
     * Number of questions, passed on as "totalQuestions". onCreate sets it to 5 and the seek bar
     * changes it afterwards; a value of 0 hides Start.
     */
    private int questionCount = 0;
    /**
     * Mode, passed on as "selCategory": 0 for practice, 1 for challenge, and 2 forced for audio
     * game types 5 and 6. It starts from the incoming extra of the same name.
     */
    private int category = 0;
    /**
     * Game type from the "selGame" extra. It picks the toolbar title, which controls are hidden
     * and which activity launchGame opens.
     */
    private int gameType = 0;
    /**
     * Difficulty, passed on as "level": 1 after the beginner button is tapped, 2 after the expert
     * button.
     */
    private int level = 1;
    private String title;
    private HashMap<String, String> labels;
    private String trackingName;
    private Map<String, String> eventParams;
    /**
     * Set on the first Start tap so that repeated taps cannot launch the game twice or show the ad
     * twice; onResume clears it again.
     */
    private boolean startLocked;
    private TextView questionsLabel;
    private SeekBar questionsSeekBar;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * In-memory copy of the stored "for_quiz_interstitial_counter" value, which the Start handler
     * compares against 3.
     */
    private int interstitialCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppConfig reports state 0, the app is restarted and this screen closes without
        // building any views.
        AppConfig.checkAppState();

        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {

            // Private preferences that hold the visit counter and the "isPremium" flag read by the
            // Start handler.
            prefs = getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            setContentView(R.layout.activity_game_level);

            this.labels = getLabels();

            loadBannerAd(this,
                    R.id.adViewLayout, R.id.adView,
                    R.id.adViewRevMobBanner);

            messageText = (TextView) findViewById(R.id.tv_msg_game);
            questionsLabel = (TextView) findViewById(R.id.tv_sel_questions);
            easyButton = (Button) findViewById(R.id.btn_level_easy);
            hardButton = (Button) findViewById(R.id.btn_level_hard);
            startButton = (Button) findViewById(R.id.btn_start);
            gameButton = (Button) findViewById(R.id.btn_selecte_game);
            challengeButton = (Button) findViewById(R.id.btn_selecte_chanllenge);
            hardLevelText = (TextView) findViewById(R.id.tv_hard_level_txt);
            easyLevelText = (TextView) findViewById(R.id.tv_easy_level_txt);
            modeText = (TextView) findViewById(R.id.tv_mode);
            toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            questionsSeekBar = (SeekBar) findViewById(R.id.sb_no_of_questions);
            // With no transformation method, the difficulty labels show exactly as given instead
            // of in the button's default capitalisation.
            easyButton.setTransformationMethod(null);
            hardButton.setTransformationMethod(null);

            this.messageText.setText(labels.get("lblSelectGameLevelText"));
            this.easyLevelText.setText(labels.get("lblGameBegineerLevelAplabetsCount"));
            this.hardLevelText.setText(labels.get("lblGameExpertLevelAlphabetsCount"));
            this.easyButton
                    .setText(labels.get("lblGameDifficultyBeginner"));
            this.hardButton.setText(labels.get("lblGameDifficultyExpert"));
            this.startButton.setText(labels.get("lblGameLevelStart"));
            this.gameButton.setText(labels.get("lblPractice"));
            this.challengeButton
                    .setText(labels.get("lblGameCategoryChallenge"));
            this.modeText.setText(labels.get("lblGameMode"));
            this.challengeButton
                    .setBackgroundResource(R.drawable.roundedbutton2);
            this.gameButton.setBackgroundResource(R.drawable.roundedbutton_green);

            // Counts this visit: read the value, add one, commit it synchronously, then read it
            // back so the field matches what is stored. For example, a stored 2 becomes 3, so
            // Start will try to show the interstitial.
            interstitialCounter = prefs.getInt("for_quiz_interstitial_counter", 0);
            prefsEditor = prefs.edit();
            interstitialCounter++;
            prefsEditor.putInt("for_quiz_interstitial_counter", interstitialCounter);
            prefsEditor.commit();
            interstitialCounter = prefs.getInt("for_quiz_interstitial_counter", 0);

            // The interstitial is requested only when the network is available. Otherwise
            // interstitialAd stays null and Start goes straight to the game.
            if (AppConfig.isNetworkAvailable(this)) {
                interstitialAd = loadInterstitial();
            }

            if (AppConfig.isNetworkAvailable(this) && interstitialAd != null) {
                // Only closing the ad continues to the game. The other callbacks just defer to the
                // default behaviour, so a failed load does nothing here.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        launchGame();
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

            category = getIntent().getIntExtra("selCategory", 0);
            gameType = getIntent().getIntExtra("selGame", 0);
            // default number of questions
            questionCount = 5;

            // audio games have no practice/challenge choice
            if (gameType == 5
                    || gameType == 6) {
                this.gameButton.setVisibility(View.GONE);
                this.modeText.setVisibility(View.GONE);
                questionCount = 5;
                // Audio games always run with category 2, because their practice and challenge
                // buttons are hidden.
                category = 2;
                this.challengeButton.setVisibility(View.GONE);
            }

            // match games have no question count selection
            if (gameType == 11
                    || gameType == 12) {
                this.messageText.setVisibility(View.GONE);

                questionCount = 5;
                questionsSeekBar.setVisibility(View.GONE);
                questionsLabel.setVisibility(View.GONE);
            }

            System.out.println("select game : " + gameType);
            // Toolbar title for each game type. Types with no case, such as 1 and 2, leave title
            // at its initial null.
            switch (gameType) {
                case 0:
                    this.title = labels.get("lblGameArmyOfCategories");
                    break;
                case 3:
                    this.title = labels.get("lblGameGuessTheWord");
                    break;
                case 4:
                    this.title = labels.get("lblGameScramble");
                    break;
                case 5:
                    this.title = labels.get("lblAudioGameSoundChamp");
                    break;
                case 6:
                    this.title = labels.get("lblAudioGameSoundDIce");
                    break;
                case 10:
                    this.title = labels.get("lblVisualRoundQuiz");
                    break;
                case 11:
                    this.title = labels.get("lblIMageMatch");
                    break;
                case 12:
                    this.title = labels.get("lblWordMatch");
                    break;
                case 13:
                    this.title = labels.get("lblGuessVisualForWord");
                    break;
                default:
                    break;
            }

            setupToolbar(this.title, true, this.toolbar);

            // The two difficulty buttons work as a pair: each one sets level and moves the green
            // highlight onto itself.
            easyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    level = 1;
                    hardButton.setBackgroundResource(R.drawable.roundedbutton2);
                    easyButton.setBackgroundResource(R.drawable.roundedbutton_green);
                }
            });

            hardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    level = 2;
                    hardButton.setBackgroundResource(R.drawable.roundedbutton_green);
                    easyButton.setBackgroundResource(R.drawable.roundedbutton2);
                }
            });

            // Practice mode sets category 0, shows the question controls again and resets the
            // count to 5. Match types 11 and 12 hide those controls again, since they take no
            // count.
            gameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = 0;
                    messageText.setVisibility(View.VISIBLE);
                    challengeButton.setBackgroundResource(R.drawable.roundedbutton2);
                    gameButton.setBackgroundResource(R.drawable.roundedbutton_green);
                    questionsLabel.setVisibility(View.VISIBLE);
                    questionsSeekBar.setVisibility(View.VISIBLE);
                    questionCount = 5;
                    // setProgress notifies the seek bar listener when the value actually changes,
                    // which refreshes the label and Start's visibility.
                    questionsSeekBar.setProgress(questionCount);
                    switch (gameType) {

                        case 0:
                            title = labels.get("lblGameArmyOfCategories");
                            break;
                        case 3:
                            title = labels.get("lblGameGuessTheWord");
                            break;
                        case 4:
                            title = labels.get("lblGameScramble");
                            break;
                        case 10:
                            title = labels.get("lblVisualRoundQuiz");
                            break;
                        case 11:
                            title = labels.get("lblIMageMatch");
                            messageText.setVisibility(View.GONE);
                            questionsSeekBar.setVisibility(View.GONE);
                            questionsLabel.setVisibility(View.GONE);
                            break;
                        case 12:
                            title = labels.get("lblWordMatch");
                            messageText.setVisibility(View.GONE);
                            questionsSeekBar.setVisibility(View.GONE);
                            questionsLabel.setVisibility(View.GONE);
                            break;
                        case 13:
                            title = labels.get("lblGuessVisualForWord");
                            break;
                        default:
                            break;
                    }

                    setupToolbar(title, true, toolbar);

                }
            });

            // Challenge mode sets category 1 and hides the count controls. questionCount is reset
            // to 5 only for the match types, so other types keep whatever count was chosen last.
            challengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = 1;
                    messageText.setVisibility(View.GONE);
                    questionsLabel.setVisibility(View.GONE);
                    questionsSeekBar.setVisibility(View.GONE);
                    gameButton.setBackgroundResource(R.drawable.roundedbutton2);
                    challengeButton.setBackgroundResource(R.drawable.roundedbutton_green);

                    switch (gameType) {
                        case 0:
                            title = labels.get("lblChallengeArmyOfCategories");
                            break;
                        case 3:
                            title = labels.get("lblChallengeGuessTheWord");
                            break;
                        case 4:
                            title = labels.get("lblChallengeScramble");
                            break;
                        case 10:
                            title = labels.get("lblVisualRoundQuiz");
                            break;
                        case 11:
                            title = labels.get("lblIMageMatch");
                            questionCount = 5;
                            break;
                        case 12:
                            title = labels.get("lblWordMatch");
                            questionCount = 5;
                            break;
                        case 13:
                            title = labels.get("lblGuessVisualForWord");
                            break;
                        default:
                            break;
                    }
                    setupToolbar(title, true, toolbar);
                }
            });
            // Shows the starting count before the seek bar is touched; the listener below keeps
            // the label current afterwards.
            questionsLabel.setText(labels.get("lblGameLevelNoOfWordsSelected") + ":- " + questionCount);
            questionsSeekBar.setProgress(questionCount);

            questionsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The seek bar position is used directly as the count. INVISIBLE keeps Start's
                    // space in the layout, so nothing moves when the button reappears.
                    questionCount = progress;
                    if (questionCount == 0)
                        startButton.setVisibility(View.INVISIBLE);
                    else
                        startButton.setVisibility(View.VISIBLE);
                    questionsLabel.setText(labels.get("lblGameLevelNoOfWordsSelected") + ":- " + questionCount);
                }
            });

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad path runs only when the device is online, the user is not premium and
                    // at least 3 visits have been counted; every other branch launches the game
                    // straight away.
                    if (!startLocked) {
                        startLocked = true;
                        if (AppConfig.isNetworkAvailable(GameLevelActivity.this)) {
                            if (!prefs.getBoolean("isPremium", false)) {
                                if (interstitialCounter >= 3) {
                                    try {
                                        if (interstitialAd != null) {
                                            if (interstitialAd.isLoaded()) {
                                                // The game is started by the listener's onAdClosed,
                                                // not here. Resetting the counter to 0 means the
                                                // next ad comes after three more visits.
                                                interstitialAd.show();
                                                prefsEditor.putInt("for_quiz_interstitial_counter", 0);
                                                prefsEditor.commit();
                                            } else {
                                                // The ad is not ready yet: request a new one, count
                                                // this visit again and go straight to the game.
                                                interstitialAd = loadInterstitial();
                                                interstitialCounter = prefs.getInt("for_quiz_interstitial_counter", 0);
                                                interstitialCounter++;
                                                prefsEditor.putInt("for_quiz_interstitial_counter", interstitialCounter);
                                                prefsEditor.commit();
                                                launchGame();
                                            }
                                        } else {
                                            launchGame();
                                        }
                                    } catch (Exception e) {
                                        // Any exception from the ad calls is printed and
                                        // swallowed, and startLocked stays set until onResume
                                        // runs.
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else {
                                    launchGame();
                                }
                            } else {
                                launchGame();
                            }
                        } else {
                            launchGame();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        try {
            // Analytics errors are caught so they cannot stop the activity from starting. The
            // logged label joins trackingName and the current title with a hyphen.
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this)
                    .logContentSelect("Game level selection page", this.trackingName + "-" + title);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStart();
    }

    /**
     * Maps gameType to its activity: types 0 to 2 share WarOfWordsActivity, and unknown types fall
     * back to ScrambleActivity. It passes the chosen settings as extras and finishes this screen,
     * so Back from the game skips it. The interstitial's onAdClosed also calls it.
     */
    public void launchGame() {
        Intent intent;
        switch (gameType) {
            case 0:
                intent = new Intent(this, WarOfWordsActivity.class);
                break;
            case 1:
                intent = new Intent(this, WarOfWordsActivity.class);
                break;
            case 2:
                intent = new Intent(this, WarOfWordsActivity.class);
                break;
            case 3:
                intent = new Intent(this, GuessTheWordActivity.class);
                break;
            case 4:
                intent = new Intent(this, ScrambleActivity.class);
                break;
            case 5:
                intent = new Intent(this, AudioGameSample1.class);
                break;
            case 6:
                intent = new Intent(this, AudioGameSample2.class);
                break;
            case 10:
                intent = new Intent(this, ImageGame.class);
                break;
            case 11:
                intent = new Intent(this, ImageMatchGame.class);
                break;
            case 12:
                intent = new Intent(this, TextMatchGame.class);
                break;
            case 13:
                intent = new Intent(this, TextImagesGameActivity.class);
                break;
            default:
                intent = new Intent(this, ScrambleActivity.class);
                break;
        }
        intent.putExtra("selCategory", category);
        intent.putExtra("selGame", gameType);
        intent.putExtra("level", level);
        intent.putExtra("totalQuestions", questionCount);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        try {
            // Sends eventParams under the page name, then calls setupAnalytics; any failure is
            // printed and ignored.
            AnalyticsHelper.getInstance(this).logEventWithParams("Game level selection page", eventParams);
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Re-enables Start every time the screen comes back to the foreground.
        startLocked = false;
        super.onResume();
    }
}
