/*
 * Plays "Picture Round" twice with 4 beginner questions, once as practice and once as challenge.
 * Both runs rebuild the expected score from the taps that GamePlayer.answer records. Practice
 * feeds each question's attempt count into PointsCounter. The challenge applies DecayingScore once
 * per wrong tap before adding the question's share. The score card must report the same rounded
 * numbers plus the game, mode and time extras.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.widget.ImageView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.ImageGame;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.DecayingScore;
import com.seltavik.ld.lang.utils.PointsCounter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageQuizFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void visualRoundQuizShowsAPictureWithFourTargetWordsInPracticeAndChallenge() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        Activity game = GamePlayer.play(home, "Picture Round", 4, false, false);
        assertTrue(game instanceof ImageGame);
        GamePlayer.assertOptionsReachable(game);
        // The prompt is a picture, and the options are words, the reverse of "Guess the Picture".
        assertNotNull(((ImageView) game.findViewById(R.id.iv_game_picture)).getDrawable());
        assertTrue(text(game, R.id.btn_option1).matches(".*\\p{IsHan}.*"));
        List<Integer> taps = GamePlayer.answer(game);
        PointsCounter points = new PointsCounter();
        for (int tapped : taps) {
            points.addPoints(tapped);
        }
        Activity card = GamePlayer.scoreCard();
        assertEquals(4, extra(card, "totalQuestions"));
        // 400 is 100 per question times 4 questions, so the counter's total is rescaled onto the
        // card's 250. Math.round of a float yields an int to compare with the extra.
        assertEquals(Math.round(points.getPoints() * 250 / 400f), extra(card, "score"));
        assertEquals(10, extra(card, "selGame"));

        // The challenge: each right answer adds its share of 500, each wrong one takes a tenth off;
        // the score card gets half.
        game = GamePlayer.play(home, "Picture Round", 4, false, true);
        // The countdown shows 10 s per question, 40 s for 4.
        assertEquals("40 s", text(game, R.id.tv_game_time));
        taps = GamePlayer.answer(game);
        DecayingScore decaying = new DecayingScore();
        for (int tapped : taps) {
            // Wrong taps come before the right one within a question, so their decays hit the
            // running score before that question's share is added; reversing the order would
            // change the total.
            for (int wrong = 1; wrong < tapped; wrong++) {
                decaying.decayScore();
            }
            // The first argument is the question count, 4, which sets each right answer's share.
            decaying.addScore(4, 1);
        }
        card = GamePlayer.scoreCard();
        assertEquals(Math.round(decaying.getScore() / 2), extra(card, "score"));
        assertEquals(1, extra(card, "selCategory"));
        // No wait ran, so the clock never reached the full 40 s.
        assertTrue(extra(card, "totalTime") < 40);
    }
}
