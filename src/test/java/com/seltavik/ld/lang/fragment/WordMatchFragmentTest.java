/*
 * Plays "Word Match" with 5 pairs, first as practice, then as challenge. GamePlayer.match pairs
 * the words by trial and counts the misses. The practice card must report those misses, the
 * attempts and a score no lower than the penalty allows. The challenge waits 5 s first, then
 * checks the time extras and the average-time text, and checks that the challenge flag in the
 * preferences reads false afterwards.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.TextMatchGame;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WordMatchFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void wordMatchPairsFiveWordsAndTheChallengeHandsItsTimeLeftToTheScoreCard() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        Activity game = GamePlayer.play(home, "Word Match", 5, false, false);
        assertTrue(game instanceof TextMatchGame);
        assertEquals(5, ((ViewGroup) game.findViewById(R.id.ll_left)).getChildCount());
        // Match progress counts pairs already made, so it starts at 0/5.
        assertEquals("0/5", text(game, R.id.tv_game_progress));
        int wrong = GamePlayer.match(game);
        Activity card = GamePlayer.scoreCard();
        assertEquals(5, extra(card, "totalQuestions"));
        assertEquals(wrong, extra(card, "wrongAttempts"));
        assertEquals(wrong + 5, extra(card, "totalAttempts"));
        assertEquals(12, extra(card, "selGame"));
        // 50 a pair; a miss takes 20 off what was scored.
        assertTrue(extra(card, "score") >= 250 - 20 * wrong);

        game = GamePlayer.play(home, "Word Match", 5, false, true);
        assertEquals("50 s", text(game, R.id.tv_game_time));
        // Five seconds pass before any tap, so 45 of the 50 s remain when matching ends.
        GamePlayer.wait(5);
        wrong = GamePlayer.match(game);
        card = GamePlayer.scoreCard();
        assertEquals(50, extra(card, "totalTime"));
        assertEquals(45, extra(card, "leftTime"));
        assertEquals(1, extra(card, "selCategory"));
        // The score card averages the time played and clears the challenge's mark.
        assertEquals(String.format("%.02f", 1f) + " s", text(card, R.id.tv_average_time));
        // The default is true, so this passes only if the flag is stored and false.
        assertFalse(card.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getBoolean("FROM_TEXT_MATCH_CHALLENGE", true));
    }
}
