/*
 * Tests TargetSelectionDialog, the target-language picker reached from the home screen's options
 * menu. The first test reads the names the popup offers and checks that submit without a choice
 * only shows a toast. It then picks Spanish and follows the restart to confirm the new target is
 * active. The second test seeds an older user_category table, with one category missing and one
 * switched off, and checks that submit matches the stored rows to the content by id.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.widget.ListView;

import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetSelectionDialogTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    @Test
    public void thePhoneMenuPicksANewTargetAndRestartsTheAppWithIt() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        shadowOf(home).clickMenuItem(R.id.language_selection);
        TargetSelectionDialog dialog = AppFixture.openNext();

        dialog.findViewById(R.id.btn_target_language).performClick();
        // targetLanguagePopup is read straight from the dialog; its content view is a ListView
        // whose items are LanguageItem.
        ListView popup = (ListView) dialog.targetLanguagePopup.getContentView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < popup.getCount(); i++) {
            names.add(((LanguageItem) popup.getItemAtPosition(i)).getName());
        }
        // Every language but English and the base (American English).
        assertEquals("[British English, Mandarin, Spanish]", names.toString());

        // No target picked on this screen yet: nothing is saved.
        dialog.findViewById(R.id.btn_submit).performClick();
        // Submit without a chosen target only shows this toast and starts no activity.
        assertEquals("Please select both languages.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dialog).getNextStartedActivity());

        int spanish = names.indexOf("Spanish");
        // performItemClick needs a row view, so the adapter builds the one at the Spanish
        // position; after the click, the button shows the native name "Español".
        popup.performItemClick(popup.getAdapter().getView(spanish, null, popup), spanish, 0);
        assertEquals("Español", ((android.widget.Button) dialog.findViewById(R.id.btn_target_language)).getText().toString());
        dialog.findViewById(R.id.btn_submit).performClick();
        AppFixture.settle();

        // Following the restart makes the choice take effect: AppConfig holds Spanish, and id 3 is
        // the first active language of the package.
        AppFixture.startApp(shadowOf(dialog).getNextStartedActivity());
        assertEquals("Spanish", AppConfig.targetLanguageName);
        assertEquals(3, LanguageDatabase.getFirstActiveLanguageId(dialog, ShippedContent.PACKAGE));
    }

    @Test
    public void submitMatchesTheStoredCategoriesByIdWhenTheContentHasMore() throws Exception {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // The user's category table as an older content left it: no Conversation (3), Nature (11) off.
        UserDataStore.database.delete("user_category", null, null);
        ArrayList<ContentCategory> older = new ArrayList<ContentCategory>();
        // The last argument is 1 for Daily Life and 0 for Nature, matching the active and inactive
        // states asserted after submit.
        older.add(new ContentCategory(2, "Daily Life", "Daily Life", 1));
        older.add(new ContentCategory(11, "Nature", "Nature", 0));
        UserDataStore.getInstance(home).insertUserCategories(older);
        shadowOf(home).clickMenuItem(R.id.language_selection);
        TargetSelectionDialog dialog = AppFixture.openNext();

        dialog.findViewById(R.id.btn_target_language).performClick();
        ListView popup = (ListView) dialog.targetLanguagePopup.getContentView();
        // Index 2 relies on the popup order that the first test asserts.
        int spanish = 2; // British English, Mandarin, Spanish
        popup.performItemClick(popup.getAdapter().getView(spanish, null, popup), spanish, 0);
        dialog.findViewById(R.id.btn_submit).performClick();

        // Nature stays off after submit, while Daily Life and Conversation are active.
        assertFalse(ShippedContent.categoryIsActive(11));
        assertTrue(ShippedContent.categoryIsActive(2) && ShippedContent.categoryIsActive(3));
        android.database.Cursor cursor = UserDataStore.database.rawQuery("select id_cat from user_category", null);
        // Exactly three rows exist, one more than were seeded.
        assertEquals(3, cursor.getCount());
        cursor.close();
    }
}
