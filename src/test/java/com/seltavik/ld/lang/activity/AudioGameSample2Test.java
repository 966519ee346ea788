/*
 * Robolectric test that plays the Sound Dice audio game from a home screen with sounds. It checks
 * that the game shows picture options instead of text buttons, then answers every question and
 * inspects the audio score card's extras and per-question answer lines. The home screen and sound
 * checks come from AudioGameSample1Test, and that class's static list of media players is shared
 * state that must be emptied after each run.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.seltavik.ld.lang.activity.AudioGameSample1Test.homeWithSounds;
import static com.seltavik.ld.lang.activity.AudioGameSample1Test.lastSound;
import static com.seltavik.ld.lang.activity.WarOfWordsActivityTest.title;
import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioGameSample2Test {

    @After
    public void tearDown() throws Exception {
        // The players list is static in AudioGameSample1Test. Without clearing it, shadows created
        // here would still be present in the next test's lastSound and played checks.
        AudioGameSample1Test.players.clear();
        AppFixture.forget();
    }

    @Test
    public void soundDicePlaysTheWordAndTakesItsPictureThenTheAudioScoreCard() throws Exception {
        Activity home = homeWithSounds();

        // The 3 is the question count, which the score card echoes back below as totalQuestions.
        Activity game = GamePlayer.play(home, "Sound Dice", 3, true, false);
        assertTrue(game instanceof AudioGameSample2);
        assertEquals("Sound Dice", title(game));
        lastSound();
        // Picture options are filled and shown while the text buttons stay hidden, which separates
        // this game's layout from the text-based games.
        assertNotNull(((ImageView) game.findViewById(R.id.iv_option1)).getDrawable());
        assertTrue(game.findViewById(R.id.iv_option4).isShown());
        assertTrue(!game.findViewById(R.id.btn_option1).isShown());

        // The returned list counts taps per question, and the last tap on a question is the right
        // one. A first question answered at the third tap therefore records 3 - 1 = 2 wrong
        // attempts, as the pattern below expects.
        List<Integer> taps = GamePlayer.answer(game);
        Activity card = GamePlayer.scoreCard();
        assertTrue(card instanceof AudioQuizScoreCardActivity);
        // Sound Dice is game 6 at level 2, the same pair AudioQuizScoreCardActivityTest puts in
        // its card intent.
        assertEquals(6, extra(card, "selGame"));
        assertEquals(2, extra(card, "level"));
        assertEquals(3, extra(card, "totalQuestions"));
        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        assertEquals(3, answers.getCount());
        // Each line names the base word and the target word heard.
        assertTrue((String) answers.getItemAtPosition(0),
                ((String) answers.getItemAtPosition(0)).matches("1\\. .+ = .+ - Wrong attempts: " + (taps.get(0) - 1)));
    }
}
