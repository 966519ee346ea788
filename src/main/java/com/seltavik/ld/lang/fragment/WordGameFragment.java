/*
 * Runs a four-choice quiz and serves as the base of the match games. onCreateView reads the host
 * intent's extras. onViewCreated wires the views, fills the parallel prompts, options and answers
 * lists through buildQuestions, and shows the first question. A Handler posts tick once a second
 * while the fragment is resumed; it counts elapsed seconds and, in a challenge, counts leftTime
 * down. Each tap in onClick scores through PointsCounter or DecayingScore and advances current.
 * The last right answer or an empty countdown calls endGame, which sets over so that later ticks
 * and taps are ignored, then opens the score card. Subclasses swap the layout, questions, views,
 * taps and score through the protected hooks.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ImageWord;
import com.seltavik.ld.lang.utils.DecayingScore;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PointsCounter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Guess the Word, practice (GuessTheWordActivity, selCategory not 1): a sentence in the target
 * language and four base-language words; the player taps the word that the sentence is about.
 * It is also the frame of the other game fragments: the host's extras (selCategory, selGame,
 * level, totalQuestions), the clock and the challenge's countdown, the attempts, and the score
 * card at the end.
 */
public class WordGameFragment extends Fragment implements View.OnClickListener {

    /**
     * The preferences file that showPicture reads for the content package's extraction path and
     * name; the match challenge also writes its flag here.
     */
    protected static final String PREFS = "com.seltavik.ld.lang.german.myPref";
    /** The score card's full score. */
    protected static final int MAX_SCORE = 250;
    /** A challenge gives this many seconds a question. */
    protected static final int SECONDS_PER_QUESTION = 10;
    /** With type 4, LanguageDatabase's game queries take mode 6 as words of 4 to 6 letters. */
    protected static final int QUIZ_TYPE = 4;
    /**
     * Option ids by position; setupViews tags each view with its index, and onClick compares that
     * tag with the stored answer index.
     */
    private static final int[] OPTION_IDS = {R.id.btn_option1, R.id.btn_option2, R.id.btn_option3, R.id.btn_option4};
    private static final int[] PICTURE_IDS = {R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4};

    protected int selCategory;
    protected int selGame;
    protected int level;
    protected int totalQuestions;
    /** Set by the challenge fragments: a countdown of SECONDS_PER_QUESTION a question. */
    protected boolean challenge;
    /**
     * Elapsed seconds, counted by tick in every mode and sent to the score card as totalTime.
     */
    protected int seconds;
    /**
     * Seconds left in a challenge, set in onViewCreated to SECONDS_PER_QUESTION times the question
     * count, so 5 questions give 50.
     */
    protected int leftTime;
    protected int wrongAttempts;
    protected int totalAttempts;
    protected TextView progressView;
    protected TextView timeView;
    private final Handler handler = new Handler();
    /**
     * Set once by endGame; after that onClick and onResume do nothing, and a second endGame call
     * returns at once, so the score card opens only once.
     */
    protected boolean over;
    /**
     * Reposts itself every second unless a challenge's countdown has reached zero; in that case it
     * calls endGame instead and stops.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (challenge) {
                leftTime--;
            }
            showTime();
            if (challenge && leftTime <= 0) {
                endGame();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The four-choice games: the prompt is a target-language text or a picture; the options are
     * base or target texts, or pictures.
     */
    protected boolean picturePrompt;
    protected boolean targetOptions;
    protected boolean pictureOptions;
    /**
     * Parallel lists indexed by question: the prompt text or image name, the shuffled choices, and
     * the answer's index within those choices.
     */
    private final ArrayList<String> prompts = new ArrayList<String>();
    private final ArrayList<ArrayList<String>> options = new ArrayList<ArrayList<String>>();
    private final ArrayList<Integer> answers = new ArrayList<Integer>();
    /**
     * Index of the shown question; onClick advances it only on a right answer.
     */
    private int current;
    /**
     * Taps on the current question, reset by showQuestion; its value at the right tap sets the
     * PointsCounter award.
     */
    private int questionAttempts;
    protected final PointsCounter pointsCounter = new PointsCounter();
    protected final DecayingScore decayingScore = new DecayingScore();
    private TextView wordView;
    private ImageView pictureView;
    private final View[] optionViews = new View[4];

    public WordGameFragment() {
    }

