/*
 * Robolectric tests of the favourites screen opened from the home screen's navigation drawer.
 * Helper methods seed favourites through UserDataStore, lay out the RecyclerView so its rows
 * exist, and read rows as text. Other helpers read favourite ids from the local store and from a
 * user's Firestore collection. The tests use these to check sorting, sound playback, removal by
 * long press, and the two-way sync that runs when a signed-in user opens the screen.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** Home screen behind the licence gate, with words 101 (dog), 102 (cat) and 201 (apple) made favourites as WordActivity does. */
    static Activity homeWithFavourites(int isSync) {
        // Words are added in the order 102, 201, 101, which lets the tests show that the screen
        // sorts rows by word and not by insertion. isSync is passed unchanged to every toggle; the
        // tests use 0 and 1.
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        UserDataStore store = UserDataStore.getInstance(home);
        store.toggleKeyTag(11, 102, ShippedContent.PACKAGE, isSync);
        store.toggleKeyTag(12, 201, ShippedContent.PACKAGE, isSync);
        store.toggleKeyTag(11, 101, ShippedContent.PACKAGE, isSync);
        return home;
    }

    static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_words);
        // A RecyclerView creates no child views until it is measured and laid out. This fixed 480
        // by 1600 pass is needed before getChildCount or getChildAt return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static List<String> rows(RecyclerView list) {
        // Only laid-out children are read, so rows beyond the 1600-pixel layout pass would not
        // appear in the result.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_word)).getText() + " = "
                    + ((TextView) row.findViewById(R.id.tv_word_translation)).getText());
        }
        return rows;
    }

    static List<Long> cloudFavourites(String uid) {
        List<Long> ids = new ArrayList<Long>();
        for (QueryDocumentSnapshot document : favouriteCollection(uid).get().getResult()) {
            // Firestore returns whole numbers as Long, hence the cast. Sorting makes the result
            // independent of document order.
            ids.add((Long) document.getData().get("entity_id"));
        }
        Collections.sort(ids);
        return ids;
    }

    static CollectionReference favouriteCollection(String uid) {
        // Per-user favourites live under user_contribution, language, user_collection, the uid,
        // then favourite_collection, the same path cloudFavourite writes to.
        return FirebaseFirestore.getInstance().collection("user_contribution").document("language")
                .collection("user_collection").document(uid).collection("favourite_collection");
    }

    /** A favourite kept in the cloud by another device. */
    static void cloudFavourite(String uid, int wordId) {
        Map<String, Object> favourite = new HashMap<String, Object>();
        favourite.put("entity_id", wordId);
        // Documents are named language_ plus the word id and hold only entity_id. The write goes
        // through a batch that is committed right away.
        FirebaseFirestore.getInstance().batch().set(favouriteCollection(uid).document("language_" + wordId), favourite).commit();
    }

    static List<Integer> localFavourites(Context context) {
        List<Integer> ids = new ArrayList<Integer>();
        // Ids of the words the local store holds as favourites for the shipped package, sorted so
        // the comparison does not depend on store order.
        for (WordEntity word : UserDataStore.getInstance(context).getFavouriteWordsByDb(ShippedContent.PACKAGE)) {
            ids.add(word.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void drawerOpensFavouritesSortedWithDetailsPlaysTheirSoundAndRemovesOne() {
        Activity home = homeWithFavourites(0);
        // The shipped content must include this sound file for the apple word. Registering media
        // info with a length for it lets the shadow player prepare and play it.
        File sound = new File(home.getExternalFilesDir(null), "voice/2_201.wav");
        assertTrue(sound.getPath(), sound.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(300, 0));

        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.edubank, 0);
        FavouriteActivity favourites = AppFixture.openNext();
        RecyclerView list = laidOutList(favourites);
        // Rows come out sorted by base word, apple, cat, dog, each with the target word and its
        // romanization on a second line.
        assertEquals("[apple = 苹果\r\npíngguǒ, cat = 猫\r\nmāo, dog = 狗\r\ngǒu]", rows(list).toString());

        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Recording each created MediaPlayer shows that one tap creates exactly one player, and
        // which file it plays.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        list.getChildAt(0).findViewById(R.id.iv_word_audio).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(home, Uri.fromFile(sound)), shadowOf(players.get(0)).getDataSource());

        // A long press on the second row, cat, removes it. settle lets the removal finish before
        // the list is laid out again, after which the local store keeps 101 and 201.
        list.getChildAt(1).performLongClick();
        AppFixture.settle();
        assertEquals("[apple = 苹果\r\npíngguǒ, dog = 狗\r\ngǒu]", rows(laidOutList(favourites)).toString());
        assertEquals("[101, 201]", localFavourites(favourites).toString());
    }

    @Test
    public void openingSignedInUploadsUnsyncedFavouritesAndTakesTheCloudsList() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // Word 201 is placed in the cloud as if from another device, and word 101 only locally
        // with isSync 0. After opening, both stores hold 101 and 201, so the local favourite went
        // up and the cloud one came down.
        String uid = FirebaseAuth.getInstance().signInLocally("Ann", "ann@mail.example").getUid();
        cloudFavourite(uid, 201);
        UserDataStore.getInstance(home).toggleKeyTag(11, 101, ShippedContent.PACKAGE, 0);

        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.edubank, 0);
        FavouriteActivity favourites = AppFixture.openNext();
        assertEquals("[101, 201]", cloudFavourites(uid).toString());
        assertEquals("[101, 201]", localFavourites(favourites).toString());
        assertEquals("[apple = 苹果\r\npíngguǒ, dog = 狗\r\ngǒu]", rows(laidOutList(favourites)).toString());
        // When the sync ends, its progress row is hidden and the static favouriteSyncDone flag on
        // ActionBarHomeActivity is set.
        assertEquals(View.GONE, favourites.findViewById(R.id.ll_show_sync_progress).getVisibility());
        assertTrue(ActionBarHomeActivity.favouriteSyncDone);
    }

    @Test
    public void syncThatLeavesNoFavouritesSaysSoAndCloses() {
        // Favourites are seeded with isSync 1 while the signed-in user's cloud collection is
        // empty. After the sync the local store is empty too, so the screen toasts that there are
        // none and finishes.
        Activity home = homeWithFavourites(1);
        FirebaseAuth.getInstance().signInLocally("Ann", "ann@mail.example");

        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.edubank, 0);
        FavouriteActivity favourites = AppFixture.openNext();
        assertEquals("[]", localFavourites(home).toString());
        assertTrue(favourites.isFinishing());
        assertEquals("You have no favorites yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundOfALanguageWithoutItsPackSaysItIsNotInstalled() {
        Activity home = homeWithFavourites(0);
        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.edubank, 0);
        FavouriteActivity favourites = AppFixture.openNext();
        // Same row and audio button as the first test, but no media info is registered for the
        // file here. After settle, an alert dialog carries the message checked below.
        laidOutList(favourites).getChildAt(0).findViewById(R.id.iv_word_audio).performClick();
        AppFixture.settle();
        assertEquals("The sound for Mandarin is not installed yet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
