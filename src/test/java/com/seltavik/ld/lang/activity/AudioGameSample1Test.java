/*
 * Plays the Sound Champ game through GamePlayer on a freshly started app and checks which sound
 * files it plays and what the score card receives. homeWithSounds gives every MediaPlayer a fixed
 * length and records each player's shadow in players, in creation order. lastSound() can then map
 * the newest player's data source back to a file in the extracted voice folder. tearDown clears
 * that list and calls AppFixture.forget.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.ListView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.GamePlayer;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.PointsCounter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.seltavik.ld.lang.activity.WarOfWordsActivityTest.title;
import static com.seltavik.ld.lang.fragment.GamePlayer.extra;
import static com.seltavik.ld.lang.fragment.GamePlayer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioGameSample1Test {

    /**
     * Static and package-visible, so other tests in the package can use homeWithSounds and
     * lastSound; tearDown empties it.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @After
    public void tearDown() throws Exception {
        players.clear();
        AppFixture.forget();
    }

    /** A fresh start: the target language's sounds come with the shipped content. */
    static Activity homeWithSounds() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // Robolectric's players need media info to prepare; this gives every data source a length
        // of 300 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return home;
    }

    /** Whether the player was started (it may have played to its end since). */
    static boolean played(ShadowMediaPlayer player) {
        return player.getState() == ShadowMediaPlayer.State.STARTED
                || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    /** The sound played last: a word's sound file of the target language, installed. */
    static String lastSound() {
        // Uses the newest player, so the player created last must be the one for the last sound.
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertTrue(played(sound));
        Context context = RuntimeEnvironment.getApplication();
        File[] files = new File(ShippedContent.prefs(context).getString("extractionPath", ""), "voice").listFiles();
        for (File file : files) {
            // Compared as DataSource values, the form in which the shadow stores its source.
            if (DataSource.toDataSource(context, Uri.fromFile(file)).equals(sound.getDataSource())) {
                // The file name must be the target language id, an underscore, digits and .wav,
                // for example "12_345.wav" for id 12.
                assertTrue(file.getName(), file.getName().matches(AppConfig.targetLanguageId + "_\\d+\\.wav"));
                return file.getName();
            }
        }
        throw new AssertionError("not a sound of the pack");
    }

    @Test
    public void soundChampPlaysEachWordsSoundAndEndsOnTheAudioScoreCardWithTheAnswers() throws Exception {
        Activity home = homeWithSounds();

        Activity game = GamePlayer.play(home, "Sound Champ", 2, false, false);
        assertTrue(game instanceof AudioGameSample1);
        assertEquals("Sound Champ", title(game));
        // Tapping the picture must create exactly one more player, for the same word.
        String sound = lastSound();
        int played = players.size();
        game.findViewById(R.id.iv_game_picture).performClick();
        assertEquals(played + 1, players.size());
        assertEquals(sound, lastSound());

        List<Integer> taps = GamePlayer.answer(game);
        // After answering, the last sound belongs to a different word.
        assertTrue(!sound.equals(lastSound()));
        Activity card = GamePlayer.scoreCard();
        assertTrue(card instanceof AudioQuizScoreCardActivity);
        assertEquals("Sound Champ", title(card));
        // The expected score adds each question's tap count through PointsCounter, then scales by
        // 250/200 and rounds, so 160 points give 200.
        PointsCounter points = new PointsCounter();
        for (int tapped : taps) {
            points.addPoints(tapped);
        }
        assertEquals(Math.round(points.getPoints() * 250 / 200f), extra(card, "score"));
        // Wrong attempts are the taps beyond the first on each of the two questions: taps of 1 and
        // 3 give 2.
        assertEquals(taps.get(0) + taps.get(1) - 2, extra(card, "wrongAttempts"));
        assertEquals(2, extra(card, "totalQuestions"));
        assertEquals(2, extra(card, "selCategory"));
        assertEquals(5, extra(card, "selGame"));
        assertEquals(1, extra(card, "level"));
        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        assertEquals(2, answers.getCount());
        // The second answer row must read "2. <word> - Wrong attempts: n", where n is that
        // question's taps minus one.
        assertTrue((String) answers.getItemAtPosition(1),
                ((String) answers.getItemAtPosition(1)).matches("2\\. .+ - Wrong attempts: " + (taps.get(1) - 1)));
    }

    @Test
    public void withoutTheSoundPackTheGameSaysSo() throws Exception {
        Activity home = homeWithSounds();
        File voice = new File(ShippedContent.prefs(home).getString("extractionPath", ""), "voice");
        // Renaming voice makes the sounds absent without deleting files; the game then creates no
        // player and shows an alert.
        assertTrue(voice.renameTo(new File(voice.getPath() + ".away")));

        GamePlayer.play(home, "Sound Champ", 2, false, false);
        assertTrue(players.isEmpty());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The sound for Mandarin is not installed yet.", shadowOf(alert).getMessage().toString());
    }
}
