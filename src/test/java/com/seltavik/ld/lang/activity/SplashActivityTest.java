/*
 * Robolectric tests of the splash start-up path: first extraction, the hand-off to the phone or
 * tablet home, re-extraction when the package version grows, the internal-storage fallback and the
 * English-variant choice. Each test starts the app through AppFixture, often twice with forget in
 * between as a relaunch. Raising the version code through the shadow package manager turns the
 * second start into an update. Results are read from the shared preferences, the extracted files,
 * the category and language tables, the static labels of ActionBarHomeActivity and the dialogs
 * AppFixture records as answered.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Built when the test instance is created, so prefs refers to the application's shipped
     * preferences before any test runs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ShippedContent.prefs(context);

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void firstRunSetsUpTheContentAndOpensThePhoneHome() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();

        assertTrue(home instanceof HomePhoneActivity);
        assertFalse(home.isFinishing());
        // AppFixture.answered lists the dialogs it answered, in order: consent, then native, on a
        // first run.
        assertEquals(Arrays.asList("consent", "native"), AppFixture.answered);
        // Both paths end with a separator, since file names are appended to them directly.
        String main = prefs.getString("mainDBextractionPath", "");
        String extraction = prefs.getString("extractionPath", "");
        assertTrue(new File(main + "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").isFile());
        assertTrue(new File(main + "userDB.db").isFile());
        for (String page : new String[]{"faq.html", "terms.html", "policy.html", "disclaimer.html"}) {
            assertTrue(page, new File(extraction + page).isFile());
        }
        assertTrue(new File(extraction + "voice/2_101.wav").isFile());
        // A first run stores version 1, the American English base and target id 2.
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals("american english", prefs.getString("base_language_name", ""));
        assertEquals(2, prefs.getInt("target_language_id", 0));
        // The UI strings of the chosen language, as the stand-in server serves them (en-US).
        assertEquals("Favorites", ActionBarHomeActivity.getLabels().get("lblFavouriteIcon"));
        assertTrue(prefs.getBoolean("IS_CONSENT_ASKED", false));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void fromSixHundredDpTheTabletHomeGetsTheNotificationExtras() {
        // Extras of a word-of-the-day launch, which must arrive unchanged on the tablet home.
        Intent fromWordOfTheDay = AppFixture.launcherIntent()
                .putExtra("fromWod", true).putExtra("wordName", "dog").putExtra("wordId", 101);
        // Not licensed here, yet at 800dp wide the start still reaches SingleTabActivity.
        Activity home = AppFixture.startApp(fromWordOfTheDay);

        assertTrue(home instanceof SingleTabActivity);
        assertTrue(home.getIntent().getBooleanExtra("fromWod", false));
        assertEquals("dog", home.getIntent().getStringExtra("wordName"));
        assertEquals(101, home.getIntent().getIntExtra("wordId", 0));
    }

    @Test
    public void aSecondStartKeepsTheExtractedContentAndTheUserData() throws Exception {
        AppFixture.licensed();
        AppFixture.startApp();
        // Category 13 is deactivated between the two starts to show the second start keeps the
        // user's choices.
        LanguageDatabase.getInstance(context).deactivateCategory(13);
        AppFixture.forget();

        Activity home = AppFixture.startApp();

        assertFalse(home.isFinishing());
        // Nothing is asked on the second start, and the labels are in place again.
        assertTrue(AppFixture.answered.isEmpty());
        assertFalse(ShippedContent.categoryIsActive(13));
        assertEquals("Favorites", ActionBarHomeActivity.getLabels().get("lblFavouriteIcon"));
    }

    @Test
    public void aNewerVersionReExtractsAndKeepsTheChosenLanguagesAndCategories() throws Exception {
        AppFixture.startApp();
        // The first start here, without licensed, stores plain english as the base.
        assertEquals("english", prefs.getString("base_language_name", ""));
        LanguageDatabase db = LanguageDatabase.getInstance(context);
        db.setTargetLanguage(3, context);
        db.deactivateCategory(13);
        db.updateColumnValue("masterword", "101", "english", "meaning=changed|phonetic=|example=");
        AppFixture.forget();
        // Raising the version code to 2 is what makes the next start an update that re-extracts.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);

        AppFixture.startApp();

        // Only the English-variant dialog is answered on the update.
        assertEquals(Arrays.asList("english"), AppFixture.answered);
        Dialog english = null;
        // The last shown dialog that has checkbox1 is taken as the English chooser; if none has
        // it, english stays null and the next lookup fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            english = dialog.findViewById(R.id.checkbox1) != null ? dialog : english;
        }
        assertEquals("Choose your English", ((TextView) english.findViewById(R.id.alert)).getText().toString());
        assertTrue(((TextView) english.findViewById(R.id.msg)).getText().toString().startsWith("English now comes as American"));
        assertEquals(2, prefs.getInt("appVersion", 0));
        // Version 2 is stored, the base moves to American English, target 3 and the disabled
        // category 13 survive, and 12 stays on.
        assertEquals("american english", prefs.getString("base_language_name", ""));
        assertEquals(3, prefs.getInt("target_language_id", 0));
        assertFalse(ShippedContent.categoryIsActive(13));
        assertTrue(ShippedContent.categoryIsActive(12));
        // The first Animals word must still be dog after re-extraction.
        WordEntity dog = LanguageDatabase.getInstance(context).getWordsByCategoryName(context, "Animals", 0).get(0);
        assertEquals("dog", dog.getWordName().toLowerCase());
        // Fetched by the splash itself for the chosen variant (no home screen ran: not licensed).
        assertEquals("Favorites", ActionBarHomeActivity.getLabels().get("lblFavouriteIcon"));
    }

    @Test
    public void withoutSharedStorageTheContentGoesToThePhoneMemoryOnceTheUserAgrees() {
        AppFixture.server();
        // With shared storage unmounted the splash asks before extracting to internal storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SplashActivity splash = AppFixture.open(AppFixture.launcherIntent());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // The splash waits on the question instead of finishing.
        assertFalse(splash.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.settle();

        // After the positive answer both paths become the app's files directory with a trailing
        // slash.
        String internal = context.getFilesDir() + "/";
        assertEquals(internal, prefs.getString("extractionPath", ""));
        assertEquals(internal, prefs.getString("mainDBextractionPath", ""));
        assertTrue(new File(internal + "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").isFile());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void theEnglishChoiceStaysUntilAVariantIsChecked() throws Exception {
        AppFixture.startApp();
        AppFixture.forget();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);
        AppFixture.server();
        AppFixture.device();
        // Opened with open rather than startApp, so the English dialog is left showing for the
        // test to drive.
        AppFixture.open(AppFixture.launcherIntent());
        Dialog english = AppFixture.showingDialog();

        // Continue with no variant checked keeps the dialog open and sets
        // NO_ENGLISH_LANGUAGE_SELECTED.
        english.findViewById(R.id.continue_btn).performClick();
        AppFixture.settle();
        assertTrue(english.isShowing());
        assertTrue(prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false));

        // Checking the first variant lets continue close the dialog and start the phone home.
        english.findViewById(R.id.checkbox1).performClick();
        english.findViewById(R.id.continue_btn).performClick();
        AppFixture.settle();
        assertFalse(english.isShowing());
        assertEquals(HomePhoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateMatchesTheStoredCategoriesByIdWhenTheNewContentHasMore() throws Exception {
        AppFixture.startApp();
        // The user's category table as an older content left it: no Conversation (3), Nature (11) off.
        UserDataStore.getInstance(context);
        // The table is emptied and then given an older list of two rows: Daily Life (2) on and
        // Nature (11) off.
        UserDataStore.database.delete("user_category", null, null);
        ArrayList<ContentCategory> older = new ArrayList<ContentCategory>();
        older.add(new ContentCategory(2, "Daily Life", "Daily Life", 1));
        older.add(new ContentCategory(11, "Nature", "Nature", 0));
        UserDataStore.getInstance(context).insertUserCategories(older);
        AppFixture.forget();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);

        AppFixture.startApp();

        // After the update Nature stays off, Daily Life and the new Conversation are on, and the
        // table holds 3 rows: the two old ids plus 3.
        assertFalse(ShippedContent.categoryIsActive(11));
        assertTrue(ShippedContent.categoryIsActive(2) && ShippedContent.categoryIsActive(3));
        android.database.Cursor cursor = UserDataStore.database.rawQuery("select id_cat from user_category order by id_cat", null);
        assertEquals(3, cursor.getCount());
        cursor.close();
    }

    @Test
    public void anUpdateQueuesEveryEnabledLanguageAfterPlainEnglish() throws Exception {
        AppFixture.startApp();
        // Target id 3 is set before the update, and the switcher session is begun and ended around
        // setLanguage.
        LanguageDatabase.getInstance(context).setTargetLanguage(3, context);
        // Mandarin, right after English in the language list, was enabled for switching earlier.
        LanguageSwitcher switcher = new LanguageSwitcher(context);
        switcher.begin(context);
        switcher.setLanguage("Mandarin");
        switcher.end(context);
        AppFixture.forget();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);

        AppFixture.startApp();

        // recentLanguageNames holds lower-case names; the list is the failure message.
        assertTrue(SplashActivity.recentLanguageNames.toString(), SplashActivity.recentLanguageNames.contains("mandarin"));
    }
}
