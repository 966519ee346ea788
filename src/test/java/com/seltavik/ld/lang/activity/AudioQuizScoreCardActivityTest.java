/*
 * Robolectric test of the audio quiz score card. It opens the card repeatedly with the extras
 * Sound Dice would send, changing only the score, to check which scores enter the stored top three
 * and trigger the high-score sound. It then checks the card's figures, answer list, high-score
 * panel, share chooser and retry. Every media player the card creates is recorded through a
 * ShadowMediaPlayer create listener, and card reads only the newest one, so the listener must be
 * installed before the first card opens.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioQuizScoreCardActivityTest {

    /**
     * Filled by the create listener set up in the test and read by card, which looks only at the
     * last shadow added.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** The card as Sound Dice opens it, with the given score; whether it played the high-score sound. */
    private Activity card(Activity home, int score, boolean fanfare) {
        // A total time of 12 over 3 questions is the source of the 4.00 s average checked later,
        // and the three detail strings become the answer list rows.
        Intent intent = new Intent(home, AudioQuizScoreCardActivity.class).putExtra("score", score)
                .putExtra("totalTime", 12).putExtra("totalQuestions", 3).putExtra("wrongAttempts", 2)
                .putExtra("selCategory", 2).putExtra("selGame", 6).putExtra("level", 2)
                .putStringArrayListExtra("details", new ArrayList<String>(Arrays.asList(
                        "1. dog = 狗 - Wrong attempts: 0", "2. cat = 猫 - Wrong attempts: 2", "3. fish = 鱼 - Wrong attempts: 0")));
        Activity card = AppFixture.open(intent);
        // Fails, with the score in its message, when the newest player's played state differs from
        // fanfare. At least one player must have been created, or get(-1) throws.
        assertEquals("score " + score, fanfare, AudioGameSample1Test.played(players.get(players.size() - 1)));
        return card;
    }

    @Test
    public void theCardSoundsANewTopThreeScoreStoresItListsTheAnswersSharesAndRetries() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // Every media source reports a length of 300 here, so players created by the card have
        // media to prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Nothing stored: no high scores to show. The first score is stored without the sound.
        assertEquals(View.GONE, card(home, 0, false).findViewById(R.id.btn_highscore).getVisibility());
        // Trace of the top three: 120 is the first stored score and gets no sound. 80 gets the
        // sound while fewer than three scores are stored, and 200 tops the list. 50 is below the
        // full list 200, 120, 80 and stays silent. 100 beats 80 and replaces it, leaving 200, 120,
        // 100.
        card(home, 120, false);
        card(home, 80, true);
        card(home, 200, true);
        card(home, 50, false);
        Activity card = card(home, 100, true);
        // The two arguments match the selCategory and selGame extras, and the scores come back as
        // floats in descending order.
        assertEquals(Arrays.asList(200f, 120f, 100f), UserDataStore.getInstance(home).getTopHighScores(2, 6));

        assertEquals("100.0", text(card, R.id.tv_score));
        // A total of 12 s over 3 questions gives 4.00 s, printed with two decimals.
        assertEquals("4.00 s", text(card, R.id.tv_average_time));
        assertEquals("Sound Dice", WarOfWordsActivityTest.title(card));
        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        assertEquals(3, answers.getCount());
        assertEquals("2. cat = 猫 - Wrong attempts: 2",
                ((TextView) answers.getAdapter().getView(1, null, answers)).getText().toString());

        // The high-score panel replaces the main panel and shows the stored scores as whole
        // numbers; back brings the main panel again.
        card.findViewById(R.id.btn_highscore).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl3).getVisibility());
        assertEquals("200", text(card, R.id.tv_firstscore));
        assertEquals("120", text(card, R.id.tv_secondscore));
        assertEquals("100", text(card, R.id.tv_thirdscore));
        card.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl2).getVisibility());

        card.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the SEND intent. That
        // intent's text ends with the score and the store link, and it attaches a screenshot file
        // as its stream.
        Intent chooser = GamePlayer.nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" 100.0 https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin"));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("screenshot.jpg"));

        // Retry starts the same game again, carrying over the card's question count, level and
        // category.
        card.findViewById(R.id.btn_retry).performClick();
        Activity game = AppFixture.openNext();
        assertTrue(game instanceof AudioGameSample2);
        assertEquals(3, game.getIntent().getIntExtra("totalQuestions", 0));
        assertEquals(2, game.getIntent().getIntExtra("level", 0));
        assertEquals(2, game.getIntent().getIntExtra("selCategory", 0));
    }
}
