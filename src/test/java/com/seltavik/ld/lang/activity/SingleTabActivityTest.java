/*
 * Robolectric tests of the tablet home screen reached through the licence gate: the categories it
 * shows, its rebuild of the user category table and its one-time sound download for a signed-in
 * user. Each test licenses the app and starts it at a tablet size, at which startApp returns a
 * SingleTabActivity. It then alters stored state and checks the outcome, and forget resets the
 * state after each test.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.utils.LanguageSetupHelper;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleTabActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void behindTheLicenceGateTheHomeScreenShowsTheCategories() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        assertTrue(home instanceof SingleTabActivity);
        assertFalse(home.isFinishing());
        List<String> texts = AppFixture.visibleTexts(home.getWindow().getDecorView());
        // The visible texts are the failure message.
        assertTrue(texts.toString(), texts.contains("Animals") && texts.contains("Food") && texts.contains("Categories"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void theBaseLanguageSetupPairsEachSuperCategoryWithTheStoredCategoryOfItsId() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        List<Integer> ids = categoryIds(home);
        // the first stored category is missing, so the stored list is shorter and shifted
        UserDataStore.database.execSQL("delete from user_category where id_cat = ?", new Object[]{ids.get(0)});

        // The setup must restore the deleted category under its own id rather than shift ids onto
        // the shorter list: with stored ids [1, 2, 3] and 1 deleted, the result must be [1, 2, 3]
        // again.
        new LanguageSetupHelper(home).startSetup();
        AppFixture.settle();
        assertEquals(ids, categoryIds(home));
    }

    /**
     * Ids of the stored user categories, sorted so the comparison ignores row order.
     */
    private static List<Integer> categoryIds(Activity home) {
        List<Integer> ids = new ArrayList<Integer>();
        for (UserCategory category : UserDataStore.getInstance(home).getUserCategories()) {
            ids.add(category.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aSignedInUsersSoundsAreFetchedOnceAndNotOnEveryLaunch() throws Exception {
        AppFixture.licensed();
        SharedPreferences prefs = ShippedContent.prefs(AppFixture.startApp());
        // As after an update: not a fresh install, and no audio date stored yet.
        prefs.edit().putBoolean("first_time_installed", false).commit();
        // The same list object is read again after the restart to count downloads made by the new
        // launch.
        List<String> downloads = AppFixture.server().downloads();
        AppFixture.forget();
        // Signed in after forget and before the restart, so the second launch sees a signed-in
        // user with first_time_installed false.
        FirebaseAuth.getInstance().signInLocally("Ann", "ann@mail.example");
        int before = downloads.size();
        AppFixture.startApp();
        // At least one download must happen on this launch.
        assertTrue(downloads.size() > before);
        // Marked done, so later launches do not check the packs again.
        assertTrue(prefs.getBoolean("first_time_installed", false));
    }
}
