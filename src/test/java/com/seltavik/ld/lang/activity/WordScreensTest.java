/*
 * Exercises the single-word screen and the word lists of staples. It covers the translation and
 * phonetic text for a word id, playback of its sound file, the message shown once that file is
 * gone, adding and removing a favourite, and filing the word under a new staple that then lists
 * it. installSound and listen register a file with ShadowMediaPlayer so the app can play it, and
 * record every player the app creates from then on into the given list. tearDown clears that
 * listener so it does not reach the next test.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A word's screen (translation, sound, favourite, staple) and a staple's word list.
 */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ShippedContent.prefs(context);
    /**
     * Filled by the create listener that listen installs, in the order the app creates players.
     */
    private final ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @After
    public void tearDown() throws Exception {
        ShadowMediaPlayer.setCreateListener(null);
        AppFixture.forget();
    }

    /**
     * The sound file a sound pack installs for the word in the language, and the players the app
     * makes from now on.
     */
    static File installSound(Context context, String name, final ArrayList<ShadowMediaPlayer> players) throws Exception {
        // The file goes under voice/ inside the folder stored as extractionPath. Parent folders
        // are created and an empty file is written so that it exists.
        File sound = new File(ShippedContent.prefs(context).getString("extractionPath", "") + "voice/" + name);
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        return listen(context, sound, players);
    }

    /** The sound file made playable, and the players the app makes from now on. */
    static File listen(Context context, File sound, final ArrayList<ShadowMediaPlayer> players) {
        // Registers the file's data source with a 300 ms duration and no preparation delay, so a
        // player set to it can prepare and start; without this, the shadow player has no media
        // info for the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(300, 0));
        // The create listener is a single static setting, so each call replaces the previous one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        return sound;
    }

    private static void clickButton(AlertDialog dialog, int which) {
        // The main looper is idled after the click so the dialog's handling has run before the
        // next assertion.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWordShowsItsTranslationPlaysItsSoundAndJoinsTheFavouritesAndAStaple() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // The target language's sounds come with the shipped content.
        File sound = listen(context, new File(prefs.getString("extractionPath", "") + "voice/2_101.wav"), players);
        WordActivity word = AppFixture.open(new Intent(home, WordActivity.class)
                .putExtra("wordName", "dog").putExtra("wordId", 101).putExtra("categoryName", "Animals"));
        assertEquals("dog", ((TextView) word.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("狗", ((TextView) word.findViewById(R.id.tv_word_translation)).getText().toString());
        assertEquals("gǒu", ((TextView) word.findViewById(R.id.tv_phonetic)).getText().toString());

        word.findViewById(R.id.iv_word_audio).performClick();
        // One tap creates one player and starts it.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Without the sound pack the screen says so.
        sound.delete();
        // players stays at 1 because no new player is made once the file is gone, and an alert
        // names the missing sound instead.
        word.findViewById(R.id.iv_word_audio).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, players.size());
        assertEquals("The sound for Mandarin is not installed yet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The favourite button toggles: the first tap stores word 101 and selects the button, and
        // the second tap deselects it.
        word.findViewById(R.id.btn_favourite).performClick();
        assertEquals(101, UserDataStore.getInstance(context).getFavouriteWordsByDb(ShippedContent.PACKAGE).get(0).getId());
        assertTrue(word.findViewById(R.id.btn_favourite).isSelected());
        word.findViewById(R.id.btn_favourite).performClick();
        assertFalse(word.findViewById(R.id.btn_favourite).isSelected());

        word.findViewById(R.id.btn_staple).performClick();
        AlertDialog staples = ShadowAlertDialog.getLatestAlertDialog();
        // The staple dialog offers one item; clicking it opens a name prompt whose text becomes
        // the new user category's name.
        assertEquals(1, staples.getListView().getCount());
        shadowOf(staples).clickOnItem(0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Trip");
        clickButton(name, AlertDialog.BUTTON_POSITIVE);
        // get(0) expects the new staple to be the first user category returned.
        ContentCategory trip = UserDataStore.getInstance(context).getAllUserCategories(ShippedContent.PACKAGE).get(0);
        assertEquals("Trip", trip.getName());

        // The staple's words, as StaplesPagerAdapter opens them; then a predefined staple's.
        WordsActivity tripWords = AppFixture.open(new Intent(word, WordsActivity.class).putExtra("categoryId", trip.getId())
                .putExtra("categoryName", "Trip").putExtra("isExistingCategory", 0).putExtra("fromStaple", true));
        ListView list = (ListView) tripWords.findViewById(R.id.lv_items);
        // The Trip staple lists only the word just filed; HomeScreensTest.text reads a row's
        // translation.
        assertEquals(1, list.getCount());
        assertEquals("狗", HomeScreensTest.text(list, 0, R.id.tv_word_translation));
        // Category 21 with isExistingCategory 1 opens a predefined staple, which must list at
        // least one word.
        WordsActivity essentials = AppFixture.open(new Intent(word, WordsActivity.class).putExtra("categoryId", 21)
                .putExtra("categoryName", "Essentials").putExtra("isExistingCategory", 1).putExtra("fromStaple", true));
        assertTrue(((ListView) essentials.findViewById(R.id.lv_items)).getCount() > 0);
    }
}
