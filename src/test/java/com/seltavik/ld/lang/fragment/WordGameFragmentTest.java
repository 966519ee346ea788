/*
 * Plays "Guess the Word" as beginner practice with 3 questions, then as expert challenge with 5
 * unanswered questions. The practice run waits 4 s, answers everything, and checks every
 * score-card extra against what the taps imply. The challenge run lets the countdown expire and
 * checks that the card reports zero score, full time and no attempts.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.GuessTheWordActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.PointsCounter;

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
public class WordGameFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void guessTheWordScoresEachAnswerByItsAttemptAndTheChallengeEndsWithItsCountdown() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        // Practice, beginner, 3 questions: a target sentence and four base words.
        Activity game = GamePlayer.play(home, "Guess the Word", 3, false, false);
        assertTrue(game instanceof GuessTheWordActivity);
        // Progress counts from the question being shown, so it starts at 1/3.
        assertEquals("1/3", text(game, R.id.tv_game_progress));
        assertTrue(text(game, R.id.tv_game_word).length() > 0);
        // Four seconds pass on the game clock before any tap, so totalTime must reach at least 4.
        GamePlayer.wait(4);
        List<Integer> taps = GamePlayer.answer(game);
        PointsCounter expected = new PointsCounter();
        int wrong = 0;
        for (int tapped : taps) {
            expected.addPoints(tapped);
            wrong += tapped - 1;
        }
        Activity card = GamePlayer.scoreCard();
        assertTrue(card instanceof MatchScoreCardActivity);
        assertEquals(3, taps.size());
        // 300 is 100 per question times 3 questions, rescaled onto 250.
        assertEquals(Math.round(expected.getPoints() * 250 / 300f), extra(card, "score"));
        assertEquals(3, extra(card, "totalQuestions"));
        assertEquals(wrong, extra(card, "wrongAttempts"));
        // Each question adds one right tap to its wrong ones: e.g. taps [1, 2, 1] give 1 wrong and
        // 4 total.
        assertEquals(wrong + 3, extra(card, "totalAttempts"));
        assertTrue(extra(card, "totalTime") >= 4);
        assertEquals(0, extra(card, "selCategory"));
        assertEquals(3, extra(card, "selGame"));
        assertEquals(1, extra(card, "level"));
        // The card shows the same score it received as an extra.
        assertEquals("" + extra(card, "score"), text(card, R.id.tv_score));

        // Challenge, expert, unanswered: 10 s a question, then the score card with nothing scored.
        game = GamePlayer.play(home, "Guess the Word", 5, true, true);
        assertEquals("50 s", text(game, R.id.tv_game_time));
        // One second past the 50 s countdown, so its final tick has run and the game has ended.
        GamePlayer.wait(51);
        assertTrue(game.isFinishing());
        card = GamePlayer.scoreCard();
        assertEquals(0, extra(card, "score"));
        // An expired challenge reports the full countdown as its time.
        assertEquals(50, extra(card, "totalTime"));
        assertEquals(0, extra(card, "totalAttempts"));
        assertEquals(1, extra(card, "selCategory"));
        // Expert is reported as level 2, beginner as level 1.
        assertEquals(2, extra(card, "level"));
    }
}
