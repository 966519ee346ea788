/*
 * Plays "Guess the Picture" twice from a licensed start: expert practice with 3 questions, then
 * expert challenge. The practice run checks that the screen shows a Han-script word, hides the
 * text buttons and fills all four picture options. It then checks that the card reports three
 * questions, level 2 and selGame 13. The challenge run checks the card's wrong attempts against
 * the taps spent and requires a positive score.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.widget.ImageView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.activity.TextImagesGameActivity;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageGameFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void guessVisualForWordShowsATargetWordWithFourPicturesInPracticeAndChallenge() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        Activity game = GamePlayer.play(home, "Guess the Picture", 3, true, false);
        assertTrue(game instanceof TextImagesGameActivity);
        GamePlayer.assertOptionsReachable(game);
        // \p{IsHan} matches any Han-script character, so the prompt must contain at least one.
        assertTrue(text(game, R.id.tv_game_word).matches(".*\\p{IsHan}.*"));
        // A picture game hides the text buttons, so answer only taps the picture options.
        assertFalse(game.findViewById(R.id.btn_option1).isShown());
        for (int id : new int[]{R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4}) {
            assertNotNull(((ImageView) game.findViewById(id)).getDrawable());
        }
        List<Integer> taps = GamePlayer.answer(game);
        Activity card = GamePlayer.scoreCard();
        assertEquals(3, taps.size());
        assertEquals(2, extra(card, "level"));
        assertEquals(13, extra(card, "selGame"));

        game = GamePlayer.play(home, "Guess the Picture", 3, true, true);
        taps = GamePlayer.answer(game);
        card = GamePlayer.scoreCard();
        int wrong = 0;
        for (int tapped : taps) {
            // Every tap beyond the last, right one was wrong; taps of [1, 3, 2] give 0 + 2 + 1 =
            // 3.
            wrong += tapped - 1;
        }
        assertEquals(wrong, extra(card, "wrongAttempts"));
        // Challenge mode is reported as category 1, practice as 0.
        assertEquals(1, extra(card, "selCategory"));
        assertTrue(extra(card, "score") > 0);
    }
}
