/*
 * Robolectric tests that play the Scramble word game end to end through GamePlayer and TilePlayer,
 * then check the score card and the exit dialog. The first test starts from the home screen with
 * three questions, compares the blank row with the tiles played, retries from the score card and
 * then backs out. The second starts from the level screen at the slider's maximum with Mandarin as
 * target, and the third opens the game without a licence. Score-card checks and the title lookup
 * come from WarOfWordsActivityTest, and forget resets the app after each test.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.fragment.TilePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.seltavik.ld.lang.activity.WarOfWordsActivityTest.assertScoreCard;
import static com.seltavik.ld.lang.activity.WarOfWordsActivityTest.title;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrambleActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void scrambleAsksTheTargetWordsLettersInOrderAndItsScoreCardRetriesIt() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        // Three questions with both flags false; the score-card arguments below are checked
        // against the rounds this produces.
        Activity game = GamePlayer.play(home, "Scramble", 3, false, false);
        assertTrue(game instanceof ScrambleActivity);
        assertEquals("Scramble", title(game));
        // The base word, and a "_" for each letter of its target word, all of them on the tiles.
        assertTrue(text(game, R.id.tv_game_word).length() > 0);
        String blanks = text(game, R.id.tv_game_step);
        // One underscore per letter of the target word; the shipped words give between 4 and 6,
        // and the string itself is the failure message.
        assertTrue(blanks, blanks.matches("_{4,6}"));
        // Each int[] is one round as TilePlayer reports it; element 1 of the first round must
        // equal the number of blanks.
        List<int[]> rounds = TilePlayer.play(game);
        assertEquals(blanks.length(), rounds.get(0)[1]);
        for (int[] round : rounds) {
            // Every tile is a letter still to come, so a wrong one stays.
            assertEquals(round[0], round[2]);
        }
        // Checks the card against the rounds played with the arguments 4, 0 and 1, and returns the
        // card activity so retry can be tapped on it.
        Activity card = assertScoreCard(rounds, 4, 0, 1);
        assertEquals("Scramble", title(card));

        card.findViewById(R.id.ll_retry).performClick();
        // Retry must start another ScrambleActivity.
        game = AppFixture.openNext();
        assertTrue(game instanceof ScrambleActivity);

        // Back asks first: No keeps the game, Yes leaves it.
        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the game?", shadowOf(exit).getMessage().toString());
        // The negative button dismisses only the dialog, so the game keeps running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFixture.settle();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        yes.performClick();
        AppFixture.settle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void expertScrambleWithMandarinAsTargetPlaysAsManyWordsAsTheLevelScreenOffers() throws Exception {
        AppFixture.licensed();
        Activity level = GamePlayer.level(GamePlayer.menu(AppFixture.startApp()), "Scramble");
        // The slider's maximum is the largest question count offered, and exactly that many rounds
        // must be played.
        int most = ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).getMax();

        Activity game = GamePlayer.start(level, most, true, false);
        // Mandarin, the default target: a word of 7 or more characters for a one-word base word.
        assertTrue(text(game, R.id.tv_game_word).matches("[A-Za-z]+"));
        assertTrue(text(game, R.id.tv_game_step).matches("_{7,18}"));
        List<int[]> rounds = TilePlayer.play(game);
        assertEquals(most, rounds.size());
        assertScoreCard(rounds, 4, 0, 2);
    }

    @Test
    public void unlicensedTheGameCloses() throws Exception {
        // Opened directly without AppFixture.licensed, so the game must close at once with a toast
        // naming the missing licence.
        Activity game = AppFixture.open(new Intent(RuntimeEnvironment.getApplication(), ScrambleActivity.class));
        assertTrue(game.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not licensed"));
    }
}
