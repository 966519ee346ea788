/*
 * Robolectric tests of the staples screens opened from the drawer: the staple list, a staple's
 * word and language pages, deletion through the action mode, and the route back after the ad on a
 * tablet. staplesFromDrawer licenses and starts the app, adds a user staple Trip with words 101
 * and 102, and opens the list from the drawer menu. openStaple then taps a named row and takes the
 * next activity. The remaining helpers read list rows, click them through their adapters, find a
 * pager page by its adapter type and fetch the next intent the application started.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaplesActivityTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** The staples screen from the drawer, with the user's staple "Trip" holding 101 (dog) and 102 (cat). */
    private static StaplesActivity staplesFromDrawer() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        UserDataStore store = UserDataStore.getInstance(home);
        store.insertUserCategory("Trip", 1, ShippedContent.PACKAGE);
        store.insertKeyTag(101, ShippedContent.PACKAGE);
        store.insertKeyTag(102, ShippedContent.PACKAGE);
        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.quick_list, 0);
        return AppFixture.openNext();
    }

    /**
     * Word rows are shown by word name and other rows by toString, which for staples gives the
     * names asserted below.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            items.add(item instanceof WordEntity ? ((WordEntity) item).getWordName() : item.toString());
        }
        return items;
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row view through the adapter and clicks it, with the position doubling as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static StapleWordActivity openStaple(StaplesActivity staples, String name) {
        ListView list = (ListView) staples.findViewById(R.id.lv_staples);
        // The row is found by its shown name, so the order of staples does not matter.
        tap(list, items(list).indexOf(name));
        return AppFixture.openNext();
    }

    /** The pager's page whose list shows words (true) or languages (false). */
    private static ListView page(StapleWordActivity staple, boolean words) {
        ViewPager pager = (ViewPager) staple.findViewById(R.id.pager);
        // Only pages the pager has created as children are searched, and every page's list has the
        // lv_languages id, so the adapter type alone tells them apart; AssertionError is thrown
        // when no page matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_languages);
            if (list.getAdapter() instanceof WordListAdapter == words) {
                return list;
            }
        }
        throw new AssertionError("no such page");
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, so calls must follow the actions
        // in the same order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void stapleShowsItsWordsAndLanguagesAndDeletesSelectedWords() {
        StaplesActivity staples = staplesFromDrawer();
        // The two predefined staples come first, then the user's Trip.
        assertEquals("[Essentials, Vacation, Trip]", items((ListView) staples.findViewById(R.id.lv_staples)).toString());

        StapleWordActivity staple = openStaple(staples, "Trip");
        ActionBar bar = staple.getSupportActionBar();
        assertEquals("Trip", bar.getTitle());
        assertEquals("Words", bar.getTabAt(0).getText());
        assertEquals("Languages", bar.getTabAt(1).getText());

        ListView words = page(staple, true);
        // cat is row 0 and dog row 1, so tapping row 1 must open word 101.
        assertEquals("[cat, dog]", items(words).toString());
        tap(words, 1);
        Intent word = started();
        assertEquals(WordActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(101, word.getIntExtra("wordId", 0));

        ListView languages = page(staple, false);
        int spanish = 0;
        while (!((LanguageItem) languages.getItemAtPosition(spanish)).getName().equalsIgnoreCase("Spanish")) {
            spanish++;
        }
        tap(languages, spanish);
        Intent language = started();
        assertEquals(WordsActivity.class.getName(), language.getComponent().getClassName());
        // The extras carry language id 3 for Spanish and category id 1 for the staple.
        assertEquals(3, language.getIntExtra("selLangId", 0));
        assertEquals(1, language.getIntExtra("categoryId", 0));
        ListView inSpanish = (ListView) AppFixture.open(language).findViewById(R.id.lv_items);
        // Row 0 of the Spanish screen shows perro and row 1 gato.
        assertEquals("perro", HomeScreensTest.text(inSpanish, 0, R.id.tv_word_translation));
        assertEquals("gato", HomeScreensTest.text(inSpanish, 1, R.id.tv_word_translation));

        // Long press selects "cat"; the action mode's delete removes it from the staple.
        words.getOnItemLongClickListener().onItemLongClick(words, null, 0, 0);
        // The long click at position 0, with a null view, selects cat before delete is pressed.
        AppFixture.settle();
        staple.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        AppFixture.settle();
        // Only dog remains after the delete.
        assertEquals("[dog]", items(page(staple, true)).toString());

        // Deleting its last word deletes the staple: the screen closes and the list reloads.
        words = page(staple, true);
        words.getOnItemLongClickListener().onItemLongClick(words, null, 0, 0);
        AppFixture.settle();
        staple.getWindow().getDecorView().findViewById(R.id.item_delete).performClick();
        // Checked before any settle, so the screen finishes within the delete click.
        assertTrue(staple.isFinishing());
        // The platform resumes the staples screen below the closed one.
        staples.getSupportFragmentManager().findFragmentById(R.id.lv_staples).onResume();
        // With the fragment resumed by hand, the reloaded list shows only the two predefined
        // staples.
        assertEquals("[Essentials, Vacation]", items((ListView) staples.findViewById(R.id.lv_staples)).toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletBackAfterTheAdLeavesForTheTabletHome() {
        // The next visit is the second counted one, when back shows the ad.
        ShippedContent.prefs(RuntimeEnvironment.getApplication()).edit().putInt("for_staples_interstitial_counter", 1).commit();
        StaplesActivity staples = staplesFromDrawer();
        // Back on a tablet after the ad must start HomeTabActivity.
        staples.onBackPressed();
        AppFixture.settle();
        assertEquals(HomeTabActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void predefinedStapleShowsTheContentsWordsWithoutSelection() {
        StapleWordActivity staple = openStaple(staplesFromDrawer(), "Essentials");
        ListView words = page(staple, true);
        assertTrue(items(words).toString(), words.getCount() > 0);
        // Predefined staples get no long-click listener, so their words cannot be selected or
        // deleted.
        assertNull(words.getOnItemLongClickListener());
    }
}
