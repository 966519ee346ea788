/*
 * Drives a licensed app through a five-picture Picture Match challenge, waits six simulated
 * seconds, matches every picture, and checks the extras the score card receives and the average
 * time it shows. It then taps retry and checks that a new challenge opens with its full
 * fifty-second clock.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.seltavik.ld.lang.activity.WarOfWordsActivityTest.title;
import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageMatchGameTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so what licensed() and startApp() set up does not
        // carry into the next test.
        AppFixture.forget();
    }

    @Test
    public void pictureMatchChallengeEndsOnTheScoreCardWhichAveragesTheTimeUsed() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        // The 5 here is what the five pictures on each side and totalQuestions 5 below rest on.
        Activity game = GamePlayer.play(home, "Picture Match", 5, false, true);
        assertTrue(game instanceof ImageMatchGame);
        assertEquals("Picture Match Challenge", title(game));
        assertEquals("50 s", text(game, R.id.tv_game_time));
        ViewGroup pictures = (ViewGroup) game.findViewById(R.id.ll_left);
        assertEquals(5, pictures.getChildCount());
        assertNotNull(((ImageView) pictures.getChildAt(0)).getDrawable());
        assertEquals(5, ((ViewGroup) game.findViewById(R.id.ll_right)).getChildCount());
        GamePlayer.assertOptionsReachable(game);

        GamePlayer.wait(6);
        int wrong = GamePlayer.match(game);
        Activity card = GamePlayer.scoreCard();
        assertTrue(card instanceof MatchScoreCardActivity);
        assertEquals(50, extra(card, "totalTime"));
        // 44 is the 50-second budget minus the six waited seconds, so the card's average works out
        // to 6 / 5 = 1.2, printed as "1.20 s".
        assertEquals(44, extra(card, "leftTime"));
        assertEquals(wrong, extra(card, "wrongAttempts"));
        // Each of the five pictures needs one correct match, so every attempt is either one of the
        // wrong ones or one of those five.
        assertEquals(wrong + 5, extra(card, "totalAttempts"));
        assertEquals(5, extra(card, "totalQuestions"));
        assertEquals(1, extra(card, "selCategory"));
        assertEquals(11, extra(card, "selGame"));
        // FROM_IMAGE_MATCH_CHALLENGE made the card read leftTime: 6 s used over 5 pictures.
        assertEquals(String.format("%.02f", 6 / 5f) + " s", text(card, R.id.tv_average_time));
        assertEquals("Picture Match Challenge", title(card));

        // The 50 s on the reopened game shows that a fresh challenge started, not the old one
        // resumed with 44 s left.
        card.findViewById(R.id.ll_retry).performClick();
        game = AppFixture.openNext();
        assertTrue(game instanceof ImageMatchGame);
        assertEquals("50 s", text(game, R.id.tv_game_time));
    }
}
