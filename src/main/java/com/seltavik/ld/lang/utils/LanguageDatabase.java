/*
 * Gives the app's screens read and write access to one SQLite word database through a shared
 * static connection that getInstance opens once from a path built out of SharedPreferences values;
 * instance methods then query it with rawQuery and change it with update, insert and delete.
 * Languages live in ctrl_language and key_type, categories of three kinds in category, words in
 * masterword with one column per language, keyed words in pair_key and pair_val, and user tags in
 * key_tag. Most word and quiz queries take their column names from AppConfig's base and target
 * language names, which loadBaseLanguage and loadTargetLanguage fill from the is_default and
 * fm_active flags, so those loaders have to run first. Several static loaders instead open the
 * database file of a named package, read its ctrl_language table and close that connection when
 * done.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.common.LanguageRegistry;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.ImageWord;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.QuizItem;
import com.seltavik.ld.lang.model.QuizOption;
import com.seltavik.ld.lang.model.QuizSet;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.model.WordPair;
import com.seltavik.ld.lang.model.WordTranslation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

// Word columns of masterword hold pipe-separated "name=value" parts: meaning, phonetic, then a third part.
public class LanguageDatabase {

    /**
     * Shared by every instance and read directly by the static getSuperCategories; it stays null
     * until openDatabase succeeds, so any query made before getInstance has opened the file fails
     * with a NullPointerException.
     */
    public static SQLiteDatabase database = null;
    /**
     * Kept only after a successful open; release sets it back to null so the next getInstance call
     * opens the file again.
     */
    private static LanguageDatabase instance = null;
    /**
     * Table and column names spliced into SQL text by several queries; many other queries spell
     * the same names as literals, so renaming a column means changing both kinds of use.
     */
    private final String userCatIdColumn = "user_cat_id";
    private final String pairKeyIdColumn = "pair_key_id";
    private final String tagTable = "key_tag";
    private final String userCatTextColumn = "user_cat_text";
    private final String keyCatTextColumn = "key_cat_text";
    private final String englishColumn = "english";
    private final String keyTypeNameColumn = "key_type_name";
    private final String keyTypeIdColumn = "key_type_id";
    private final String keyTypeImageColumn = "key_type_image";
    private final String keyCodeColumn = "key_code";
    private final String keyCatIdColumn = "key_cat_id";
    private final String keyCatImageColumn = "key_cat_image";
    private final String keyCatProStatusColumn = "key_cat_prostatus";
    private final String keyIdColumn = "key_id";
    private final String keyNameColumn = "key_name";
    private final String setIdColumn = "set_id";
    public final String keyTypeColumn = "key_type";
    private final String keyGrpCatTextColumn = "key_grp_cat_text";

    public LanguageDatabase() {
    }

    /**
     * The database is opened on the first call only. If opening throws, the instance is still
     * returned but not kept, so the next call tries the open again.
     */
    public synchronized static LanguageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageDatabase();
            try {
                // On success openDatabase has already stored the new connection in the static
                // database field that every query below goes through.
                openDatabase(context);
            } catch (SQLException sqle) {
                ThrowableExtension.printStackTrace(sqle);
                LanguageDatabase failed = instance;
                instance = null;
                return failed;
            }
        }
        return instance;
    }

    /**
     * The instance is cleared before the connection is closed; the static database field keeps the
     * closed connection until the next getInstance opens a new one and replaces it.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
            database.close();
        }
    }

    /**
     * The preference file name is the same literal in every method of this class that reads paths
     * or saved language settings, so values written by one method are seen by the others.
     */
    private static void openDatabase(Context context) throws SQLException {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // No separator is added after mainDBextractionPath, so the saved path must end with one:
        // with mainDBextractionPath "/data/x/" and dbName "words" the result is
        // "/data/x/words/words.db", a folder and a file both named after the database.
        String dbPath = myPref.getString("mainDBextractionPath", "") + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".db";
        // OPEN_READWRITE does not create a missing file; opening then fails with SQLiteException,
        // a subclass of android.database.SQLException, which is what getInstance catches.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns the base-language names of all super categories in the order SQLite yields them; the
     * language name is used directly as a column name, so it is wrapped in square brackets to
     * allow spaces or keywords in it.
     */
    public ArrayList<String> getSuperCategoryNames() {
        ArrayList<String> scNames = new ArrayList<String>();
        String query = "select [" + AppConfig.baseLanguageName + "] from category where type = 'super category'";
        Cursor cursor = database.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop below
        // is skipped and an empty list comes back; the same first-then-isAfterLast pattern is used
        // throughout this class.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            scNames.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return scNames;
    }

    /**
     * Same rows as getSuperCategoryNames but from the english column; the two lists line up by
     * index only as far as SQLite returns both unsorted queries in the same order.
     */
    public ArrayList<String> getSuperCategoryEnglishNames() {
        ArrayList<String> scNames = new ArrayList<String>();
        String query = "select [english] from category where type = 'super category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            scNames.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return scNames;
    }

    /**
     * Every language whose is_default is 0, which excludes the base language that loadBaseLanguage
     * reads from the is_default=1 row; names pass through AppConfig.capitalizeWords before being
     * returned.
     */
    public ArrayList<String> getNonDefaultLanguageNames() {
        ArrayList<String> languageNames = new ArrayList<String>();
        String query = "select " + keyTypeNameColumn + " from ctrl_language where is_default=0";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            languageNames.add(AppConfig.capitalizeWords(cursor.getString(cursor.getColumnIndex(keyTypeNameColumn))));
            cursor.moveToNext();
        }
        cursor.close();
        return languageNames;
    }

    /**
     * Lists active non-base languages for display; each item's image is turned into a file path
     * inside the image folder beside the database file, and its count is filled by a separate
     * getLanguageCount query per row.
     */
    public ArrayList<LanguageItem> getLanguageItems(Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // With mainDBextractionPath "/data/x/" and dbName "words" the prefix is
        // "/data/x/words/image/", so a stored image "fr.png" becomes "/data/x/words/image/fr.png".
        String imgPath = myPref.getString("mainDBextractionPath", "") + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/image/";
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "select " + keyTypeIdColumn + ", " + keyTypeNameColumn + ", " + keyTypeImageColumn + ", " + keyCodeColumn + " from ctrl_language where is_default=0 and is_active=1";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LanguageItem languageItem = new LanguageItem(cursor.getInt(cursor.getColumnIndex(keyTypeIdColumn)), AppConfig.capitalizeWords(cursor.getString(cursor.getColumnIndex(keyTypeNameColumn))), imgPath + cursor.getString(cursor.getColumnIndex(keyTypeImageColumn)), cursor.getString(cursor.getColumnIndex(keyCodeColumn)));
            // getLanguageCount counts ctrl_language rows with this key_type_id, so it is 1 for an
            // id that appears once; the nested query runs while this cursor stays open.
            languageItem.setLanguageCount(getLanguageCount(languageItem.getId()));
            languageItems.add(languageItem);
            cursor.moveToNext();
        }
        cursor.close();
        return languageItems;
    }

    /**
     * Keeps only the last matching row the loop reaches and returns null when no row has fm_active
     * 0 and is_active 1; unlike getLanguageItems the image column is returned as stored, without
     * the image folder prefix.
     */
    public LanguageItem getActiveLanguage() {
        LanguageItem languageItem = null;
        String query = "select " + keyTypeIdColumn + ", " + keyTypeNameColumn + ", " + keyTypeImageColumn + ", " + keyCodeColumn + " from ctrl_language where fm_active=0 and is_active =1";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            languageItem = new LanguageItem(cursor.getInt(0), AppConfig.capitalizeWords(cursor.getString(1)), cursor.getString(2), cursor.getString(3));
            languageItem.setLanguageCount(getLanguageCount(languageItem.getId()));
            cursor.moveToNext();
        }
        cursor.close();
        return languageItem;
    }

    /**
     * True only when a ctrl_language row has this key_type_id; any exception while querying is
     * logged and the method then reports false.
     */
    public boolean hasLanguage(int id) {
        boolean res = false;
        String query = "Select key_type_id , key_type_name from ctrl_language where key_type_id = " + id;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                res = true;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    /**
     * Builds one item per active category that has at least one masterword word, ordered by
     * cat_order; the base-language column is taken from the saved base_language_name preference
     * rather than AppConfig, both of which loadBaseLanguage writes.
     */
    public ArrayList<CategoryItem> getCategoryItems(Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String imgPath = myPref.getString("mainDBextractionPath", "") + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/image/";
        ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
        // Words join their category by case-insensitive English name and are grouped per category,
        // so count(a.set_id) is the word total and sum(a.is_sample) the sample total: three words
        // with is_sample 1, 0 and 1 give cnt 3 and free_cnt 2. Categories without any word drop
        // out of the inner join, and a.[category] comes from one word of each group.
        String q = "select b.cat_id , b.[" + myPref.getString("base_language_name", "") + "] , b.image , count(a.set_id) cnt, a.[category], sum(a.is_sample) free_cnt from masterword a, category b  where upper(a.category)=upper(b.english) and b.[is_active]=1  and b.type='category' group by b.english order by b.cat_order";
        Cursor cursor = database.rawQuery(q, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            CategoryItem categoryItem = new CategoryItem(cursor.getInt(0), cursor.getString(1), imgPath + cursor.getString(2));
            categoryItem.setWordCount(cursor.getInt(3));
            categoryItem.setCategory(cursor.getString(4));
            categoryItem.setFreeCount(cursor.getInt(5));
            categoryItems.add(categoryItem);
            cursor.moveToNext();
        }
        cursor.close();
        return categoryItems;
    }

    /**
     * The id must exist: with no matching row the cursor has no current row and getString throws
     * CursorIndexOutOfBoundsException.
     */
    public String getLanguageName(int langId) {
        String query = "Select " + keyTypeNameColumn + " from ctrl_language where " + keyTypeIdColumn + "=" + langId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        String language = cursor.getString(0);
        cursor.close();
        return language;
    }

    /**
     * Names are returned as stored, without capitalizeWords, and the default language is included.
     */
    public ArrayList<String> getAllLanguageNames() {
        ArrayList<String> allLanguages = new ArrayList<String>();

        String query = "select " + keyTypeNameColumn + " from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            allLanguages.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return allLanguages;
    }

    /**
     * Returns the key_code of the row with this id, or an empty string when none matches; if the
     * id occurs more than once the last row read wins.
     */
    public String getLanguageCode(int id) {
        String query = "select " + keyTypeNameColumn + ", " + keyCodeColumn + " from ctrl_language where " + keyTypeIdColumn + "=" + id;
        Cursor cursor = database.rawQuery(query, null);
        String code = "";
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            code = cursor.getString(cursor.getColumnIndex(keyCodeColumn));
            cursor.moveToNext();
        }
        cursor.close();
        return code;
    }

    /**
     * Reads pair_key rows of key_type_id 1 in the key category catID, giving each word its key id,
     * key name and set id.
     */
    public ArrayList<WordEntity> getWordsInCategory(int catID) {
        ArrayList<WordEntity> wordEntities = new ArrayList<WordEntity>();
        String query = "select " + keyIdColumn + ", " + keyNameColumn + ", " + setIdColumn + " from pair_key where " + keyTypeIdColumn + "=" + 1 + " and " + keyCatIdColumn + "=" + catID;

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            WordEntity wordEntity = new WordEntity(cursor.getInt(cursor.getColumnIndex(keyIdColumn)), cursor.getString(cursor.getColumnIndex(keyNameColumn)));
            wordEntity.setSetId(cursor.getInt(cursor.getColumnIndex(setIdColumn)));
            wordEntities.add(wordEntity);
            cursor.moveToNext();
        }
        cursor.close();
        return wordEntities;
    }

    /**
     * Finds words through the category whose base-language name equals catName, bound as a ?
     * argument, and returns them in set_order with meaning, phonetic and example from the target
     * column and meaning and example from the base column. a.category is compared to
     * upper(b.english) with no upper on its own side, so a word matches only when masterword
     * stores its category in upper case.
     */
    public ArrayList<WordEntity> getWordsByCategoryName(Context context, String catName, int userCatType) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String targetLanguageName = AppConfig.targetLanguageName;
        ArrayList<WordEntity> wordEntities = new ArrayList<WordEntity>();
        String query = "select a.set_id,a.[is_sample],a.[" + AppConfig.baseLanguageName + "] , a.[" + targetLanguageName + "] ,a.[image]  from masterword a, category b  where a.category=upper(b.english) and b.type='category' and b.[" + AppConfig.baseLanguageName + "] = ? order by a.set_order";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(catName)});
        cursor.moveToFirst();
        String meaning = null;
        String pronunciation = null;
        String example = null;
        String meaningBase = null;
        String exampleBase = null;

        while (cursor.isAfterLast() == false) {
            WordEntity wordEntity = new WordEntity();
            // The base value supplies part 0 as meaning and part 2 as example and leaves the
            // phonetic part unread: "meaning=a|phonetic=b|x=c" splits into three parts, and part 0
            // split on "=" yields "a".
            if (cursor.getString(2).contains("|")) {
                // split takes a regular expression, so the pipe is escaped; an unescaped "|" would
                // match the empty string and split the value between every character.
                String[] arr = cursor.getString(2).split("\\|");
                if (arr[0] != null) {
                    // Index 1 of the "=" split is the text between the first and second "=", so a
                    // value that itself contains "=" is cut short there, and a part with no "="
                    // throws ArrayIndexOutOfBoundsException, which this method does not catch.
                    meaningBase = arr[0].split("\\=")[1];

                }
                // The value needs at least three pipe parts; with fewer, reading arr[2] throws
                // ArrayIndexOutOfBoundsException.
                if (arr[2] != null) {
                    exampleBase = arr[2].split("\\=")[1];
                }
            }
            // The target value supplies all three parts: meaning, phonetic and example.
            if (cursor.getString(3).contains("|")) {
                String[] arr = cursor.getString(3).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
                if (arr[1] != null) {
                    pronunciation = arr[1].split("\\=")[1];
                }
                if (arr[2] != null) {
                    example = arr[2].split("\\=")[1];
                }
            }

            // The entity's id is the masterword set_id, the same key getWordDetail expects from
            // word.getId() when it looks a word up again.
            wordEntity.setId(cursor.getInt(0));
            wordEntity.setSample(cursor.getInt(1));
            wordEntity.setImage(cursor.getString(4));
            wordEntity.setMeaning(meaning);
            wordEntity.setPhonetic(pronunciation);
            wordEntity.setExample(example);
            wordEntity.setBaseMeaning(meaningBase);
            wordEntity.setBaseExample(exampleBase);

            wordEntities.add(wordEntity);
            cursor.moveToNext();
        }
        cursor.close();
        return wordEntities;
    }

    /**
     * count(*) always returns exactly one row, so the loop reads that single count; it counts rows
     * with the id, which is 1 for an id stored once.
     */
    public int getLanguageCount(int id) {
        String query = "select count(*) from ctrl_language where " + keyTypeIdColumn + "=" + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int cnt = 0;
        while (cursor.isAfterLast() == false) {
            cnt = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return cnt;
    }

    /**
     * Builds the language picker list: every non-default language other than the base one, each
     * flagged locked or unlocked and active or inactive; columnName picks the ctrl_language column
     * passed as the fourth ContentCategory value.
     */
    public ArrayList<ContentCategory> getSelectableLanguages(LanguageSwitcher ls, boolean allFree, String excludeLanguage, int excludeId, GlobalPackageUnlocker gpu, String columnName) {
        ArrayList<ContentCategory> selectableLanguages = new ArrayList<ContentCategory>();
        String query = "select key_type_id, key_type_name, is_active, english, [" + columnName + "]  from ctrl_language where is_default=0 ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Compared case-insensitively because loadBaseLanguage stores baseLanguageName in
            // lower case while key_type_name may be stored in any case.
            if (!cursor.getString(1).equalsIgnoreCase(AppConfig.baseLanguageName)) {
                ContentCategory category = new ContentCategory(cursor.getInt(0), AppConfig.capitalizeWords(cursor.getString(1)), cursor.getString(3), cursor.getString(4));
                // A row is unlocked when everything is free, when it is the excluded language by
                // name or by id, or when gpu reports its name unlocked; otherwise it is shown
                // locked and inactive.
                if (allFree || cursor.getString(1).equalsIgnoreCase(excludeLanguage)
                        || cursor.getInt(0) == excludeId || gpu.isUnlocked(cursor.getString(1))) {
                    // An unlocked row is active only when is_active is 1 and ls.getLocalizedName
                    // returns the name unchanged under case-sensitive equals; failing either test
                    // leaves it unlocked but inactive.
                    if (cursor.getInt(2) == 1 && cursor.getString(1).equals(ls.getLocalizedName(cursor.getString(1)))) {
                        category.setActive(true);
                    } else {
                        category.setActive(false);
                    }
                    category.setLocked(false);
                } else {
                    category.setActive(false);
                    category.setLocked(true);
                }
                selectableLanguages.add(category);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return selectableLanguages;
    }

    /**
     * Prefix search on the base meaning: the LIKE pattern is 'meaning=' followed by the input and
     * %, so it matches values whose meaning starts with the input, ignoring ASCII letter case as
     * SQLite LIKE does by default. Single quotes are doubled so the input stays inside the string
     * literal, while % and _ in the input still act as wildcards.
     */
    public ArrayList<WordEntity> searchWordsByMeaning(String inputMeaning) {
        ArrayList<WordEntity> wordEntities = new ArrayList<WordEntity>();
        long t1 = System.currentTimeMillis();

        String query = "select is_sample ," +
                " [" + AppConfig.baseLanguageName + "] , set_id , category from masterword where [" + AppConfig.baseLanguageName + "] like 'meaning=" + inputMeaning.replace("'", "''") + "%'";
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String meaningBase = null;


            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).contains("|")) {
                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        meaningBase = arr[0].split("\\=")[1];
                    }
                }

                // The display name is a leading space, the base meaning, then the capitalized base
                // language name and the masterword category inside square brackets separated by "
                // - "; for meaning cat and category ANIMALS the text starts " cat [" and ends " -
                // ANIMALS]".
                WordEntity wordEntity = new WordEntity(cursor.getInt(2), " " + meaningBase + " [" + AppConfig.capitalizeWords(AppConfig.baseLanguageName) + " - " + cursor.getString(3) + "]");
                wordEntity.setSample(cursor.getInt(0));
                wordEntities.add(wordEntity);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return wordEntities;
    }


    /**
     * Builds a grid for one category: row 0 holds a header cell per language whose name is a value
     * of the languages map, column 0 holds the base-language words, and cell [r][c] holds word r
     * in language c. isPaid false limits every query to is_sample=1 rows.
     */
    public WordEntity[][] getWordMatrix(final String wodCategoryName, HashMap languages, Boolean isPaid, String appUUid) {
        int languageCount = 0;
        String query = "select " + keyTypeNameColumn + ", " + keyTypeIdColumn + " from ctrl_language where is_default=0 ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // containsValue compares key_type_name with the map's values, ignoring its keys, and
            // the count sizes the array before any header cell is made.
            languageCount = languages.containsValue(cursor.getString(0)) ? languageCount + 1 : languageCount;
            cursor.moveToNext();
        }
        String wordCountQuery = "select " + "[" + AppConfig.baseLanguageName + "] from [masterword] where lower([category]) = lower('" + wodCategoryName.replaceAll("'", "''") + "')";
        if (!isPaid) {
            wordCountQuery = wordCountQuery + " and is_sample=1";
        }

        Cursor cursorWordCount = database.rawQuery(wordCountQuery, null);
        // One row per counted word plus the header row, and one column per matched language plus
        // column 0: 5 words and 2 matched languages give new WordEntity[6][3]. Column 0 rows whose
        // base value has no pipe or cannot be parsed are skipped without advancing wordRowIndex,
        // which leaves the last rows of column 0 null.
        WordEntity[][] wordMatrix = new WordEntity[cursorWordCount.getCount() + 1][languageCount + 1];
        wordMatrix[0][0] = new WordEntity();

        int languageColumnIndex = 1;
        // The cursor is rewound and walked in the same order as the counting pass, so matched
        // languages fill header columns 1 to languageCount without gaps.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if (languages.containsValue(cursor.getString(0))) {
                // The header cell keeps key_type_id as its id and the language name as its word
                // name; the name later becomes a masterword column and the id becomes each cell's
                // language id.
                wordMatrix[0][languageColumnIndex] = new WordEntity(cursor.getInt(1), cursor.getString(0));
                languageColumnIndex = languageColumnIndex + 1;
            }
            cursor.moveToNext();
        }

        int wordRowIndex = 1;
        cursorWordCount.moveToFirst();
        while (cursorWordCount.isAfterLast() == false) {
            try {
                if (cursorWordCount.getString(0).contains("|")) {
                    wordMatrix[wordRowIndex][0] = new WordEntity();
                    // Column 0 stores the base meaning and, on the next line, the third part as
                    // example; unlike getWordMatrixResolved it sets neither phonetic nor meaning.
                    wordMatrix[wordRowIndex][0].setBaseMeaning(cursorWordCount.getString(0).split("\\|")[0].split("\\=")[1]);
                    wordMatrix[wordRowIndex][0].setExample(cursorWordCount.getString(0).split("\\|")[2].split("\\=")[1]);
                    wordRowIndex = wordRowIndex + 1;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            cursorWordCount.moveToNext();
        }

        // One query per language column, numbered 1 to languageCount exactly as the header pass
        // filled them.
        for (int languageColumn = 1; languageColumn <= languageCount; languageColumn++) {
            // The header cell's name is used as a masterword column. The category and sample
            // filter repeat the count query so that row wordRow here lines up with that row of column
            // 0. Neither query has an ORDER BY, so the match depends on both returning rows in the
            // same order.
            String wordList = "select key_id, [" + AppConfig.baseLanguageName + "], [" + wordMatrix[0][languageColumn].getWordName() + "] from [masterword] where lower([category]) = lower('" + wodCategoryName.replaceAll("'", "''") + "') ";
            if (!isPaid) {
                wordList = wordList + " and is_sample=1";
            }

            Cursor cursorWordList = database.rawQuery(wordList, null);
            int wordRow = 1;
            cursorWordList.moveToFirst();
            while (cursorWordList.isAfterLast() == false) {
                try {
                    // A row whose columns cannot be split into three "name=value" parts throws
                    // here and is logged. wordRow does not advance, so the next row takes that row
                    // index.
                    wordMatrix[wordRow][languageColumn] = new WordEntity(cursorWordList.getInt(0), cursorWordList.getString(1).split("\\|")[0].split("\\=")[1]);
                    // Phonetic, meaning and example come from the language's own column, while the
                    // name set just above is the base meaning of the same row.
                    wordMatrix[wordRow][languageColumn].setPhonetic(cursorWordList.getString(2).split("\\|")[1].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setMeaning(cursorWordList.getString(2).split("\\|")[0].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setExample(cursorWordList.getString(2).split("\\|")[2].split("\\=")[1]);
                    // Each cell takes its language id from the header cell's key_type_id, while
                    // its own id is the row's key_id.
                    wordMatrix[wordRow][languageColumn].setLanguageId(wordMatrix[0][languageColumn].getId());
                    wordRow = wordRow + 1;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                cursorWordList.moveToNext();
            }
            cursorWordList.close();
        }
        cursorWordCount.close();
        cursor.close();
        return wordMatrix;
    }

    /**
     * Returns one translation per masterword row of this set id, pairing the base meaning with the
     * target meaning, phonetic and example. When isWOD is true and a word-of-the-day category name
     * is saved, the row must also belong to that grp_category, compared case-insensitively, so a
     * set outside that group gives an empty list.
     */
    public ArrayList<WordTranslation> getWordOfDayTranslations(int setId, Context context, boolean isWOD) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String imgPath = myPref.getString("mainDBextractionPath", "") + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/image/";
        String targetLanguageName = AppConfig.targetLanguageName;
        ArrayList<WordTranslation> wordTranslations = new ArrayList<WordTranslation>();
        String query = null;
        String[] queryArgs = null;
        if (isWOD) {
            String wordOfTheDayCategoryName = myPref.getString("wordOfTheDayCategoryName", "");

            query = "select [" + AppConfig.baseLanguageName + "] , [" + targetLanguageName + "],image from masterword where ";
            // The category name is bound as a ? argument, so queryArgs stays null when no filter
            // is added and rawQuery then runs without arguments.
            if (wordOfTheDayCategoryName != null && !wordOfTheDayCategoryName.equalsIgnoreCase("")) {
                query += "lower(grp_category) = lower(?) and ";
                queryArgs = new String[]{wordOfTheDayCategoryName};
            }
            query += "set_id =" + setId;
        } else {
            query = "select [" + AppConfig.baseLanguageName + "] , [" + targetLanguageName + "] ,image from masterword where set_id =" + setId;
        }
        Cursor cursor = database.rawQuery(query, queryArgs);
        cursor.moveToFirst();
        String meaning = null;
        String pronunciation = null;
        String example = null;
        String baseMeaning = null;

        while (cursor.isAfterLast() == false) {
            WordTranslation wordTranslation = new WordTranslation();
            if (cursor.getString(0).contains("|")) {
                String[] arr = cursor.getString(0).split("\\|");
                if (arr[0] != null) {
                    // split("=") and split("\\=") behave the same, since "=" has no special
                    // meaning in a regular expression.
                    baseMeaning = arr[0].split("=")[1];
                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] arr = cursor.getString(1).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
                if (arr[1] != null) {
                    pronunciation = arr[1].split("\\=")[1];
                }
                if (arr[2] != null) {
                    example = arr[2].split("\\=")[1];
                }
            }

            wordTranslation.setWord(baseMeaning);
            wordTranslation.setMeaning(meaning);
            wordTranslation.setPhonetic(pronunciation);
            wordTranslation.setExample(example);
            wordTranslations.add(wordTranslation);
            cursor.moveToNext();

        }
        cursor.close();
        return wordTranslations;

    }

    /**
     * Works like getWordOfDayTranslations without the group filter, except that the target column
     * name is read from the saved target_language_name preference instead of AppConfig.
     */
    public ArrayList<WordTranslation> getWordTranslations(int setId, Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String imgPath = myPref.getString("mainDBextractionPath", "") + myPref.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/image/";
        ArrayList<WordTranslation> wordTranslations = new ArrayList<WordTranslation>();
        // With the preference unset the default null is concatenated as the text null, giving the
        // column [null], which fails unless masterword has such a column; loadTargetLanguage is
        // what writes this preference.
        String targetLanguageName = myPref.getString("target_language_name", null);
        String query = "select [" + AppConfig.baseLanguageName + "] , [" + targetLanguageName + "],image from masterword where set_id =" + setId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        String meaning = null;
        String pronunciation = null;
        String example = null;
        String baseMeaning = null;

        while (cursor.isAfterLast() == false) {
            WordTranslation wordTranslation = new WordTranslation();
            if (cursor.getString(0).contains("|")) {
                String[] arr = cursor.getString(0).split("\\|");
                if (arr[0] != null) {
                    baseMeaning = arr[0].split("=")[1];

                }
            }
            if (cursor.getString(1).contains("|")) {
                String[] arr = cursor.getString(1).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
                if (arr[1] != null) {
                    pronunciation = arr[1].split("\\=")[1];
                }
                if (arr[2] != null) {
                    example = arr[2].split("\\=")[1];
                }
            }


            wordTranslation.setWord(baseMeaning);
            wordTranslation.setMeaning(meaning);
            wordTranslation.setPhonetic(pronunciation);
            wordTranslation.setExample(example);
            wordTranslations.add(wordTranslation);
            cursor.moveToNext();

        }
        cursor.close();
        return wordTranslations;
    }

    /**
     * Looks up pair_key rows for the ids of the given entities and returns them sorted by
     * key_name, so input order is not kept and ids with no row are dropped.
     */
    public ArrayList<WordEntity> getWordsByKeyIds(ArrayList<WordEntity> wordMeanings) {
        ArrayList<Integer> keyIds = new ArrayList<Integer>();
        ArrayList<WordEntity> wordEntities = new ArrayList<WordEntity>();
        for (int ii = 0; ii < wordMeanings.size(); ii++) {
            keyIds.add(wordMeanings.get(ii).getId());
        }
        // ArrayList.toString gives "[3, 8]", and swapping the brackets turns it into the SQL list
        // "(3, 8)"; an empty input yields "()", which SQLite accepts as an empty list matching
        // nothing.
        String query = "select " + keyIdColumn + ", " + keyNameColumn + " from pair_key where " + keyIdColumn + " in " + ("" + keyIds).replace('[', '(').replace(']', ')') + " ORDER BY " + keyNameColumn + ";";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            WordEntity wordEntity = new WordEntity(cursor.getInt(0), cursor.getString(1));
            wordEntities.add(wordEntity);
            cursor.moveToNext();
        }
        cursor.close();
        return wordEntities;
    }

    /**
     * Joins the key ids of every pair_key row in the set into a comma list such as "4,9" for IN
     * clauses like those of isWordTagged and getRandomKeyOptions.
     */
    public String getKeyIdsForSet(int setId) {
        String keyIdString = "";
        String query = "select key_id, key_name from pair_key where " + setIdColumn + "=" + setId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            keyIdString = keyIdString + cursor.getInt(cursor.getColumnIndex(keyIdColumn)) + ",";
            cursor.moveToNext();
        }
        cursor.close();
        keyIdString = keyIdString.trim();
        // Each id is followed by a comma, so "4,9," loses its last character to become "4,9"; with
        // no rows the string is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        return keyIdString.substring(0, keyIdString.length() - 1);
    }

    /**
     * Returns the last key_type_id 1 row the loop reads for the set, or null when the set has
     * none.
     */
    public WordEntity getFirstWordForSet(int setId) {
        WordEntity wordEntity = null;
        String query = "select key_id, key_name from pair_key where " + keyTypeIdColumn + "=1 and " + setIdColumn + "=" + setId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            wordEntity = new WordEntity(cursor.getInt(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return wordEntity;
    }

    /**
     * The set's word in the language of key_type_id languageId, or null when it has none.
     */
    public String getWordInLanguage(int setId, int languageId) {
        // Only the first matching row is read; any further rows for the same set and language are
        // ignored.
        Cursor cursor = database.rawQuery("select " + keyNameColumn + " from pair_key where " + setIdColumn + " = ? and "
                + keyTypeIdColumn + " = ?", new String[]{String.valueOf(setId), String.valueOf(languageId)});
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /**
     * Returns the val_name of pair_val rows of type 2 for this key, the last one read if there are
     * several, or an empty string when there is none.
     */
    public String getPairValue(int pairKeyId) {
        String query = "select val_name from pair_val where key_val_pair_type_id=2 and " + pairKeyIdColumn + "=" + pairKeyId;
        String value = "";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            value = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return value;
    }

    /**
     * Same lookup as getLanguageName, but an unknown id yields an empty string instead of
     * throwing.
     */
    public String getLanguageNameById(int id) {
        String query = "select key_type_name from ctrl_language where " + keyTypeIdColumn + "=" + id;
        String name = "";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return name;
    }

    /**
     * Lists every regular category under its base-language name; is_active 1 marks it active and
     * any other value inactive.
     */
    public ArrayList<ContentCategory> getCategories() {
        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
        String query = " select cat_id , [" + AppConfig.baseLanguageName + "] , is_active from category where type = 'category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ContentCategory c = new ContentCategory(cursor.getInt(0), cursor.getString(1));
            if(cursor.getInt(2)==1){
                c.setActive(true);
            }
            else {
                c.setActive(false);
            }
            categories.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * Lists non-default languages with capitalized names; is_active 1 marks one active and any
     * other value inactive.
     */
    public ArrayList<ContentCategory> getLanguageSelections() {
        ArrayList<ContentCategory> selections = new ArrayList<ContentCategory>();
        String query = "select " + keyTypeIdColumn + ", " + keyTypeNameColumn + ", is_active from ctrl_language where is_default=0";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ContentCategory c = new ContentCategory(cursor.getInt(0), AppConfig.capitalizeWords(cursor.getString(1)));
            if(cursor.getInt(2)==1){
                c.setActive(true);
            }else{
                c.setActive(false);
            }
            selections.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return selections;
    }

    /**
     * Writes each item's active flag as 1 or 0 into key_type, one update per item keyed by
     * key_type_id; a failed update is logged and the next item is still written.
     */
    public void updateLanguageActive(ArrayList<ContentCategory> languagesArray) {
        for (int ii=0;ii<languagesArray.size();ii++) {
            ContentValues args = new ContentValues();
            if(languagesArray.get(ii).isActive()) {
                args.put("is_active", 1);
            }
            else {
                args.put("is_active", 0);
            }
            try {
                // The id is concatenated into the where clause, so no selection arguments are
                // passed.
                database.update("key_type", args, "key_type_id = " + languagesArray.get(ii).getId(), null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes each category's active flag as 1 or 0 by cat_id; a failing update is logged and later
     * items are still written, with no transaction around the loop.
     */
    public void updateCategoryActive(ArrayList<ContentCategory> categories) {
        for (int ii=0;ii<categories.size();ii++) {
            ContentValues args = new ContentValues();
            if(categories.get(ii).isActive()) {
                args.put("is_active", 1);
            }
            else {
                args.put("is_active", 0);
            }
            try {
                database.update("category", args, "cat_id = " + categories.get(ii).getId(), null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Picks up to size random masterword rows and returns each as a quiz item of base meaning,
     * target meaning and upper-cased target name; the target meaning's length depends on the mode
     * and the base meaning must pass punctuation filters.
     */
    public ArrayList<QuizItem> getQuizItems(Context context, int quizType, int quizMode, int size) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        ArrayList<QuizItem> quizItems = new ArrayList<QuizItem>();
        int langID = myPref.getInt("target_language_id", 0);
        String query = "";
        String langName = AppConfig.targetLanguageName;
        System.out.println("target id:- " + langID);
        // The vietnamese base with mandarin target pairing keeps only the filter against a "." in
        // the base meaning, while every other pairing also rejects base meanings containing a
        // space, "?", "-" or "!".
        if (AppConfig.baseLanguageName.equalsIgnoreCase("vietnamese") && langName.equalsIgnoreCase("mandarin")) {
            // Each "_" in LIKE matches exactly one character, so for modes up to 6 the three
            // patterns accept target meanings of four, five or six characters before "|phonetic";
            // higher modes take longer meanings, bounded above by the long NOT LIKE run of
            // underscores. For example "meaning=abcd|phonetic=x" passes the four-character
            // pattern.
            if (quizMode <= 6) {
                query = "select [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where " +
                        "[" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' " +
                        " AND ([" + langName + "] like 'meaning=____|phonetic%' " +
                        " OR [" + langName + "] like 'meaning=_____|phonetic%' OR [" + langName + "] like 'meaning=______|phonetic%')" +
                        " ORDER BY RANDOM() LIMIT " + size;
            } else {
                query = "select [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where " +
                        "[" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%'" +
                        " and ([" + langName + "] like 'meaning=_______%|phonetic%' )" +
                        " AND ([" + langName + "] Not like 'meaning=___________________%|phonetic%' )" +
                        " ORDER BY RANDOM() LIMIT " + size;
            }
        } else {
            if (quizMode <= 6) {
                query = "select [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where " +
                        "[" + AppConfig.baseLanguageName + "]  NOT LIKE 'meaning=% %|phonetic%' " +
                        " AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%!%|phonetic%' " +
                        " AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' " +
                        " AND ([" + langName + "] like 'meaning=____|phonetic%' " +
                        " OR [" + langName + "] like 'meaning=_____|phonetic%' OR [" + langName + "] like 'meaning=______|phonetic%')" +
                        " ORDER BY RANDOM() LIMIT " + size;
            } else {
                query = "select [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where " +
                        "[" + AppConfig.baseLanguageName + "]  NOT LIKE 'meaning=% %|phonetic%' " +
                        " AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%?%|phonetic%' AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%-%|phonetic%' AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%!%|phonetic%' " +
                        " AND [" + AppConfig.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' and ([" + langName + "] like 'meaning=_______%|phonetic%' )" +
                        " AND ([" + langName + "] Not like 'meaning=___________________%|phonetic%' )" +
                        " ORDER BY RANDOM() LIMIT " + size;
            }
        }
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        String meaning = null;
        String baseMeaning = null;
        // LIMIT caps the rows at size, so fewer items come back when fewer rows pass the filters.
        while (cursor.isAfterLast() == false) {
            if (cursor.getString(0).contains("|")) {
                String[] arr = cursor.getString(0).split("\\|");
                if (arr[0] != null) {
                    baseMeaning = arr[0].split("=")[1];
                }
            }

            if (cursor.getString(1).contains("|")) {

                String[] arr = cursor.getString(1).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
            }

            QuizItem quizItem = new QuizItem(baseMeaning, meaning, langName.toUpperCase());
            quizItems.add(quizItem);
            cursor.moveToNext();
        }
        cursor.close();
        return quizItems;
    }

    /**
     * Same selection as getQuizItems for pairings other than vietnamese with mandarin, but the
     * base side is always the english column, so each item's first value is the English meaning
     * whatever the base language is.
     */
    public ArrayList<QuizItem> getQuizItemsAlt(Context context, int quizType, int quizMode, int size) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        ArrayList<QuizItem> quizItems = new ArrayList<QuizItem>();
        int langID = myPref.getInt("target_language_id", 0);
        String query = "";
        String langName = AppConfig.targetLanguageName;
        System.out.println("target id:- " + langID);
        if (quizMode <= 6) {
            query = "select english , [" + langName + "] from masterword where " +
                    "english NOT LIKE 'meaning=% %|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%?%|phonetic%' " +
                    " AND english NOT LIKE 'meaning=%-%|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%!%|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%.%|phonetic%' " +
                    "AND ([" + langName + "] like 'meaning=____|phonetic%' " +
                    "OR [" + langName + "] like 'meaning=_____|phonetic%' OR [" + langName + "] like 'meaning=______|phonetic%') " +
                    " ORDER BY RANDOM() LIMIT " + size;
        } else {
            query = "select english , [" + langName + "] from masterword where " +
                    "english  NOT LIKE 'meaning=% %|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%?%|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%-%|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%!%|phonetic%' " +
                    "AND english NOT LIKE 'meaning=%.%|phonetic%' " +
                    " AND ([" + langName + "] like 'meaning=_______%|phonetic%' )" +
                    " AND ([" + langName + "] Not like 'meaning=___________________%|phonetic%' )" +
                    " ORDER BY RANDOM() LIMIT " + size;
        }
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        String meaning = null;
        String baseMeaning = null;
        while (cursor.isAfterLast() == false) {
            if (cursor.getString(0).contains("|")) {
                String[] arr = cursor.getString(0).split("\\|");
                if (arr[0] != null) {
                    baseMeaning = arr[0].split("=")[1];

                }
            }

            if (cursor.getString(1).contains("|")) {

                String[] arr = cursor.getString(1).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
            }

            QuizItem quizItem = new QuizItem(baseMeaning, meaning, langName.toUpperCase());
            quizItems.add(quizItem);
            cursor.moveToNext();
        }
        cursor.close();
        return quizItems;
    }

    /**
     * Builds size quiz sets from every category and word pair whose target meaning fits the length
     * rule: four to six characters for quizType 4 with quizMode 6, a longer minimum otherwise.
     * Each set draws up to nine words, three with differing getId as options with matching answers
     * and up to six more as distractors.
     */
    public ArrayList<QuizSet> getQuizSets(Context context, int quizType, int quizMode, int size) {
        ArrayList<QuizOption> words = new ArrayList<QuizOption>();
        ArrayList<QuizSet> quizSets = new ArrayList<QuizSet>();
        String meaning = null;
        QuizSet quizSet = null;
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        int langID = myPref.getInt("target_language_id", 0);
        String langName = AppConfig.targetLanguageName;
        System.out.println("target id:- " + langID);
        // Each QuizOption is built from cat_id, the category's base-language name, the word's
        // set_id and the raw target value, which is parsed later for its meaning.
        String query = "select a.cat_id , a.[" + AppConfig.baseLanguageName + "] , b.set_id , b.[" + langName + "]  from category as a , masterword as b  where lower(a.english) = lower(b.category) ";
        if (quizType == 4 && quizMode == 6) {
            query += " and (b.[" + langName + "] like 'meaning=____|phonetic%' OR b.[" + langName + "] like 'meaning=_____|phonetic%'  OR b.[" + langName + "] like 'meaning=______|phonetic%') ";
        } else {
            query += " and b.[" + langName + "] like 'meaning=_______%|phonetic%' ";
        }
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            words.add(new QuizOption(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }
        // Every pass reshuffles the full list, so sets are drawn independently and the same word
        // can appear in several sets.
        int si = 0;
        while (si < size) {
            Collections.shuffle(words);
            // Math.random() is below 1, so index runs from 0 to size minus 1; with an empty list
            // it is 0 but the loop below never runs, leaving the set with empty lists and no title
            // or id.
            int index = (int) (Math.random() * words.size()) + 0;

            ArrayList<QuizOption> options = new ArrayList<QuizOption>();
            int pp = 0;
            int count = 0;
            // The step at pp 0 adds the word at index; then the second option is the first word
            // from position 1 onward whose getId differs from it, and the third the first
            // differing from both, after which up to six words differing from all three are added.
            while ((pp < words.size())) {
                if (options.size() == 0) {
                    options.add(words.get(index));
                } else if (options.size() == 1) {
                    if (!(options.get(0).getId() == words.get(pp).getId())) {
                        options.add(words.get(pp));
                    }
                } else if (options.size() == 2) {
                    if (!(options.get(0).getId() == words.get(pp).getId()) && !(options.get(1).getId() == words.get(pp).getId())) {
                        options.add(words.get(pp));
                    }
                } else {
                    if (options.size() <= 2) {
                        break;
                    }
                    // Later options only need to differ from the first three
                    if (!(options.get(0).getId() == words.get(pp).getId()) && !(options.get(1).getId() == words.get(pp).getId()) && !(options.get(2).getId() == words.get(pp).getId())) {
                        // count tracks only words added after the first three, so the break at 6
                        // caps the options at nine.
                        count = count + 1;
                        options.add(words.get(pp));
                        if (count == 6) {
                            break;
                        }
                    }
                }
                pp = pp + 1;

            }
            // An exception while filling the set is logged and the partly built set is still added
            // below.
            try {
                quizSet = new QuizSet();
                ArrayList<QuizOption> quizOptions = new ArrayList<QuizOption>();
                ArrayList<QuizOption> answers = new ArrayList<QuizOption>();
                ArrayList<QuizOption> distractors = new ArrayList<QuizOption>();

                // Options whose getMeaning has no pipe are skipped, yet their position still
                // counts toward the p < 3 limit.
                for (int p = 0; p < options.size(); p++) {
                    if (options.get(p).getMeaning().contains("|")) {
                        // Positions 0 to 2 feed quizOptions and answers in step, so entry i of each
                        // comes from the same word. Later positions go to the distractors only.
                        if (p < 3) {
                            // The title is the upper-cased target name and the id the
                            // target_language_id preference, set again for each qualifying option.
                            quizSet.setTitle(langName.toUpperCase());
                            quizSet.setId(langID);
                            String[] arr = options.get(p).getMeaning().split("\\|");
                            if (arr[0] != null) {
                                meaning = arr[0].split("=")[1];
                            }
                            QuizOption option = new QuizOption(options.get(p).getId(), options.get(p).getName());
                            // The answer pairs getSetId with the meaning parsed from getMeaning,
                            // while the option takes getId and getName of the same drawn word.
                            QuizOption answer = new QuizOption(options.get(p).getSetId(), meaning);
                            quizOptions.add(option);
                            answers.add(answer);
                        } else if (p >= 3) {
                            String[] arr = options.get(p).getMeaning().split("\\|");
                            if (arr[0] != null) {
                                meaning = arr[0].split("=")[1];
                            }
                            // A distractor pairs a set id with a target meaning, the same shape as
                            // an answer.
                            QuizOption distractor = new QuizOption(options.get(p).getSetId(), meaning);
                            distractors.add(distractor);

                        }
                    }
                }

                quizSet.setOptions(quizOptions);
                quizSet.setAnswers(answers);
                quizSet.setDistractors(distractors);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            quizSets.add(quizSet);
            si = si + 1;


        }
        // The word cursor stays open while all sets are built and is closed only after the last
        // one.
        cursor.close();
        return quizSets;
    }

    /**
     * Picks up to size random rows by base meaning length, four to six characters for quizType 4
     * with quizMode 6 and a longer minimum otherwise, and returns cards of base meaning, set id
     * and the target's third part.
     */
    public ArrayList<ImageWord> getWordCards(int quizType, int quizMode, Context context, int size) {
        ArrayList<ImageWord> words = new ArrayList<ImageWord>();
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String query = "";
        if (quizType == 4 && quizMode == 6)
            query = "select set_id, [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where ( [" + AppConfig.baseLanguageName + "] like 'meaning=____|phonetic%' or [" + AppConfig.baseLanguageName + "] like 'meaning=_____|phonetic%' or " +
                    "[" + AppConfig.baseLanguageName + "] like 'meaning=______|phonetic%' ) order by random() limit " + size;
        else
            query = "select set_id, [" + AppConfig.baseLanguageName + "] , [" + langName + "] from masterword where " +
                    "[" + AppConfig.baseLanguageName + "] like 'meaning=_______%|phonetic%'  order by random() limit " + size;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String baseMeaning = null;
            String example = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).contains("|")) {

                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        baseMeaning = arr[0].split("\\=")[1];
                    }
                }

                if (cursor.getString(2).contains("|")) {

                    String[] arr = cursor.getString(2).split("\\|");
                    if (arr[2] != null) {
                        example = arr[2].split("\\=")[1];
                    }
                }
                ImageWord imageWord = new ImageWord();
                imageWord.setBaseMeaning(baseMeaning);
                imageWord.setSetId(cursor.getInt(0));
                // The card's meaning is the target value's third part, not its meaning part.
                imageWord.setMeaning(example);

                words.add(imageWord);
                cursor.moveToNext();

            }
            // An exception, such as a target value with fewer than three parts, ends the read and
            // returns the cards built so far.
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return words;
    }

    /**
     * Picks up to size random rows that have an image and whose target meaning fits the mode's
     * length rule, and returns cards carrying the image file name as stored.
     */
    public ArrayList<ImageWord> getWordCardsWithImages(int quizType, int quizMode, Context context, int size) {
        ArrayList<ImageWord> words = new ArrayList<ImageWord>();
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String baseName = AppConfig.baseLanguageName;
        String query = "";
        if (quizType == 4 && quizMode == 6)
            query = "select set_id, [" + langName + "], [" + baseName + "], image from masterword where ( [" + langName + "] like 'meaning=____|phonetic%' or [" + langName + "] like 'meaning=_____|phonetic%' or [" + langName + "] like 'meaning=______|phonetic%' ) and image is not null order by random() limit " + size;
        else
            query = "select set_id, [" + langName + "], [" + baseName + "], image from masterword where [" + langName + "] like 'meaning=_______%|phonetic%'  and image is not null order by random() limit " + size;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String targetMeaning = null;
            String targetExample = null;
            String baseMeaning = null;
            while (cursor.isAfterLast() == false) {
                // A target value with fewer than three parts throws at arr[2]; the exception is
                // caught below and the cards read so far are returned.
                if (cursor.getString(1).contains("|")) {
                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        targetMeaning = arr[0].split("\\=")[1];
                    }
                    if (arr[2] != null) {
                        targetExample = arr[2].split("\\=")[1];
                    }
                }
                if (cursor.getString(2).contains("|")) {
                    String[] arr = cursor.getString(2).split("\\|");
                    if (arr[0] != null) {
                        baseMeaning = arr[0].split("\\=")[1];
                    }
                    if (arr[2] != null) {
                        String example = arr[2].split("\\=")[1];
                    }
                }
                ImageWord imageWord = new ImageWord();
                // The fields are filled crosswise: setBaseMeaning gets the target meaning,
                // setTranslation the base meaning, and setMeaning the target's third part.
                imageWord.setBaseMeaning(targetMeaning);
                imageWord.setTranslation(baseMeaning);
                imageWord.setMeaning(targetExample);
                imageWord.setSetId(cursor.getInt(0));
                imageWord.setImage(cursor.getString(3));

                words.add(imageWord);
                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return words;
    }

    /**
     * Returns three random base meanings from rows other than the set keyId, using the same length
     * rule as getWordCards; keyId is compared with set_id.
     */
    public ArrayList<String> getRandomWordNamesExcluding(int quizType, int quizMode, int keyId) {
        ArrayList<String> options = new ArrayList<String>();
        Cursor cursor;
        String query = "";
        if (quizType == 4 && quizMode == 6)
            query = "select [" + AppConfig.baseLanguageName + "] from masterword where set_id not in (" + keyId + ") and ( [" + AppConfig.baseLanguageName + "] like 'meaning=____|phonetic%' or [" + AppConfig.baseLanguageName + "] like 'meaning=_____|phonetic%' or " +
                    "[" + AppConfig.baseLanguageName + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
        else
            query = "select [" + AppConfig.baseLanguageName + "] from masterword where " +
                    "set_id not in (" + keyId + ") and [" + AppConfig.baseLanguageName + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
        try {
            // The query is run again until it yields exactly three rows, since LIMIT 3 gives at
            // most three; each run draws a new random order, and a parse exception afterwards
            // returns the meanings gathered so far.
            do {
                cursor = database.rawQuery(query, null);
            } while (cursor.getCount() != 3);
            cursor.moveToFirst();
            String meaning = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(0).contains("|")) {
                    String[] arr = cursor.getString(0).split("\\|");
                    if (arr[0] != null) {
                        meaning = arr[0].split("\\=")[1];
                    }
                }
                options.add(meaning);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return options;
    }

    /**
     * Same as getRandomWordNamesExcluding but reads and filters the target column instead of the
     * base one.
     */
    public ArrayList<String> getRandomWordNames(int quizType, int quizMode, int keyId, Context context) {
        ArrayList<String> options = new ArrayList<String>();
        Cursor cursor;
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String query = "";
        if (quizType == 4 && quizMode == 6)
            query = "select [" + langName + "] from masterword where set_id not in (" + keyId + ") and ( [" + langName + "] like 'meaning=____|phonetic%' or [" + langName + "] like 'meaning=_____|phonetic%' or " +
                    "[" + langName + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
        else
            query = "select [" + langName + "] from masterword where " +
                    "set_id not in (" + keyId + ") and [" + langName + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
        try {
            do {
                cursor = database.rawQuery(query, null);

            } while (cursor.getCount() != 3);
            cursor.moveToFirst();
            String meaning = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(0).contains("|")) {
                    String[] arr = cursor.getString(0).split("\\|");
                    if (arr[0] != null) {
                        meaning = arr[0].split("\\=")[1];
                    }
                }
                options.add(meaning);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return options;
    }

    /**
     * Three random rows of any length other than setId, returning each target value's third part.
     */
    public ArrayList<String> getRandomWordNamesBySet(int setId, Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        ArrayList<String> options = new ArrayList<String>();

        String query = "select [" + langName + "] from masterword where set_id not in ( " + setId + " ) order by random () limit 3";
        try {
            Cursor cursor;
            do {
                cursor = database.rawQuery(query, null);
            } while (cursor.getCount() != 3);
            cursor.moveToFirst();
            String meaning = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(0).contains("|")) {
                    String[] arr = cursor.getString(0).split("\\|");
                    // Only the third part is taken, so each option is a target's example rather
                    // than its meaning.
                    if (arr[2] != null) {
                        meaning = arr[2].split("\\=")[1];
                    }
                }
                options.add(meaning);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return options;
    }

    /**
     * Builds a set from one random key_type_id 1 word whose key_name length lies in the inclusive
     * range minLength to maxLength, plus the same set's words in up to three random other
     * languages. Each option is a capitalized language name and the answer at the same index is
     * that language's key_id and word.
     */
    public QuizSet getRandomQuizSet(int minLength, int maxLength) {
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        ArrayList<QuizOption> answers = new ArrayList<QuizOption>();
        QuizSet set = new QuizSet();
        // Rows a and b share set_id, and c supplies b's language name; with minLength 3 and
        // maxLength 5, BETWEEN keeps key names of 3, 4 or 5 characters.
        String query = "SELECT a.key_name AS eng, b.key_name,b.key_id,c.key_type_name AS trans FROM pair_key a,pair_key b,key_type c " +
                "WHERE a.key_type_id=1 AND a.set_id=b.set_id AND b.key_type_id=c.key_type_id " +
                " AND  a.key_id in ( select key_id from pair_key where key_type_id =1 and length(key_name) between " + minLength + " AND " + maxLength + " order by random () limit 1) " +
                "AND b.[key_type_id] in (select [key_type_id] from [key_type] WHERE [key_type_id]<>1 ORDER BY RANDOM () LIMIT 3)";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        // The title is the first row's column 0, the key_type_id 1 word; with no rows getString
        // throws CursorIndexOutOfBoundsException.
        set.setTitle(cursor.getString(0));
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            QuizOption languageOption = new QuizOption(AppConfig.capitalizeWords(cursor.getString(3)));
            QuizOption wordAnswer = new QuizOption(cursor.getInt(2), cursor.getString(1));
            options.add(languageOption);
            answers.add(wordAnswer);
            cursor.moveToNext();
        }
        set.setOptions(options);
        set.setAnswers(answers);
        cursor.close();
        return set;
    }

    /**
     * keyIds is a comma list such as "4,9" from getKeyIdsForSet and is spliced into NOT IN; six
     * random pair_key rows of any language are returned as id and name.
     */
    public ArrayList<QuizOption> getRandomKeyOptions(String keyIds) {
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        String query = "select " + keyNameColumn + ", " + keyIdColumn + " from pair_key where [" + keyIdColumn + "] not in(" + keyIds + ") order BY RANDOM () LIMIT 6";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            options.add(new QuizOption(cursor.getInt(1), cursor.getString(0)));
            cursor.moveToNext();
        }
        cursor.close();
        return options;
    }

    /**
     * Picks one random key_grp_cat_name whose length lies between minLength and maxLength and one
     * random active language other than key_type_id 1, then returns up to three of that group's
     * words in that language.
     */
    public QuizSet getGroupQuizSet(int minLength, int maxLength) {
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        ArrayList<QuizOption> answers = new ArrayList<QuizOption>();
        QuizSet set = new QuizSet();
        String query = "SELECT A.key_grp_cat_name AS CATEGORY, A.[key_cat_id], B.key_name AS ELEMENTS, C.key_type_name AS LANGUAGE, c.[key_type_id] FROM key_cat A, pair_key B, key_type C " +
                "WHERE A.key_cat_id = B.key_cat_id  AND A.key_grp_cat_name = ( SELECT  distinct key_grp_cat_name FROM key_cat WHERE LENGTH ( key_grp_cat_name ) BETWEEN " + minLength + " AND " + maxLength + " ORDER BY RANDOM() LIMIT 1) AND B.key_type_id = " +
                "( SELECT key_type_id FROM key_type WHERE key_type_id <> 1 and [is_active]=1 ORDER BY RANDOM() LIMIT 1)  AND C.key_type_id = B.key_type_id LIMIT 3";
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        // Title and id come from the first row, the group name and its key_cat_id; the single
        // option is the language as key_type_id and capitalized name, and every row becomes an
        // answer. With no row getString throws.
        set.setTitle(cursor.getString(0));
        set.setId(cursor.getInt(1));
        options.add(new QuizOption(cursor.getInt(4), AppConfig.capitalizeWords(cursor.getString(3))));
        set.setOptions(options);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            answers.add(new QuizOption(cursor.getString(2)));
            cursor.moveToNext();
        }
        set.setAnswers(answers);
        cursor.close();
        return set;
    }

    /**
     * Six random words of language langId from key categories other than catId, as name-only
     * options.
     */
    public ArrayList<QuizOption> getRandomOptionsByType(int langId, int catId) {
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        String query = "select " + keyNameColumn + " from pair_key where key_type_id = " + langId + " and [" + keyCatIdColumn + "] not in(" + catId + ") ORDER BY RANDOM () LIMIT 6";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            options.add(new QuizOption(cursor.getString(0)));
            cursor.moveToNext();
        }
        cursor.close();
        return options;
    }

    /**
     * Lists user categories with base-language name, English name, an empty word list and the
     * constant 1 as fourth value, where the localized loaders pass is_active.
     */
    public ArrayList<ContentCategory> getUserCategories() {
        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
        String query = "select cat_id, [" + AppConfig.baseLanguageName + "], [english] from category where type = 'user category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        // Each category gets its own new list, so words added to one do not appear in another.
        while (cursor.isAfterLast() == false) {
            ArrayList<WordEntity> words = new ArrayList<WordEntity>();
            ContentCategory category = new ContentCategory(cursor.getInt(0), cursor.getString(1), cursor.getString(2), 1);
            category.setWords(words);
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * langColumn selects which language column supplies each super category's display name; the
     * English name and is_active come along unchanged.
     */
    public ArrayList<ContentCategory> getSuperCategoriesLocalized(String langColumn) {
        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
        String query = "select cat_id, [" + langColumn + "],[english],  is_active from category where type = 'super category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ContentCategory category = new ContentCategory(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * Same as getSuperCategoriesLocalized for regular categories.
     */
    public ArrayList<ContentCategory> getCategoriesLocalized(String langColumn) {
        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
        String query = "select cat_id, [" + langColumn + "],[english],  is_active from category where type = 'category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ContentCategory category = new ContentCategory(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    /**
     * SELECT * is read by position, so the word id comes from key_tag's third column in table
     * order; adding or reordering columns changes which value is read.
     */
    public ArrayList<WordEntity> getUserTagWords(int userCatId) {
        ArrayList<WordEntity> words = new ArrayList<WordEntity>();
        String query = "SELECT * FROM " + tagTable + " where " + userCatIdColumn + "=" + userCatId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            words.add(new WordEntity(cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * First resolves the English name of the user category whose base-language name is
     * categoryName, then returns the masterword words whose user_category contains that name, in
     * set_order, parsed like getWordsByCategoryName.
     */
    public ArrayList<WordEntity> getUserCategoryWords(String categoryName, int po, Context context) {


        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String targetLanguageName = AppConfig.targetLanguageName;
        ArrayList<WordEntity> wordEntities = new ArrayList<WordEntity>();
        String query = null;
        String userCategoryName = null;

        query = "select english from category where type = 'user category' and [" + AppConfig.baseLanguageName + "] = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // The last matching category wins; with none, userCategoryName stays null and the
            // pattern below becomes "%null%".
            userCategoryName = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();


        String wordQuery = "select set_id,[is_sample], [" + AppConfig.baseLanguageName + "] , [" + targetLanguageName + "] , [image]  from masterword where user_category like ? order by set_order";
        // The % wildcards make this a substring match ignoring ASCII case, so "%Food%" also
        // matches a user_category "Seafood" or a value listing several names.
        Cursor wordCursor = database.rawQuery(wordQuery, new String[]{"%" + userCategoryName + "%"});
        wordCursor.moveToFirst();

        String meaning = null;
        String pronunciation = null;
        String example = null;
        String meaningBase = null;
        String exampleBase = null;

        while (wordCursor.isAfterLast() == false) {
            WordEntity wordEntity = new WordEntity();

            if (wordCursor.getString(2).contains("|")) {
                String[] arr = wordCursor.getString(2).split("\\|");
                if (arr[0] != null) {
                    meaningBase = arr[0].split("\\=")[1];

                }
                if (arr[2] != null) {
                    exampleBase = arr[2].split("\\=")[1];
                }
            }
            if (wordCursor.getString(3).contains("|")) {
                String[] arr = wordCursor.getString(3).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
                if (arr[1] != null) {
                    pronunciation = arr[1].split("\\=")[1];
                }
                if (arr[2] != null) {
                    example = arr[2].split("\\=")[1];
                }
            }


            wordEntity.setId(wordCursor.getInt(0));
            wordEntity.setSample(wordCursor.getInt(1));
            wordEntity.setImage(wordCursor.getString(4));
            wordEntity.setMeaning(meaning);
            wordEntity.setPhonetic(pronunciation);
            wordEntity.setExample(example);
            wordEntity.setBaseMeaning(meaningBase);
            wordEntity.setBaseExample(exampleBase);

            wordEntities.add(wordEntity);

            wordCursor.moveToNext();
        }

        wordCursor.close();
        return wordEntities;


    }

    /**
     * keyIds is a comma list such as "4,9"; the result is true when any of those keys is tagged in
     * the user category.
     */
    public boolean isWordTagged(int userCatId, String keyIds) {
        boolean res = false;
        String query = "SELECT * FROM " + tagTable + " where user_cat_id=" + userCatId + " AND pair_key_id in (" + keyIds + ")";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            res = true;
            cursor.close();
        } else {
            res = false;
            cursor.close();
        }
        return res;
    }

    /**
     * SQLiteDatabase.insert logs a failure and returns -1 rather than throwing, and the returned
     * row id is not checked; whether the same pair can be stored twice depends on key_tag's
     * constraints.
     */
    public void addTag(int userCatId, int keyId) {
        ContentValues args = new ContentValues();
        args.put("user_cat_id", userCatId);
        args.put("pair_key_id", keyId);
        try {
            database.insert(tagTable, null, args);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Opens the named package's own database file, separate from the shared connection, and lists
     * all its languages with names lower-cased under Locale.US and spaces removed, "New Language"
     * becoming "newlanguage".
     */
    public static ArrayList<LanguageItem> loadLanguagesFromPackage(Context context, String packageName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        // openOrCreateDatabase creates an empty file when none exists, and the query on
        // ctrl_language then throws because the table is missing.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Locale.US keeps lower-casing independent of the device locale, where for example a
            // Turkish locale would map "I" to a dotless i.
            LanguageItem languageItem = new LanguageItem(cursor.getInt(0), cursor.getString(1).toLowerCase(Locale.US).replace(" ", ""), cursor.getString(2), cursor.getString(3));
            languageItems.add(languageItem);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return languageItems;
    }

    /**
     * Maps a super category's English name to its base-language name, with the name bound as a ?
     * argument; no match or a failed query gives an empty string.
     */
    public String getSuperCategoryName(String englishName) {
        String query = "select [" + AppConfig.baseLanguageName + "] from category where type = 'super category' and english = ? ";
        String name = "";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(englishName)});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                name = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return name;
    }

    /**
     * Picks one random sample row, optionally only from a grp_category equal to wodCategoryName
     * ignoring case, and returns its set id with the base and target meanings; null when nothing
     * matches or the query fails. The two column names are quoted with backticks rather than
     * brackets.
     */
    public WordEntity getRandomWord(String wodCategoryName, String baseColumn, String targetColumn) {
        String query = "select set_id , `" + baseColumn + "`, `" + targetColumn + "` from masterword where is_sample = 1 ";
        String[] queryArgs = null;
        if (wodCategoryName != null && !wodCategoryName.equalsIgnoreCase("")) {
            query += " and lower(grp_category) = lower(?) ";
            queryArgs = new String[]{wodCategoryName};
        }
        query += " ORDER BY RANDOM () LIMIT 1";
        System.out.println("WODCategoryName:- " + query);
        WordEntity wordEntity = null;
        try {
            Cursor cursor = database.rawQuery(query, queryArgs);
            cursor.moveToFirst();
            String baseword = null;
            String word = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).contains("|")) {
                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        baseword = arr[0].split("=")[1];
                    }
                }

                if (cursor.getString(2).contains("|")) {
                    String[] arr = cursor.getString(2).split("\\|");
                    if (arr[0] != null) {
                        word = arr[0].split("=")[1];
                    }
                }
                wordEntity = new WordEntity(cursor.getInt(0), baseword, word);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return wordEntity;
    }

    /**
     * Clears is_default on every ctrl_language row, then sets it on langID, and records
     * changeDefaultLanguageCalled in the preferences; AppConfig is not reloaded, so
     * loadBaseLanguage must run for the new base to take effect.
     */
    public void setDefaultLanguage(int langID, Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        ContentValues args = new ContentValues();
        args.put("is_default", 0);
        try {
            // The two updates are separate statements; if the second fails after the first
            // succeeded, no row is left as default.
            database.update("ctrl_language", args, null, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // put overwrites the value already held under is_default, so the same ContentValues now
        // carries 1.
        args.put("is_default", 1);
        try {
            database.update("ctrl_language", args, "key_type_id = " + langID, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // AppConfig.baseLanguageName still holds the previous base language at this point.
        System.out.println("changeDefaultLanguage:- for langID-" + langID + " and langName-" + AppConfig.baseLanguageName);
        editor.putBoolean("changeDefaultLanguageCalled", true);
        editor.apply();
    }

    /**
     * Loads the is_default=1 row into AppConfig and the preferences as base id and lower-cased
     * name; any failure, including no default row, is logged and leaves both unchanged.
     */
    public void loadBaseLanguage(Context context, String tableName) {
        if (tableName == null || tableName.equalsIgnoreCase("")) {
            tableName = "ctrl_language";
        }
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        // Only the first default row is read; tableName is spliced in unquoted and falls back to
        // ctrl_language when null or empty.
        String query = "Select " + keyTypeIdColumn + " , " + keyTypeNameColumn + " from " + tableName + " where is_default=1";

        System.out.println("getDefaultLanguage:- " + query);
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            AppConfig.baseLanguageId = cursor.getInt(0);
            AppConfig.baseLanguageName = cursor.getString(1).toLowerCase();

            editor.putInt("base_language_id", AppConfig.baseLanguageId);
            editor.putString("base_language_name", AppConfig.baseLanguageName);

            // Languages 45 and 37 need their font checked
            if (AppConfig.baseLanguageId == 45 || AppConfig.baseLanguageId == 37) {
                editor.putBoolean("to_check_ttf_for_base", true);
                AppConfig.baseNeedsTtf = true;
            } else {
                editor.putBoolean("to_check_ttf_for_base", false);
                AppConfig.baseNeedsTtf = false;
            }
            // apply writes the preferences in the background, unlike the synchronous commit in
            // loadTargetLanguage.
            editor.apply();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * LIKE without wildcards acts as an equality that ignores ASCII case, while a % or _ in the
     * name still works as a wildcard; the name must exist, or getInt throws
     * CursorIndexOutOfBoundsException.
     */
    public int getLanguageIdByName(String language) {
        String query = "Select " + keyTypeIdColumn + " from ctrl_language where " + keyTypeNameColumn + " like '" + language + "'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Loads the fm_active=1 row as target language into AppConfig and the preferences; unlike the
     * base name it keeps its stored case. There is no try here, so a missing row throws to the
     * caller.
     */
    public void loadTargetLanguage(Context context, String tableName) {
        if (tableName == null || tableName.equalsIgnoreCase("")) {
            tableName = "ctrl_language";
        }
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = myPref.edit();
        String query = "Select " + keyTypeIdColumn + ", " + keyTypeNameColumn + " from " + tableName + " where fm_active=1";
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        AppConfig.targetLanguageId = cursor.getInt(0);
        AppConfig.targetLanguageName = cursor.getString(1);
        editor.putInt("target_language_id", AppConfig.targetLanguageId);
        editor.putString("target_language_name", AppConfig.targetLanguageName);
        // The same two ids as in loadBaseLanguage set the target's font check flag.
        if (AppConfig.targetLanguageId == 45 || AppConfig.targetLanguageId == 37) {
            editor.putBoolean("to_check_ttf_for_target", true);
            AppConfig.targetNeedsTtf = true;
        } else {
            editor.putBoolean("to_check_ttf_for_target", false);
            AppConfig.targetNeedsTtf = false;
        }
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
    }

    /**
     * Reads the languages with fm_active 0, leaving out the target that getFirstActiveLanguageId
     * reads, from the named package database; columnName selects the column passed as the sixth
     * LanguageItem value.
     */
    public static ArrayList<LanguageItem> loadLanguagesWithColumn(Context context, String packageName, String columnName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation, [" + columnName + "] from ctrl_language where fm_active =0 ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LanguageItem languageItem = new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            languageItems.add(languageItem);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return languageItems;
    }

    /**
     * tbl_name is also set on indexes and triggers of a table, so DISTINCT keeps one row per name;
     * the match is exact and case-sensitive under SQLite's default collation.
     */
    public boolean hasTable(String tableName) {
        boolean res = false;
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            res = true;
            cursor.close();
        }
        return res;
    }

    /**
     * The sixth value is the chosen language column or, when language is null or empty, an empty
     * string, so each item gets six values either way.
     */
    public static ArrayList<LanguageItem> loadActiveLanguages(Context context, String packageName, String language) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "";
        if (language != null && !language.equalsIgnoreCase("")) {
            // language is spliced in as a bracketed column name, so it must name an existing
            // ctrl_language column of the package database.
            query = "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,[" + language + "] from ctrl_language where is_active =1";
        } else {
            query = "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,'' as localizedLanguage from ctrl_language where is_active =1";
        }
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LanguageItem languageItem = new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            languageItems.add(languageItem);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return languageItems;
    }

    /**
     * Like loadLanguagesWithColumn but for every language of the package, the target included.
     */
    public static ArrayList<LanguageItem> loadAllLanguages(Context context, String packageName, String columnName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation,[" + columnName + "] from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LanguageItem languageItem = new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            languageItems.add(languageItem);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return languageItems;
    }

    /**
     * Returns the key_type_id of the first fm_active row of the package database; with no such row
     * getInt throws, which is logged and turns into 0.
     */
    public static int getFirstActiveLanguageId(Context context, String packageName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        int langId = 0;
        try {
            String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                langId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            langId = 0;
        }
        database.close();
        return langId;
    }

    /**
     * Same lookup as getFirstActiveLanguageId returning the name; a failure yields an empty
     * string.
     */
    public static String getFirstActiveLanguageName(Context context, String packageName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        String langName = null;
        try {
            String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                langName = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            langName = "";
        }
        database.close();
        return langName;
    }

    /**
     * Clears fm_active on the current target row and sets it on langID, then records
     * changeTargetLanguageCalled; as with setDefaultLanguage, AppConfig changes only after
     * loadTargetLanguage runs.
     */
    public void setTargetLanguage(int langID, Context context) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        ContentValues args = new ContentValues();
        args.put("fm_active", 0);
        try {
            // Only rows currently flagged are cleared, unlike setDefaultLanguage which updates
            // every row; either way a single flagged row remains when the second update succeeds.
            database.update("ctrl_language", args, "fm_active = 1", null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        args.put("fm_active", 1);
        try {
            database.update("ctrl_language", args, "key_type_id = " + langID, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        editor.putBoolean("changeTargetLanguageCalled", true);
        editor.commit();
    }

    /**
     * Returns one detailed entity per input word in the same order, each from getWordDetail on the
     * shared instance.
     */
    public ArrayList<WordEntity> getWordDetails(ArrayList<WordEntity> words, Context context) {
        ArrayList<WordEntity> wordWithDetails = new ArrayList<>();
        for (int ii = 0; ii < words.size(); ii++) {

            // getInstance returns the already opened shared instance, so n words cost n queries on
            // the same connection.
            wordWithDetails.add(LanguageDatabase.getInstance(context).getWordDetail(words.get(ii), context));

        }
        System.out.println("size of word detail " + wordWithDetails.size());
        return wordWithDetails;
    }


    /**
     * Returns one entity per id in input order; each id is looked up as a masterword set_id.
     */
    public ArrayList<WordEntity> getWordDetailsByIds(Context context, ArrayList<Integer> keyIds) {
        ArrayList<WordEntity> wordWithDetails = new ArrayList<>();
        for (int ii = 0; ii < keyIds.size(); ii++) {

            wordWithDetails.add(getInstance(context).getWordDetailById(keyIds.get(ii), context));

        }
        System.out.println("size of word detail " + wordWithDetails.size());
        return wordWithDetails;
    }

    /**
     * Fills only base meaning and image; with no row for the set an empty WordEntity comes back
     * rather than null.
     */
    private WordEntity getWordDetailById(Integer key, Context context) {
        String meaningBase = null;
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        WordEntity wordEntity = new WordEntity();
        String query = "select  [" + AppConfig.baseLanguageName + "], image from masterword where set_id =  " + key;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if (cursor.getString(0).contains("|")) {
                String[] arr = cursor.getString(0).split("\\|");
                if (arr[0] != null) {
                    meaningBase = arr[0].split("=")[1];

                }
            }
            wordEntity.setImage(cursor.getString(1));
            wordEntity.setBaseMeaning(meaningBase);
            cursor.moveToNext();
        }

        cursor.close();
        return wordEntity;
    }

    /**
     * Looks up masterword by word.getId() as set_id and fills id, sample flag, image and both
     * languages' parts, parsed as in getWordsByCategoryName; with no row an empty WordEntity is
     * returned.
     */
    public WordEntity getWordDetail(WordEntity word, Context context) {
        String example = null;
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        WordEntity wordEntity = new WordEntity();
        String targetLanguageName = AppConfig.targetLanguageName;
        String query = "select set_id, is_sample , [" + AppConfig.baseLanguageName + "] , [" + targetLanguageName + "] , image from masterword where set_id =  " + word.getId();
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        String exampleBase = null;
        String pronunciation = null;
        String meaningBase = null;
        String meaning = null;

        while (cursor.isAfterLast() == false) {

            if (cursor.getString(2).contains("|")) {
                String[] arr = cursor.getString(2).split("\\|");
                if (arr[0] != null) {
                    meaningBase = arr[0].split("\\=")[1];
                }
                if (arr[2] != null) {
                    exampleBase = arr[2].split("\\=")[1];
                }


            }
            if (cursor.getString(3).contains("|")) {
                String[] arr = cursor.getString(3).split("\\|");
                if (arr[0] != null) {
                    meaning = arr[0].split("\\=")[1];
                }
                if (arr[1] != null) {
                    pronunciation = arr[1].split("\\=")[1];
                }
                if (arr[2] != null) {
                    example = arr[2].split("\\=")[1];
                }
            }


            wordEntity.setId(cursor.getInt(0));
            wordEntity.setSample(cursor.getInt(1));
            wordEntity.setImage(cursor.getString(4));
            wordEntity.setMeaning(meaning);
            wordEntity.setPhonetic(pronunciation);
            wordEntity.setExample(example);
            wordEntity.setBaseMeaning(meaningBase);
            wordEntity.setBaseExample(exampleBase);

            cursor.moveToNext();
        }

        cursor.close();

        return wordEntity;
    }

    /**
     * True when masterword has any row for this set id; a failing query is logged and reported as
     * false.
     */
    public boolean hasSet(int setId) {
        boolean res = false;
        String query = "select set_id from masterword where set_id=" + setId;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                res = true;
                cursor.close();
            } else {
                res = false;
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    /**
     * Maps an id from old_id_map to its current set_id, returning 0 when there is no mapping or
     * the query fails.
     */
    public Integer getSetIdForOldId(int numericId) {
        String query = "select set_id from old_id_map where old_id = " + numericId;
        int setId = 0;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                setId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return setId;

    }

    /**
     * Same listing as loadLanguagesFromPackage but keeps only languages whose normalized name
     * LanguageRegistry does not report as registered.
     */
    public static ArrayList<LanguageItem> loadUnregisteredLanguagesFromPackage(Context context, String packageName) {
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String dbPath = myPref.getString("mainDBextractionPath", "") + packageName + "/" + packageName + ".db";
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
        String query = "select key_type_id, key_type_name, key_type_image, key_code from ctrl_language";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            LanguageItem languageItem = new LanguageItem(cursor.getInt(0), cursor.getString(1).toLowerCase(Locale.US).replace(" ", ""), cursor.getString(2), cursor.getString(3));
            if (!LanguageRegistry.getInstance(context).isRegistered(languageItem.getName())) {
                languageItems.add(languageItem);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return languageItems;
    }

    /**
     * Same test as hasLanguage without the exception handling, so a failing query reaches the
     * caller.
     */
    public boolean hasLanguageId(int langId) {
        boolean res;
        String query = "select key_type_id from ctrl_language where key_type_id=" + langId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            res = true;
        } else {
            cursor.close();
            res = false;
        }
        return res;
    }

    /**
     * Sets one column of the row whose key_id is keyId, with the column backtick-quoted and the
     * value trimmed; a null value throws at trim, which is caught and logged along with update
     * errors.
     */
    public void updateColumnValue(String tableName, String keyId, String column, String value) {
        ContentValues args = new ContentValues();
        String whereClause = " key_id = " + keyId;
        try {
            args.put("`" + column + "`", value.trim());
            database.update(tableName, args, whereClause, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * keyIds is a comma list such as "4,9"; delete errors are logged, and the number of deleted
     * rows is not returned.
     */
    public void deleteByKeyIds(String tableName, String keyIds) {
        String whereClause = " key_id in ( " + keyIds + " )";
        try {
            database.delete(tableName, whereClause, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the image column of the rows whose key_id is in keyIds, in the order SQLite yields
     * them; a failure returns the images gathered so far.
     */
    public ArrayList<String> getImagesByKeyIds(String tableName, String keyIds) {
        ArrayList<String> images = new ArrayList<String>();
        String query = " select image from " + tableName;
        String fullQuery = query + " where key_id in ( " + keyIds + " )";
        try {
            Cursor cursor = database.rawQuery(fullQuery, null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                images.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return images;
    }

    /**
     * Picks up to size random rows where both the target and base meanings fall in the mode's
     * length window and returns their meanings as pairs.
     */
    public ArrayList<WordPair> getWordPairs(int quizType, int quizMode, Context context, int size) {
        String meaning = null;
        ArrayList<WordPair> pairs = new ArrayList<WordPair>();
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String baseName = AppConfig.baseLanguageName;
        String query;
        if (quizType == 4 && quizMode == 6) {
            // For quizType 4 with quizMode 6 the target meaning has four to six characters and the
            // base meaning a window whose ends are set by underscore runs; other modes apply a
            // longer window to both columns.
            query = "select [" + langName + "], [" + baseName + "] from masterword where ( ([" + langName + "] like 'meaning=____|phonetic%' or [" + langName + "] like 'meaning=_____|phonetic%' or [" + langName + "] like 'meaning=______|phonetic%') and [" + baseName + "] like 'meaning=____%|phonetic%' ) AND ([" + baseName + "] Not like 'meaning=_____________%|phonetic%' ) order by random() limit " + size;
        } else {
            query = "select [" + langName + "], [" + baseName + "] from masterword where ( [" + langName + "] like 'meaning=_______%|phonetic%' and [" + langName + "] Not like 'meaning=_____________%|phonetic%' and [" + baseName + "] like 'meaning=_______%|phonetic%' ) AND ([" + baseName + "] Not like 'meaning=_____________%|phonetic%' ) order by random() limit " + size;
        }
        System.out.println(" query : " + query);
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            String baseMeaning = null;
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(0).contains("|")) {
                    String[] arr = cursor.getString(0).split("\\|");
                    if (arr[0] != null) {
                        meaning = arr[0].split("=")[1];
                    }
                }
                if (cursor.getString(1).contains("|")) {
                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        baseMeaning = arr[0].split("=")[1];
                    }
                }
                WordPair wordPair = new WordPair();
                wordPair.setMeaning(meaning);
                wordPair.setBaseMeaning(baseMeaning);
                pairs.add(wordPair);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return pairs;
    }

    /**
     * Picks up to size random rows with an image whose target meaning fits the mode's window and
     * returns target meaning, set id and image file name.
     */
    public ArrayList<WordPair> getImageWordPairs(int quizType, int quizMode, Context context, int size) {
        String meaning = null;
        ArrayList<WordPair> pairs = new ArrayList<WordPair>();
        SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String baseName = AppConfig.baseLanguageName;
        String query;
        if (quizType == 4 && quizMode == 6)
            query = "select set_id, [" + langName + "], image from masterword where ( [" + langName + "] like 'meaning=____|phonetic%' or [" + langName + "] like 'meaning=_____|phonetic%' or [" + langName + "] like 'meaning=______|phonetic%' ) and image is not null order by random() limit " + size;
        else
            query = "select set_id, [" + langName + "], image from masterword where [" + langName + "] like 'meaning=_______%|phonetic%'and [" + langName + "] Not like 'meaning=_____________%|phonetic%'  and image is not null order by random() limit " + size;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).contains("|")) {
                    String[] arr = cursor.getString(1).split("\\|");
                    if (arr[0] != null) {
                        meaning = arr[0].split("=")[1];
                    }
                }
                WordPair wordPair = new WordPair();
                wordPair.setMeaning(meaning);
                wordPair.setSetId(cursor.getInt(0));
                wordPair.setImage(cursor.getString(2));
                pairs.add(wordPair);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        System.out.println(" size :" + pairs.size());
        return pairs;
    }

    /**
     * Returns three random image names from rows other than setId whose target meaning fits the
     * mode's length rule, re-running the query until exactly three rows come back; an image may be
     * null since this query does not filter on it.
     */
    public ArrayList<String> getRandomImagesExcluding(int quizType, int quizMode, int setId, android.support.v4.app.FragmentActivity activity) {
        ArrayList<String> images = new ArrayList<String>();
        activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String langName = AppConfig.targetLanguageName;
        String query;
        if (quizType == 4 && quizMode == 6)
            query = "select image from masterword where set_id not in (" + setId + ") and ( [" + langName + "] like 'meaning=____|phonetic%' or [" + langName + "] like 'meaning=_____|phonetic%' or [" + langName + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
        else
            query = "select image from masterword where set_id not in (" + setId + ") and [" + langName + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
        try {
            Cursor cursor;
            do {
                cursor = database.rawQuery(query, null);
            } while (cursor.getCount() != 3);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                images.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return images;
    }

    /**
     * Joins on category name ignoring case to give the cat_id of the set's category; the set must
     * exist or getInt throws.
     */
    public int getCategoryIdForSet(int setId, Context context) {
        String query = "select category.cat_id from category,masterword where masterword.category = category.english collate nocase and set_id =" + setId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Matches key_type_name by prefix, so "Port" selects the first row whose name starts with it;
     * localizableBaseColumn supplies the capitalized display name. No match makes getInt throw.
     */
    public ContentCategory getLanguageByName(String languageName, String localizableBaseColumn) {
        String query = "select key_type_id, [" + localizableBaseColumn + "]  from ctrl_language where key_type_name Like  '" + languageName + "%'  ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        ContentCategory contentCategory = new ContentCategory(cursor.getInt(0), AppConfig.capitalizeWords(cursor.getString(1)));
        return contentCategory;
    }

    /**
     * Deactivates only the items whose status is 0; others keep their stored is_active, and
     * nothing here sets a category active.
     */
    public void updateCategoryInactive(ArrayList<ContentCategory> checkedList) {

        for (int i = 0; i < checkedList.size(); i++) {
            ContentValues args = new ContentValues();
            if (checkedList.get(i).getStatus() == 0) {
                args.put("is_active", 0);
                try {

                    database.update("category", args, "cat_id = " + checkedList.get(i).getId(), null);
                } catch (Exception e) {

                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }

    /**
     * Sets is_active to 0 for one category; a failure is logged.
     */
    public void deactivateCategory(int catID) {

        ContentValues args = new ContentValues();

        args.put("is_active", 0);
        try {

            database.update("category", args, "cat_id = " + catID, null);
        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Static, so it reads the static database field directly and needs getInstance to have opened
     * it; column picks the name column.
     */
    public static ArrayList<ContentCategory> getSuperCategories(String column) {

        ArrayList<ContentCategory> categories = new ArrayList<ContentCategory>();
        String query = "select cat_id, [" + column + "] from category where type = 'super category'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ContentCategory category = new ContentCategory(cursor.getInt(0), cursor.getString(1));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }


    /**
     * Reads one column of a language row; with no row getString throws, which is logged and leaves
     * null as the result.
     */
    public String getLanguageColumnValue(String column, int langId) {
        String langName = null;
        String query = "select [" + column + "] from ctrl_language where key_type_id =" + langId;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            langName = cursor.getString(0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        cursor.close();
        return langName;
    }


    /**
     * Builds the same grid as getWordMatrix, but a language is included when
     * languageSwitcher.getLocalizedName returns its name unchanged, the default language can be
     * included, and each header cell also carries the targetColumn value.
     */
    public WordEntity[][] getWordMatrixResolved(final String wodCategoryName, LanguageSwitcher languageSwitcher, Boolean isPaid, String baseColumn, String targetColumn) {
        int languageCount = 0;
        String query = "select " + keyTypeNameColumn + ", " + keyTypeIdColumn + ",[" + targetColumn + "] from ctrl_language  ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // The same test is repeated in the header pass below, so the count and the number of
            // filled header columns stay equal.
            languageCount = cursor.getString(0).equals(languageSwitcher.getLocalizedName(cursor.getString(0))) ? languageCount + 1 : languageCount;
            cursor.moveToNext();
        }
        // Column 0 reads baseColumn, while the per-language queries still read
        // AppConfig.baseLanguageName for each cell's name.
        String wordCountQuery = "select " + "[" + baseColumn + "] from [masterword] where lower([category]) = lower('" + wodCategoryName.replaceAll("'", "''") + "')";
        if (!isPaid) {
            wordCountQuery = wordCountQuery + " and is_sample=1";
        }

        Cursor cursorWordCount = database.rawQuery(wordCountQuery, null);
        WordEntity[][] wordMatrix = new WordEntity[cursorWordCount.getCount() + 1][languageCount + 1];
        wordMatrix[0][0] = new WordEntity();

        int languageColumnIndex = 1;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            if (cursor.getString(0).equals(languageSwitcher.getLocalizedName(cursor.getString(0)))) {
                wordMatrix[0][languageColumnIndex] = new WordEntity(cursor.getInt(1), cursor.getString(0), cursor.getString(2));
                languageColumnIndex = languageColumnIndex + 1;
            }
            cursor.moveToNext();
        }

        int wordRowIndex = 1;
        cursorWordCount.moveToFirst();
        while (cursorWordCount.isAfterLast() == false) {
            try {
                if (cursorWordCount.getString(0).contains("|")) {
                    wordMatrix[wordRowIndex][0] = new WordEntity();
                    wordMatrix[wordRowIndex][0].setBaseMeaning(cursorWordCount.getString(0).split("\\|")[0].split("\\=")[1]);
                    wordMatrix[wordRowIndex][0].setExample(cursorWordCount.getString(0).split("\\|")[2].split("\\=")[1]);
                    // Unlike getWordMatrix, column 0 also gets phonetic and meaning, the meaning
                    // repeating the base meaning.
                    wordMatrix[wordRowIndex][0].setPhonetic(cursorWordCount.getString(0).split("\\|")[1].split("\\=")[1]);
                    wordMatrix[wordRowIndex][0].setMeaning(cursorWordCount.getString(0).split("\\|")[0].split("\\=")[1]);
                    wordRowIndex = wordRowIndex + 1;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            cursorWordCount.moveToNext();
        }

        for (int languageColumn = 1; languageColumn <= languageCount; languageColumn++) {
            // As in getWordMatrix, the header name is used as a masterword column, and rows match
            // column 0 only by the order both unsorted queries return, with the same handling of
            // rows that fail to parse.
            String wordList = "select key_id, [" + AppConfig.baseLanguageName + "], [" + wordMatrix[0][languageColumn].getWordName() + "] from [masterword] where lower([category]) = lower('" + wodCategoryName.replaceAll("'", "''") + "') ";
            if (!isPaid) {
                wordList = wordList + " and is_sample=1";
            }

            Cursor cursorWordList = database.rawQuery(wordList, null);
            int wordRow = 1;
            cursorWordList.moveToFirst();
            while (cursorWordList.isAfterLast() == false) {
                try {
                    wordMatrix[wordRow][languageColumn] = new WordEntity(cursorWordList.getInt(0), cursorWordList.getString(1).split("\\|")[0].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setPhonetic(cursorWordList.getString(2).split("\\|")[1].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setMeaning(cursorWordList.getString(2).split("\\|")[0].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setExample(cursorWordList.getString(2).split("\\|")[2].split("\\=")[1]);
                    wordMatrix[wordRow][languageColumn].setLanguageId(wordMatrix[0][languageColumn].getId());
                    wordRow = wordRow + 1;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                cursorWordList.moveToNext();
            }
            cursorWordList.close();
        }
        cursorWordCount.close();
        cursor.close();
        return wordMatrix;
    }
}
