/*
 * Tests the score card both as reached through a real four-question Guess the Word round and as
 * opened directly with hand-built extras. Share must lead to a chooser whose send intent carries
 * the score text and a screenshot written to external storage and exposed through the app's
 * content provider. Retry must start the same game again with the same category, game, level and
 * question count, and finish the card. A second test maps scores to stars and trophies, and
 * category and game pairs to titles and retry targets.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchScoreCardActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void shareSendsTheScreenshotAndRetryPlaysTheSameGameAgain() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // Four questions here is why the retry intent below must carry totalQuestions 4.
        Activity game = GamePlayer.play(home, "Guess the Word", 4, false, false);
        GamePlayer.answer(game);
        Activity card = GamePlayer.scoreCard();
        // The score is read back from the card's own extras, so the share text check holds
        // whatever the round scored.
        int score = GamePlayer.extra(card, "score");
        assertEquals("Guess the Word", ((MatchScoreCardActivity) card).getSupportActionBar().getTitle());

        card.findViewById(R.id.ll_share).performClick();
        Intent chooser = GamePlayer.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The score must sit between spaces and be followed directly by the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + score + " https://play.google.com/"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, not a raw file path,
        // while its path still ends in the screenshot's name.
        assertEquals("com.seltavik.ld.lang.mandarin.provider", image.getAuthority());
        File screenshot = new File(card.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "Speak Mandarin/screenshot.jpg");
        // A non-zero length shows that the screenshot was actually written before the share intent
        // was sent.
        assertTrue(screenshot.length() > 0);
        assertTrue(image.getPath().endsWith("/Speak Mandarin/screenshot.jpg"));

        card.findViewById(R.id.ll_retry).performClick();
        Intent retry = GamePlayer.nextStarted();
        assertEquals(GuessTheWordActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(0, retry.getIntExtra("selCategory", -1));
        assertEquals(3, retry.getIntExtra("selGame", -1));
        assertEquals(1, retry.getIntExtra("level", -1));
        assertEquals(4, retry.getIntExtra("totalQuestions", -1));
        // The card finishes itself on retry, so going back from the new game does not return to
        // the old score.
        assertTrue(card.isFinishing());
    }

    @Test
    public void starsTrophyTitleAndRetryFollowTheScoreAndTheGame() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // score -> stars shown, trophy (0 = none)
        int[][] bands = {{70, 0, 0}, {80, 1, R.drawable.rank3_trophy}, {190, 2, R.drawable.rank2_trophy},
                {240, 3, R.drawable.rank1_trophy}};
        // Every score gets a freshly opened card; the rows only pin that the star counts change
        // somewhere between 70 and 80, between 80 and 190, and between 190 and 240.
        for (int[] band : bands) {
            Activity card = open(home, 0, 10, band[0]);
            int stars = 0;
            for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3}) {
                // Stars are counted by the resource each ImageView was built from, so an inactive
                // star adds nothing.
                stars += resource(card, id) == R.drawable.star_active ? 1 : 0;
            }
            // The score is used as the failure message, so a failing row names the score that
            // broke.
            assertEquals(band[0] + "", band[1], stars);
            // With no trophy the award view must be GONE, not just left without an image.
            if (band[2] == 0) {
                assertEquals(View.GONE, card.findViewById(R.id.im_awarded).getVisibility());
            } else {
                assertEquals(band[2], resource(card, R.id.im_awarded));
            }
        }
        // selCategory, selGame -> the title and the game that retry opens
        Object[][] games = {{0, 13, "Guess the Picture", TextImagesGameActivity.class},
                {1, 13, "Guess the Picture Challenge", TextImagesGameActivity.class},
                {1, 3, "Guess the Word Challenge", GuessTheWordActivity.class},
                {0, 10, "Picture Quiz", ImageGame.class}};
        for (Object[] played : games) {
            // The score of 100 is fixed because only the title and the retry target are checked
            // here.
            Activity card = open(home, (Integer) played[0], (Integer) played[1], 100);
            assertEquals(played[2], ((MatchScoreCardActivity) card).getSupportActionBar().getTitle());
            card.findViewById(R.id.ll_retry).performClick();
            // Rows with the same selGame 13 but a different selCategory start the same class and
            // differ only in the title's " Challenge" suffix.
            assertEquals(((Class<?>) played[3]).getName(), GamePlayer.nextStarted().getComponent().getClassName());
        }
    }

    /**
     * Builds a card intent with fixed totals: 20 s, five questions, one wrong attempt out of six.
     * Only score, category and game vary between calls.
     */
    private static Activity open(Activity home, int category, int game, int score) {
        return AppFixture.open(new Intent(home, MatchScoreCardActivity.class).putExtra("score", score)
                .putExtra("totalTime", 20).putExtra("totalQuestions", 5).putExtra("wrongAttempts", 1)
                .putExtra("totalAttempts", 6).putExtra("selCategory", category).putExtra("selGame", game));
    }

    private static int resource(Activity card, int id) {
        // Robolectric's shadow records the resource id a drawable was created from, so the result
        // can be compared with R.drawable values.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
