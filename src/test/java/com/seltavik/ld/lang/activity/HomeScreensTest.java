/*
 * Robolectric tests that drive each home layout through AppFixture and read list rows as the
 * adapters build them. Shared helpers find a ListView by fragment type on the phone pager or by
 * container on the two-pane home, locate a language row by name, and tap rows through
 * performItemClick. Preferences from ShippedContent hold the base-language choice and the flags
 * the home screens read when they open. Tests that change those preferences must therefore commit
 * before opening an activity.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.fragment.CategoryListFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.LanguageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screens: the phone home's native-language picker, pager and floating button, the
 * tablet homes' lists and panes, the search and the exit question.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the app reads, so tests can set flags before an activity opens and read
     * the stored language afterwards.
     */
    private final SharedPreferences prefs = ShippedContent.prefs(context);

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /** Taps row position of the list; its row view as the adapter makes it. */
    static void tap(ListView list, int position) {
        // performItemClick takes a row view, the position and the item id. The view is built fresh
        // by the adapter, so it need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The text of the view id in the list's row at position. */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static ListView page(HomeActivity home, Class<? extends Fragment> type) {
        // Searches the fragments now attached and returns the first of the given type; if none is
        // found, the test fails with the type's simple name.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (ListView) page.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static ListView pane(HomeActivity home, int holder) {
        // Takes whatever fragment is in the container now. After a button swaps fragments, call it
        // again to get the new list.
        return (ListView) home.getSupportFragmentManager().findFragmentById(holder).getView();
    }

    private HomePhoneActivity reopenWithThePicker(Activity first) {
        // commit, not apply, so the flags are written before the new home reads them. With these
        // values the home opens the native-language picker dialog.
        prefs.edit().putBoolean("switch_lingo_alert_at_homePage", true).putBoolean("to_check_language_selected", false).commit();
        return AppFixture.open(new Intent(first, HomePhoneActivity.class));
    }

    private static int row(ListView list, String languageName) {
        for (int i = 0; i < list.getCount(); i++) {
            // Names are compared ignoring case, and an unknown name fails the test.
            if (((LanguageItem) list.getItemAtPosition(i)).getName().equalsIgnoreCase(languageName)) {
                return i;
            }
        }
        throw new AssertionError(languageName);
    }

    @Test
    public void theNativeLanguagePickedOnlineIsStoredAndTheAppRestartsInIt() {
        AppFixture.licensed();
        reopenWithThePicker(AppFixture.startApp());
        Dialog dialog = AppFixture.showingDialog();
        ListView picker = (ListView) dialog.findViewById(R.id.Base_list1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < picker.getCount(); i++) {
            names.add(((LanguageItem) picker.getItemAtPosition(i)).getName());
        }
        // The active languages less English and the target (Mandarin), by name.
        assertEquals(Arrays.asList("American English", "British English", "Spanish"), names);

        // Choosing Spanish stores base id 3 and restarts through SplashActivity. Once started from
        // that intent, the phone home titles its categories in Spanish, and the name is stored in
        // lower case.
        tap(picker, row(picker, "Spanish"));
        AppFixture.settle();
        assertEquals(3, prefs.getInt("base_language_id", 0));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // The picker closes with the pick.
        assertFalse(dialog.isShowing());
        Activity spanish = AppFixture.startApp(restart);
        assertTrue(spanish instanceof HomePhoneActivity);
        assertEquals("Categorías", ((HomePhoneActivity) spanish).getSupportActionBar().getTitle());
        assertEquals("spanish", prefs.getString("base_language_name", ""));
    }

    @Test
    public void offlineThePickerSaysSoAndStoresNothing() {
        AppFixture.licensed();
        reopenWithThePicker(AppFixture.startApp());
        // The network is removed after the picker is open, so the tap itself is refused. The
        // result is a connectivity toast, base id still 4 as before, and no restart.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView picker = (ListView) AppFixture.showingDialog().findViewById(R.id.Base_list1);

        tap(picker, row(picker, "Spanish"));
        AppFixture.settle();
        assertEquals(context.getString(R.string.check_internet_connectivity), ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs.getInt("base_language_id", 0));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void thePagerOpensACategorysWordsAndALanguagesCategoriesAndTheButtonTheGames() {
        AppFixture.licensed();
        HomePhoneActivity home = (HomePhoneActivity) AppFixture.startApp();
        ListView categories = page(home, CategoryListFragment.class);
        ListView languages = page(home, LanguageListFragment.class);
        assertEquals("Animals", text(categories, 0, R.id.tv_name));
        assertEquals(5, languages.getCount());

        // A category row opens SecondActivity in word mode with its ten words. A word row then
        // opens WordActivity with that word's id, 101 for dog.
        tap(categories, 0);
        SecondActivity words = AppFixture.openNext();
        assertEquals("word", words.getIntent().getStringExtra("source"));
        ListView list = (ListView) words.findViewById(R.id.lv_items);
        assertEquals(10, list.getCount());
        // Each word with its translation in the target language.
        assertEquals("dog", text(list, 0, R.id.tv_word));
        assertEquals("狗", text(list, 0, R.id.tv_word_translation));
        tap(list, 0);
        WordActivity word = AppFixture.openNext();
        assertEquals(101, word.getIntent().getIntExtra("wordId", 0));

        // A language row opens SecondActivity in category mode with category names in that
        // language. Tapping Comida passes the name Food to the word list.
        tap(languages, row(languages, "Spanish"));
        SecondActivity spanish = AppFixture.open(shadowOf(home).getNextStartedActivity());
        assertEquals("category", spanish.getIntent().getStringExtra("source"));
        list = (ListView) spanish.findViewById(R.id.lv_items);
        assertEquals("Comida", text(list, 1, R.id.tv_name));
        tap(list, 1);
        SecondActivity food = AppFixture.openNext();
        assertEquals("Food", food.getIntent().getStringExtra("categoryName"));
        assertEquals("apple", text((ListView) food.findViewById(R.id.lv_items), 0, R.id.tv_word));

        home.findViewById(R.id.fab).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFreeUsersTapOnAPremiumCategoryOpensTheUpgradeAndAPremiumUserGetsItsWords() {
        InAppBillingService.reset();
        AppFixture.licensed();
        HomePhoneActivity home = (HomePhoneActivity) AppFixture.startApp();
        ListView categories = page(home, CategoryListFragment.class);
        int places = 0;
        // Scans the category rows for the one named Places, which a user with no purchases cannot
        // open directly.
        while (!((CategoryItem) categories.getItemAtPosition(places)).getName().equals("Places")) {
            places++;
        }
        tap(categories, places);
        NewUpgradeDialog upgrade = AppFixture.openNext();

        // The test's own purchase of all words.
        InAppBillingService.payForNextPurchase("com.seltavik.ld.lang.removeads");
        // The removeads product is set to be paid before buying All Words. The upgrade screen then
        // starts an app restart, after which the same row opens the Places words.
        NewUpgradeDialogTest.buy(upgrade, "All Words");
        home = (HomePhoneActivity) AppFixture.startApp(shadowOf(upgrade).getNextStartedActivity());
        tap(page(home, CategoryListFragment.class), places);
        SecondActivity words = AppFixture.openNext();
        assertEquals("Places", words.getIntent().getStringExtra("categoryName"));
        assertTrue(((ListView) words.findViewById(R.id.lv_items)).getCount() > 0);
    }

    /**
     * The w800dp-h1280dp qualifier makes the app start in SingleTabActivity, one category list
     * with word counts and images.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void theTabletListShowsCountsAndImagesAndOpensACategorysWords() {
        AppFixture.licensed();
        SingleTabActivity home = (SingleTabActivity) AppFixture.startApp();
        ListView list = (ListView) home.findViewById(R.id.lv_categories);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Animals", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.tv_word_count)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_category)).getDrawable());

        tap(list, 0);
        WordsActivity words = AppFixture.openNext();
        list = (ListView) words.findViewById(R.id.lv_items);
        assertEquals(10, list.getCount());
        assertEquals("狗", text(list, 0, R.id.tv_word_translation));
    }

    @Test
    public void theTwoPaneHomeLoadsItsListsAsItsButtonsAndCallbacksSay() {
        AppFixture.licensed();
        HomeTabActivity home = AppFixture.open(new Intent(AppFixture.startApp(), HomeTabActivity.class));
        // In the two-pane home, a tap on the left fills the right pane with that category's words
        // and sets the title.
        ListView left = pane(home, R.id.holder_left);
        tap(left, 0);
        AppFixture.settle();
        assertEquals("Animals", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, pane(home, R.id.holder_right).getCount());

        // The category button puts languages on the left while the right pane keeps category 1's
        // words. Picking Spanish on the left then shows Spanish category names on the right under
        // a title naming both languages.
        home.findViewById(R.id.btn_category).performClick();
        AppFixture.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.holder_left) instanceof LanguageListFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.holder_right) instanceof WordListFragment);
        // Category 1's words (Animals).
        assertEquals(10, pane(home, R.id.holder_right).getCount());
        assertEquals("dog", text(pane(home, R.id.holder_right), 0, R.id.tv_word));
        left = pane(home, R.id.holder_left);
        tap(left, row(left, "Spanish"));
        AppFixture.settle();
        assertEquals("English(EN)-Spanish(es)", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Animales", text(pane(home, R.id.holder_right), 0, R.id.tv_name));

        // The language button swaps the left pane back to categories.
        home.findViewById(R.id.btn_language).performClick();
        AppFixture.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.holder_left) instanceof CategoryListFragment);
    }

    @Test
    public void aLanguagePickedOnTheRightLeavesTheLeftListsArguments() {
        AppFixture.licensed();
        HomeTabActivity home = AppFixture.open(new Intent(AppFixture.startApp(), HomeTabActivity.class));
        home.findViewById(R.id.btn_category).performClick();
        AppFixture.settle();
        ListView left = pane(home, R.id.holder_left);
        tap(left, row(left, "Spanish"));
        AppFixture.settle();
        // The left list, when the system recreates it, is still the list of languages.
        Bundle languages = home.getSupportFragmentManager().findFragmentById(R.id.holder_left).getArguments();
        // After the pick, the left fragment's arguments still say isParent with an empty language,
        // so a recreated fragment rebuilds the language list.
        assertTrue(languages.getBoolean("isParent"));
        assertEquals("", languages.getString("language"));
    }

    @Test
    public void theSearchFindsAWordAndBackAsksBeforeLeaving() {
        AppFixture.licensed();
        HomePhoneActivity home = (HomePhoneActivity) AppFixture.startApp();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.custom_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("hor", true);
        // The "hor" query is submitted at once because setQuery gets true. Only horse matches,
        // listed with its language and category, and choosing it starts an activity with wordId
        // 103.
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, found.getListView().getCount());
        assertEquals("horse [American English - ANIMALS]", found.getListView().getItemAtPosition(0));
        shadowOf(found).clickOnItem(0);
        assertEquals(103, shadowOf(home).getNextStartedActivity().getIntExtra("wordId", 0));

        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("zzz", true);
        // A query with no match gives the no-result toast.
        assertEquals(context.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());

        // Back opens AppExitActivity, and receiveResult hands its result code and data to the home
        // screen. Exit later keeps the home open; yes finishes it and stores isExit as true.
        home.onBackPressed();
        AppExitActivity exit = AppFixture.openNext();
        exit.findViewById(R.id.exitLater).performClick();
        shadowOf(home).receiveResult(exit.getIntent(), shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = AppFixture.openNext();
        exit.findViewById(R.id.exitYes).performClick();
        shadowOf(home).receiveResult(exit.getIntent(), shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(home.isFinishing());
        assertTrue(prefs.getBoolean("isExit", false));
    }
}
