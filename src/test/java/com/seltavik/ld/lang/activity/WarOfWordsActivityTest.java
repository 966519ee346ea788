/*
 * Plays the three tile games that WarOfWordsActivity hosts (Army of Categories, Word Battle and
 * War of Words) through GamePlayer and TilePlayer. Each game must end on MatchScoreCardActivity
 * with figures that agree with the rounds played. assertScoreCard recomputes the totals from
 * TilePlayer's per-round counts, and title reads the support action bar. The last game's retry
 * button must reopen the same challenge at its first round.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.fragment.TilePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WarOfWordsActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    static String title(Activity game) {
        // The cast requires an AppCompatActivity with a support action bar.
        return ((AppCompatActivity) game).getSupportActionBar().getTitle().toString();
    }

    /** The score card of the rounds played, with the game's figures; returns it. */
    static Activity assertScoreCard(List<int[]> rounds, int game, int category, int level) {
        // GamePlayer.scoreCard gives the activity reached at the end of play, which must be the
        // score card.
        Activity card = GamePlayer.scoreCard();
        assertTrue(card instanceof MatchScoreCardActivity);
        // Element 0 of each round counts wrong taps and element 1 the other taps; for example,
        // rounds {1,3} and {0,3} give wrongAttempts 1 and totalAttempts (1+3)+(0+3) = 7.
        int wrong = 0;
        int taps = 0;
        for (int[] round : rounds) {
            wrong += round[0];
            taps += round[0] + round[1];
        }
        // The expected score comes from TilePlayer.score, whose flag is true only when category is
        // 1, as in the challenge game below.
        assertEquals(TilePlayer.score(rounds, category == 1), extra(card, "score"));
        assertEquals(rounds.size(), extra(card, "totalQuestions"));
        assertEquals(wrong, extra(card, "wrongAttempts"));
        assertEquals(taps, extra(card, "totalAttempts"));
        assertEquals(game, extra(card, "selGame"));
        assertEquals(category, extra(card, "selCategory"));
        assertEquals(level, extra(card, "level"));
        return card;
    }

    @Test
    public void armyOfCategoriesWordBattleAndWarOfWordsEndOnTheScoreCardWhoseRetryReopensThem() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        // Army of Categories: a category and a language; its three words are found in any order,
        // and a wrong tile is disabled.
        Activity game = GamePlayer.play(home, "Army of Categories", 2, false, false);
        assertTrue(game instanceof WarOfWordsActivity);
        assertEquals("Army of Categories", title(game));
        // The step line starts with one blank per word still to be found, three in all.
        assertTrue(text(game, R.id.tv_game_step), text(game, R.id.tv_game_step).endsWith(": _, _, _"));
        List<int[]> rounds = TilePlayer.play(game);
        assertEquals(2, rounds.size());
        for (int[] round : rounds) {
            // Each round takes its three words, and element 2 is 0 in every round.
            assertEquals(3, round[1]);
            assertEquals(0, round[2]);
        }
        // Army of Categories reports game 0, category 0 and level 1.
        assertScoreCard(rounds, 0, 0, 1);

        // Word Battle, expert: an English word, found in each language asked in turn.
        game = GamePlayer.play(home, "Word Battle", 2, true, false);
        assertEquals("Word Battle", title(game));
        assertTrue(text(game, R.id.tv_game_step).matches("[A-Z][a-z ]+: _"));
        // The expert flag raises the reported level to 2 for Word Battle, game 1.
        assertScoreCard(TilePlayer.play(game), 1, 0, 2);

        // War of Words, challenge: three categories asked in turn, against the countdown.
        game = GamePlayer.play(home, "War of Words", 2, false, true);
        assertEquals("War of Words Challenge", title(game));
        // The challenge starts its countdown at 20 s.
        assertEquals("20 s", text(game, R.id.tv_game_time));
        // War of Words reports game 2; category 1 makes the expected score use the challenge flag,
        // and the card keeps the challenge title.
        Activity card = assertScoreCard(TilePlayer.play(game), 2, 1, 1);
        assertEquals("War of Words Challenge", title(card));

        // Retry must open a new WarOfWordsActivity with the same title, starting at round 1 of 2.
        card.findViewById(R.id.ll_retry).performClick();
        game = AppFixture.openNext();
        assertTrue(game instanceof WarOfWordsActivity);
        assertEquals("War of Words Challenge", title(game));
        assertEquals("1/2", text(game, R.id.tv_game_progress));
    }
}