    protected int layoutId() {
        return R.layout.fragment_word_game;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is a hook, so the match games inflate their own layout through the same code.
        View view = inflater.inflate(layoutId(), container, false);
        Intent intent = getActivity().getIntent();
        selCategory = intent.getIntExtra("selCategory", 0);
        selGame = intent.getIntExtra("selGame", 0);
        // When the extras are missing, level defaults to 1 and totalQuestions to 5.
        level = intent.getIntExtra("level", 1);
        totalQuestions = intent.getIntExtra("totalQuestions", 5);
        // Found here rather than in setupViews, so subclasses that override setupViews still have
        // the progress and time views.
        progressView = (TextView) view.findViewById(R.id.tv_game_progress);
        timeView = (TextView) view.findViewById(R.id.tv_game_time);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run before buildQuestions, because the match games add their buttons to
        // columns that setupViews finds.
        setupViews(view);
        buildQuestions();
        // Computed after buildQuestions, because questionCount depends on the questions it builds.
        leftTime = SECONDS_PER_QUESTION * questionCount();
        showTime();
        // An empty question list opens the score card straight away instead of showing a question.
        if (questionCount() == 0) {
            endGame();
        } else {
            showQuestion();
        }
    }

    /**
     * The level's word-length band: beginner (1) words of 4 to 6 letters, expert 7 or more.
     */
    protected int quizMode() {
        // Any level other than 2, including the default 1, gets mode 6.
        return level == 2 ? 7 : 6;
    }

    protected LanguageDatabase database() {
        return LanguageDatabase.getInstance(getActivity());
    }

    /**
     * Guess the Word: a target sentence (the third part of the card's target cell) with its base
     * word and three base words of other sets.
     */
    protected void buildQuestions() {
        // Each card becomes one question. The wrong choices come from getRandomWordNamesExcluding,
        // called with the card's set id.
        for (ImageWord card : database().getWordCards(QUIZ_TYPE, quizMode(), getActivity(), totalQuestions)) {
            addQuestion(card.getMeaning(), card.getBaseMeaning(),
                    database().getRandomWordNamesExcluding(QUIZ_TYPE, quizMode(), card.getSetId()));
        }
    }

    protected void setupViews(View view) {
        wordView = (TextView) view.findViewById(R.id.tv_game_word);
        pictureView = (ImageView) view.findViewById(R.id.iv_game_picture);
        // Only one of the prompt views and one of the option groups is visible, chosen by the
        // picturePrompt and pictureOptions flags.
        wordView.setVisibility(picturePrompt ? View.GONE : View.VISIBLE);
        pictureView.setVisibility(picturePrompt ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_text_options).setVisibility(pictureOptions ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_picture_options).setVisibility(pictureOptions ? View.VISIBLE : View.GONE);
        for (int i = 0; i < optionViews.length; i++) {
            // The tag is the option's position, 0 to 3, stored as a boxed Integer.
            optionViews[i] = view.findViewById(pictureOptions ? PICTURE_IDS[i] : OPTION_IDS[i]);
            optionViews[i].setTag(i);
            optionViews[i].setOnClickListener(this);
        }
    }

    /**
     * A question: its prompt, its answer and the wrong options, which are shown with the answer
     * in a random order.
     */
    protected void addQuestion(String prompt, String answer, ArrayList<String> others) {
        // The others are copied, so shuffling does not reorder the caller's list.
        ArrayList<String> choices = new ArrayList<String>(others);
        choices.add(answer);
        Collections.shuffle(choices);
        prompts.add(prompt);
        options.add(choices);
        // indexOf stores the first position that holds the answer's text; if one of the others has
        // the same text, that earlier position counts as right.
        answers.add(choices.indexOf(answer));
    }

    protected int questionCount() {
        return prompts.size();
    }

    protected void showQuestion() {
        questionAttempts = 0;
        // Shows a 1-based position; for example, current 0 of 5 questions shows 1/5.
        progressView.setText((current + 1) + "/" + questionCount());
        showPrompt(prompts.get(current));
        ArrayList<String> choices = options.get(current);
        for (int i = 0; i < optionViews.length; i++) {
            View option = optionViews[i];
            // Views past the number of choices are hidden. Every view is re-enabled at full alpha,
            // which undoes a wrong tap on the previous question.
            option.setVisibility(i < choices.size() ? View.VISIBLE : View.GONE);
            option.setEnabled(true);
            option.setAlpha(1f);
            if (i >= choices.size()) {
                continue;
            }
            if (pictureOptions) {
                showPicture((ImageView) option, choices.get(i));
            } else {
                showText((TextView) option, choices.get(i), targetOptions);
            }
        }
    }

