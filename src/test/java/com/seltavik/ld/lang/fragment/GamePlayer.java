/*
 * The helpers chain as play = menu, then level, then start. Each tap is followed by
 * AppFixture.openNext, which takes the activity that tap launched. answer or match then drives the
 * game screen until it finishes, and scoreCard takes the activity the game opened after that.
 * Tests read the card's results through extra (Intent extras) and text (on-screen TextViews).
 * OPTIONS holds both the text-button and the picture option ids, so one loop serves word games and
 * picture games alike.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.mandarin.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the games as a user does, from the home screen's game button through the
 * game menu and the level screen, and reads the score card the game opens.
 */
public final class GamePlayer {

    /**
     * Buttons come before pictures, and answer taps them in this order. A question's tap count is
     * therefore the position of the right option among the shown, enabled ones.
     */
    private static final int[] OPTIONS = {R.id.btn_option1, R.id.btn_option2, R.id.btn_option3, R.id.btn_option4,
            R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4};

    private GamePlayer() {
    }

    /** The home screen's game button: the game menu. */
    public static Activity menu(Activity home) throws Exception {
        home.findViewById(R.id.fab).performClick();
        return AppFixture.openNext();
    }

    /** The menu's row of the game: the level screen. */
    public static Activity level(Activity menu, String game) {
        // Rows are built through the adapter's getView rather than read from laid-out children, so
        // a game whose row lies below the visible part of the list is still found.
        ListView games = (ListView) menu.findViewById(R.id.lv_games);
        for (int i = 0; i < games.getCount(); i++) {
            View row = games.getAdapter().getView(i, null, games);
            if (game.equals(text(row, R.id.tv_game_name))) {
                // The row's position doubles as its item id.
                games.performItemClick(row, i, i);
                return AppFixture.openNext();
            }
        }
        throw new AssertionError("no game " + game);
    }

    /** Picks the count (on the slider), the level and the mode, then Start: the game screen. */
    public static Activity start(Activity level, int questions, boolean expert, boolean challenge) {
        ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(questions);
        // Expert picks the hard level button, otherwise the easy one; the tests expect these as
        // level 2 and level 1 on the score card.
        level.findViewById(expert ? R.id.btn_level_hard : R.id.btn_level_easy).performClick();
        if (challenge) {
            level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        }
        level.findViewById(R.id.btn_start).performClick();
        AppFixture.settle();
        return AppFixture.openNext();
    }

    public static Activity play(Activity home, String game, int questions, boolean expert, boolean challenge)
            throws Exception {
        return start(level(menu(home), game), questions, expert, challenge);
    }

    /**
     * Every option shown, and every word and picture of a match game, can be brought whole onto
     * the screen, as a user scrolls to it.
     */
    public static void assertOptionsReachable(Activity game) {
        // Gathers the shown four-choice options plus every child of the two match columns. Games
        // without columns get null from findViewById, hence the null guard in the column loop.
        List<View> options = new ArrayList<View>();
        for (int id : OPTIONS) {
            View option = game.findViewById(id);
            if (option != null && option.isShown()) {
                options.add(option);
            }
        }
        for (int id : new int[]{R.id.ll_left, R.id.ll_right}) {
            ViewGroup column = (ViewGroup) game.findViewById(id);
            for (int i = 0; column != null && i < column.getChildCount(); i++) {
                options.add(column.getChildAt(i));
            }
        }
        // At least four targets must exist, so a screen that drew no options fails here rather
        // than passing vacuously.
        assertTrue(options.size() >= 4);
        for (View option : options) {
            // With immediate set to true, any scrolling parent jumps to the option at once. A
            // visible rectangle as tall as the view then means no part of it stays clipped.
            option.requestRectangleOnScreen(new Rect(0, 0, option.getWidth(), option.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(option.getGlobalVisibleRect(shown) && shown.height() == option.getHeight());
        }
    }

    /** Lets the game's clock run. */
    public static void wait(int seconds) {
        // idleFor advances the main looper's clock and runs every delayed message due within that
        // span, so countdown ticks fire as if the time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Answers every question of a four-choice game, trying the options in order until the right
     * one; returns the taps each question took.
     */
    public static List<Integer> answer(Activity game) {
        List<Integer> taps = new ArrayList<Integer>();
        TextView progress = (TextView) game.findViewById(R.id.tv_game_progress);
        // One pass per question: the progress text is remembered, then options are tapped until
        // the game finishes or that text changes. For example, if the right answer is the third
        // shown option, 3 is recorded, two taps of them wrong.
        while (!game.isFinishing()) {
            String question = progress.getText().toString();
            int tapped = 0;
            for (int id : OPTIONS) {
                View option = game.findViewById(id);
                if (option.isShown() && option.isEnabled()) {
                    option.performClick();
                    tapped++;
                    if (game.isFinishing() || !question.equals(progress.getText().toString())) {
                        break;
                    }
                }
            }
            // A pass that taps without advancing still records its count, and the loop retries the
            // same question.
            taps.add(tapped);
        }
        return taps;
    }

    /**
     * Matches every pair of a match game: each left word against the right words in order until
     * it leaves the column; returns the wrong attempts.
     */
    public static int match(Activity game) {
        ViewGroup left = (ViewGroup) game.findViewById(R.id.ll_left);
        ViewGroup right = (ViewGroup) game.findViewById(R.id.ll_right);
        int wrong = 0;
        // Each left word is clicked, then visible right words in order until the word hides. Every
        // right tap after which the word is still visible counts as one miss. For example, a match
        // at the third visible right word adds 2.
        for (int l = 0; l < left.getChildCount(); l++) {
            View word = left.getChildAt(l);
            word.performClick();
            for (int r = 0; r < right.getChildCount() && word.getVisibility() == View.VISIBLE; r++) {
                if (right.getChildAt(r).getVisibility() == View.VISIBLE) {
                    right.getChildAt(r).performClick();
                    wrong += word.getVisibility() == View.VISIBLE ? 1 : 0;
                }
            }
        }
        return wrong;
    }

    /** The score card the game opened (its Intent stays readable as getIntent()). */
    public static Activity scoreCard() {
        return AppFixture.openNext();
    }

    public static int extra(Activity scoreCard, String name) {
        Intent intent = scoreCard.getIntent();
        // The presence check makes a missing extra fail by name instead of being read as -1.
        if (!intent.hasExtra(name)) {
            throw new AssertionError("no extra " + name);
        }
        return intent.getIntExtra(name, -1);
    }

    public static String text(Activity activity, int id) {
        // Searches the whole window's view tree, so text in any part of the activity's window is
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the following start in
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
