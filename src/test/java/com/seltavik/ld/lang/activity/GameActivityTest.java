/*
 * Robolectric tests of the games menu, the level screen that sets up a game, and the rating prompt
 * the menu shows after enough score cards. GamePlayer drives the flow from the home screen through
 * menu, level and game to the score card. The tests check the menu order, and how the question
 * slider and challenge mode shape the intent that starts a game. They also check that the menu
 * reads and resets a score-card counter kept in shared preferences.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void theMenuListsTheGamesAndTheLevelScreenStartsTheChosenOne() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        Activity menu = GamePlayer.menu(home);
        assertTrue(menu instanceof GameActivity);
        ListView games = (ListView) menu.findViewById(R.id.lv_games);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < games.getCount(); i++) {
            // Each name is read from a row view the adapter builds on demand, so the list needs no
            // layout pass.
            names.add(text(games.getAdapter().getView(i, null, games), R.id.tv_game_name));
        }
        assertEquals(Arrays.asList("Army of Categories", "Word Battle", "War of Words", "Guess the Word", "Scramble",
                "Sound Champ", "Sound Dice", "Picture Round", "Picture Match", "Word Match", "Guess the Picture"), names);

        Activity level = GamePlayer.level(menu, "Guess the Word");
        assertTrue(level instanceof GameLevelActivity);
        assertEquals("Guess the Word", ((GameLevelActivity) level).getSupportActionBar().getTitle());
        // Practice again after another count: the slider shows the 5 it resets to.
        SeekBar slider = (SeekBar) level.findViewById(R.id.sb_no_of_questions);
        // Choosing challenge hides the slider. Choosing practice again brings it back reset to 5
        // whatever it held, here 8, and the label follows.
        slider.setProgress(8);
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        assertEquals(View.GONE, slider.getVisibility());
        level.findViewById(R.id.btn_selecte_game).performClick();
        assertEquals(5, slider.getProgress());
        assertEquals("Number of words:- 5", text(level, R.id.tv_sel_questions));

        // The count set before switching to challenge is kept. Seven on the slider, then hard,
        // then challenge gives totalQuestions 7 and level 2 in the intent, with Guess the Word as
        // game 3 in category 1.
        slider.setProgress(7);
        level.findViewById(R.id.btn_level_hard).performClick();
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        assertEquals("Guess the Word Challenge", ((GameLevelActivity) level).getSupportActionBar().getTitle());
        level.findViewById(R.id.btn_start).performClick();
        AppFixture.settle();
        // peekNextStartedActivity leaves the intent queued so openNext can still launch it; the
        // level screen finishes as it starts the game.
        Intent game = shadowOf(level).peekNextStartedActivity();
        assertEquals(GuessTheWordActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("selCategory", -1));
        assertEquals(3, game.getIntExtra("selGame", -1));
        assertEquals(2, game.getIntExtra("level", -1));
        assertEquals(7, game.getIntExtra("totalQuestions", -1));
        assertTrue(level.isFinishing());
        Activity guess = AppFixture.openNext();
        // Seven words give 70 s on the game timer, ten seconds a word.
        assertEquals("70 s", text(guess, R.id.tv_game_time));
    }

    @Test
    public void afterThreeMatchScoreCardsTheMenuAsksForARating() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        // Three rounds of Word Match each end on a score card. The first two cards use retry,
        // which reopens TextMatchGame as game 12.
        Activity game = GamePlayer.play(home, "Word Match", 5, false, false);
        for (int card = 1; card <= 3; card++) {
            GamePlayer.match(game);
            Activity scoreCard = GamePlayer.scoreCard();
            if (card < 3) {
                // Retry plays the same game again.
                scoreCard.findViewById(R.id.ll_retry).performClick();
                game = AppFixture.openNext();
                assertTrue(game instanceof TextMatchGame);
                assertEquals(12, game.getIntent().getIntExtra("selGame", -1));
            }
        }
        // No rating dialog is showing after the third card. It appears only once the menu opens,
        // and the menu then sets counter_for_score_card back to 0.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        GamePlayer.menu(home);
        AlertDialog rater = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rater.isShowing());
        assertEquals("If you enjoy Speak Mandarin, please take a moment to rate it.",
                shadowOf(rater).getMessage().toString());
        assertEquals(0, home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getInt("counter_for_score_card", -1));
    }
}