    /**
     * The question's prompt: a picture, or a target-language text.
     */
    protected void showPrompt(String prompt) {
        if (picturePrompt) {
            showPicture(pictureView, prompt);
        } else {
            // A text prompt is always shown as target-language text.
            showText(wordView, prompt, true);
        }
    }

    protected void showText(TextView view, String text, boolean target) {
        // The host activity must be an ActionBarHomeActivity; the text is set through its
        // setTargetText or setBaseText.
        ActionBarHomeActivity host = (ActionBarHomeActivity) getActivity();
        if (target) {
            host.setTargetText(host, view, text);
        } else {
            host.setBaseText(host, view, text);
        }
    }

    /**
     * A word's picture from the content package's image folder.
     */
    protected void showPicture(ImageView view, String image) {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The path is the extraction path, then the package name, then /image/ and the file name.
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // view without a picture.
        view.setImageBitmap(BitmapFactory.decodeFile(prefs.getString("mainDBextractionPath", "")
                + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/image/" + image));
    }

    /**
     * A tapped option. The answer scores by the attempt it took (PointsCounter: 100, 75, 50, 0)
     * or, in a challenge, adds its share of DecayingScore's 500, which each wrong attempt cuts by
     * a tenth. A wrong option is disabled.
     */
    @Override
    public void onClick(View view) {
        // Taps after the game has ended are ignored.
        if (over) {
            return;
        }
        totalAttempts++;
        questionAttempts++;
        // The tag is the boxed index set in setupViews, so equals compares Integer values.
        if (answers.get(current).equals(view.getTag())) {
            if (challenge) {
                decayingScore.addScore(questionCount(), 1);
            } else {
                pointsCounter.addPoints(questionAttempts);
            }
            // After the last question, current equals questionCount and endGame runs instead of
            // showQuestion.
            current++;
            if (current < questionCount()) {
                showQuestion();
            } else {
                endGame();
            }
        } else {
            wrongAttempts++;
            if (challenge) {
                decayingScore.decayScore();
            }
            // Disabling the wrong option keeps it from being counted twice for the same question.
            view.setEnabled(false);
            view.setAlpha(0.4f);
        }
    }

    /**
     * The score out of MAX_SCORE.
     */
    protected int score() {
        // Practice scales points against 100 per question: 5 questions with 400 points give 400 *
        // 250 / 500 = 200. A challenge scales DecayingScore's 500 to 250, so 450 gives 225.
        float score = challenge ? decayingScore.getScore() * MAX_SCORE / 500f
                : pointsCounter.getPoints() * MAX_SCORE / (100f * questionCount());
        // The result is capped at MAX_SCORE.
        return Math.min(MAX_SCORE, Math.round(score));
    }

    protected void showTime() {
        timeView.setText((challenge ? leftTime : seconds) + " s");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the callback first means repeated resumes never run two ticks at once.
        handler.removeCallbacks(tick);
        if (!over) {
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    public void onPause() {
        // The clock stops while paused, so time in the background is not counted.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    /**
     * Opens the score card with the game's figures and closes the game.
     */
    protected void endGame() {
        if (over) {
            return;
        }
        over = true;
        // The pending tick is cancelled so the clock stops once the card is shown.
        handler.removeCallbacks(tick);
        Intent intent = new Intent(getActivity(), MatchScoreCardActivity.class);
        intent.putExtra("score", score());
        intent.putExtra("totalTime", seconds);
        intent.putExtra("totalQuestions", questionCount());
        intent.putExtra("wrongAttempts", wrongAttempts);
        intent.putExtra("totalAttempts", totalAttempts);
        intent.putExtra("selCategory", selCategory);
        intent.putExtra("selGame", selGame);
        intent.putExtra("level", level);
        // putResult runs after the base extras, so a subclass can overwrite one of them, such as
        // totalTime.
        putResult(intent);
        startActivity(intent);
        // The game activity finishes, so Back does not return to an ended game.
        getActivity().finish();
    }

    /**
     * More for the score card; the match challenges add leftTime and their preference.
     */
    protected void putResult(Intent intent) {
    }
}
