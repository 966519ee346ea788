/*
 * Checks the content shipped with the app once ShippedContent.prepare has put it in place. The
 * language database must load base and target languages and list active languages, categories and
 * words. Each word image must be distinct, and the user store must keep categories and the
 * installed package. setUp prepares the content before every test and tearDown forgets it, so each
 * test starts from the same state.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;

import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.model.WordEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShippedContentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShippedContent.prepare(context);
    }

    @After
    public void tearDown() throws Exception {
        ShippedContent.forget();
    }

    @Test
    public void languagesCategoriesAndWordsReadBack() {
        LanguageDatabase db = LanguageDatabase.getInstance(context);
        db.loadBaseLanguage(context, "");
        db.loadTargetLanguage(context, "");
        // The load calls above set the static AppConfig fields, so the base name and target id are
        // read from AppConfig rather than from db.
        assertEquals("english", AppConfig.baseLanguageName);
        assertEquals("zh", db.getLanguageCode(AppConfig.targetLanguageId));

        ArrayList<String> names = new ArrayList<String>();
        for (LanguageItem item : LanguageDatabase.loadActiveLanguages(context, ShippedContent.PACKAGE, "english")) {
            names.add(item.getName().toLowerCase());
        }
        // Names are lowercased first, so the check does not depend on how the shipped rows are
        // capitalised.
        assertTrue(names.toString(), names.contains("american english") && names.contains("british english")
                && names.contains("mandarin") && names.contains("spanish"));

        ArrayList<String> categories = new ArrayList<String>();
        for (ContentCategory category : db.getCategories()) {
            categories.add(category.getName());
        }
        assertTrue(categories.toString(), categories.contains("Animals") && categories.size() >= 5);

        ArrayList<WordEntity> words = db.getWordsByCategoryName(context, "Animals", 0);
        assertTrue(words.size() >= 8);
        // The first Animals word at offset 0 must be dog with its Mandarin translation, which
        // shows the target loaded above supplies the translations.
        assertEquals("dog", words.get(0).getWordName().toLowerCase());
        assertEquals("狗", words.get(0).getWordTranslation());
    }

    @Test
    public void eachWordHasAPictureOfItsOwn() throws Exception {
        Set<String> pictures = new HashSet<String>();
        File[] images = new File(context.getFilesDir(), ShippedContent.PACKAGE + "/image").listFiles();
        int words = 0;
        for (File image : images) {
            if (image.getName().startsWith("word_")) {
                words++;
                // Decoding as ISO-8859-1 maps each byte to one char, so the String keeps the
                // file's content exactly and the set rejects any byte-identical picture.
                assertTrue(image.getName(), pictures.add(new String(Files.readAllBytes(image.toPath()), "ISO-8859-1")));
            }
        }
        // At least 98 word images must exist; without the image directory listFiles would return
        // null and the loop above would throw first.
        assertTrue(words >= 98);
    }

    @Test
    public void userStoreKeepsCategoriesAndTheInstalledPackage() {
        LanguageDatabase.getInstance(context).loadBaseLanguage(context, "");
        UserDataStore store = UserDataStore.getInstance(context);
        // The table is created before inserting; the saved count must then equal the base category
        // count, so no category is lost or doubled.
        store.createUserCategoryTable();
        store.insertUserCategories(LanguageDatabase.getInstance(context).getCategories());

        ArrayList<UserCategory> saved = store.getUserCategories();
        assertEquals(LanguageDatabase.getInstance(context).getCategories().size(), saved.size());
        assertTrue(store.getInstalledPackages().size() >= 1);
    }
}
