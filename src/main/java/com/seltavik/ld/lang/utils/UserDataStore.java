/*
 * Keeps one shared SQLite connection to userDB.db and runs the app's per-user reads and writes
 * through it. The data covers user categories and the word pairs tagged into them, high scores,
 * contributions, downloadable packages and audio packages, string values, cross-promotion listings
 * and the word-of-the-day category settings. getInstance opens the file at a directory path read
 * from shared preferences and stores the handle in the static database field, so it must succeed
 * before any other method is called. Several methods create or reshape tables (upgradeSchema,
 * createPromotionAndContributionTables, createCrossAppTables, createUserCategoryTable) that the
 * matching reads expect to exist. syncKeyTagsWithWords remaps stored pair ids through
 * LanguageDatabase.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.model.AppPackage;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.Contribution;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.model.FactUsage;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.model.WordEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Apart from the static singleton and connection, the final String fields only hold table and
 * column names that are spliced into the SQL below.
 */
public class UserDataStore {

    // User data database
    private static UserDataStore instance = null;
    /**
     * Null until openDatabase succeeds. It is static, so every instance and the static
     * isUserCategoryEmpty share one connection, and getUserCategories checks it before querying.
     */
    public static SQLiteDatabase database = null;

    // Table Names
    private final String userCatTable = "user_cat";
    /**
     * Holds one row per (category, pair key, db name) tag. Every read here takes the pair key id
     * from column index 2.
     */
    private final String keyTagTable = "key_tag";
    // Common Columns
    private final String isSyncColumn = "is_sync";
    // Table: User Category
    private final String userCatIdColumn = "user_cat_id";
    /**
     * Same text as userCatTable. insertUserCategory and updateUserCategoryName also use it as the
     * column that stores the category name.
     */
    private final String userCatTableName = "user_cat";
    // fav Table
    private final String pairKeyIdColumn = "pair_key_id";
    // User Category Table
    private final String userCatIdField = "user_cat_id";
    private final String userFlagColumn = "user_flag";
    /**
     * Scopes categories and tags to one content database. Reads match it with LIKE, so the
     * comparison ignores ASCII case.
     */
    private final String dbNameColumn = "db_name";
    /**
     * This table and edit_db_words are only referenced by upgradeSchema, which drops both.
     */
    private final String addDbWordsTable = "add_db_words";
    private final String editDbWordsTable = "edit_db_words";
    // Columns
    private final String wordColumn = "word";
    private final String originalWordColumn = "original_word";
    private final String newWordColumn = "new_word";
    private final String phoneticColumn = "phonetic";
    private final String newPhoneticColumn = "new_phonetic";
    private final String languageColumn = "language";
    private final String categoryColumn = "category";
    private final String statusSubmittedColumn = "status_submitted";
    private final String englishWordColumn = "english_word";
    private final String wordRootColumn = "word_root";
    private final String usageColumn = "usage";
    private final String oppositeWordsColumn = "opposite_words";
    private final String similarWordsColumn = "similar_words";
    /**
     * Reads of this table take the package name from column index 2. The flags used on it are
     * installed, from_alert, isUpdated and isAudioDelete, plus a date column.
     */
    private final String installedAudioPackageTable = "installed_audio_package";
    /**
     * Rows are keyed by product_id. The methods read and write installed, version, latest_version,
     * is_package, type and isAudioDelete on it.
     */
    private final String allPackageTable = "all_package";
    private final String wordOfTheDayTable = "word_of_the_day";
    /**
     * Plain key/value rows. replaceStringValues and storeStringValues wipe the table and refill
     * it, and getStringValues reads it back into a map.
     */
    private final String stringValuesTable = "string_values";
    private final String crossPromotionTable = "cross_promotion";

    /**
     * The lock ensures only one thread can create the instance and open the file. After a
     * successful open, later calls return the cached object without touching the database again.
     */
    public static synchronized UserDataStore getInstance(Context context) {
        if (instance == null) {

            instance = new UserDataStore();

            try {
                openDatabase(context);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // A failed open is logged and not kept, so the next call tries the open again.
                UserDataStore failed = instance;
                instance = null;
                // The caller still receives an object here, but database was never assigned, so it
                // is still null on a first call and the instance methods cannot be used.
                return failed;
            }
        }
        return instance;
    }

    /**
     * openOrCreateDatabase creates the file if it is absent and throws an SQLiteException, which
     * is an SQLException, when the file cannot be opened.
     */
    private static void openDatabase(Context context) throws SQLException {
        SharedPreferences shrdPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        String absolutePath = shrdPref.getString("mainDBextractionPath", "");
        // The stored directory is joined to the file name with no separator added, so the
        // preference value must already end with one.
        String dbPath = absolutePath + "userDB.db";
        System.out.println(" db path : " + dbPath);
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    /**
     * sqlite_master lists a table and its indexes under the same tbl_name, and DISTINCT collapses
     * them. Any returned row therefore means something with that table name exists.
     */
    public boolean tableExists(String tableName) {
        boolean tableExists = false;
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                tableExists = true;
                cursor.close();
            }

        }

        return tableExists;

    }

    /**
     * The id is computed as max + 1 before the insert. For example, existing ids 1, 2 and 5 give
     * the new category id 6.
     */
    public void insertUserCategory(String catName, int userFlag, String dbName) {
        ContentValues cv = new ContentValues();

        cv.put(userCatIdField, nextUserCatId());
        cv.put(userCatTableName, catName);
        cv.put(userFlagColumn, userFlag);
        cv.put(dbNameColumn, dbName);

        database.insert(userCatTableName, null, cv);
    }

    /**
     * On an empty table max() is NULL, NULL + 1 stays NULL, and getInt reads it as 0. That value,
     * or any non-positive one, is replaced by 1, so the first category gets id 1.
     */
    public int nextUserCatId() {
        int userCatId = -1;
        Cursor cursor = database.rawQuery("select max(" + userCatIdField + ") + 1 as newId from " + userCatTableName, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userCatId = cursor.getInt(cursor.getColumnIndex("newId"));
            cursor.moveToNext();
        }
        cursor.close();

        if (userCatId <= 0) {
            return 1;
        } else {
            return userCatId;
        }
    }

    /**
     * nextUserCatId() - 1 is the current highest category id, so this tags the pair onto the most
     * recently inserted category. It must run after insertUserCategory. is_sync is not set here.
     */
    public void insertKeyTag(int pairKeyId, String dbName) {
        ContentValues cv = new ContentValues();
        cv.put(userCatIdField, (nextUserCatId() - 1));
        cv.put(pairKeyIdColumn, pairKeyId);
        cv.put(dbNameColumn, dbName);

        database.insert(keyTagTable, null, cv);

    }

    /**
     * When the pair is already tagged in this category, deleteKeyTag removes it by pair_key_id
     * alone, so the pair leaves every category and db name at once. Otherwise a single tag row is
     * added with the given sync flag.
     */
    public void toggleKeyTag(int userCatId, int pairKeyId, String dbName, int isSync) {


        String tagKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + userCatIdField
                + "=" + userCatId
                + " AND " + pairKeyIdColumn
                + " in (" + pairKeyId + ")";

        Cursor tagKeywordCursor = database.rawQuery(tagKeywordQuery, null);

        if (tagKeywordCursor.getCount() > 0) {
            deleteKeyTag(pairKeyId);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(userCatIdField, userCatId);
            cv.put(pairKeyIdColumn, pairKeyId);
            cv.put(dbNameColumn, dbName);
            cv.put(isSyncColumn, isSync);
            database.insert(keyTagTable, null, cv);
        }

    }

    /**
     * tagString is placed inside IN (...) exactly as given, so it can hold several comma-separated
     * ids. For example, "3,7" returns true if either pair is tagged in the category.
     */
    public boolean keyTagExists(int userCatId, String tagString) {
        boolean keyReferenced = false;
        String tagKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + userCatIdField
                + "=" + userCatId
                + " AND " + pairKeyIdColumn
                + " in (" + tagString + ")";

        Cursor tagKeywordCursor = database.rawQuery(tagKeywordQuery, null);

        if (tagKeywordCursor.getCount() > 0) {
            keyReferenced = true;
            tagKeywordCursor.close();
        } else {
            tagKeywordCursor.close();
            keyReferenced = false;
        }
        return keyReferenced;


    }

    /**
     * Categories come out newest id first. A category is built from its columns 0 to 2 and is
     * skipped when it has no tags for dbName, so empty categories never appear here.
     */
    public ArrayList<ContentCategory> getUserCategoriesByDb(String dbName) {
        ArrayList<ContentCategory> catArrayList = new ArrayList<ContentCategory>();
        String userCategoryQuery = "SELECT * FROM " + userCatTable
                + " where " + dbNameColumn
                + " like ? ORDER BY " + userCatIdField + " DESC";
        Cursor userCategoryCursor = database.rawQuery(userCategoryQuery, new String[]{String.valueOf(dbName)});
        userCategoryCursor.moveToFirst();

        while (!userCategoryCursor.isAfterLast()) {
            // Runs one extra query per category row while the outer cursor stays open.
            ArrayList<WordEntity> wordEntities = getKeyTagsForCategory(userCategoryCursor.getInt(0), dbName);
            if (wordEntities.size() > 0) {
                ContentCategory contentCategory = new ContentCategory(userCategoryCursor.getInt(0),
                        userCategoryCursor.getString(1),
                        userCategoryCursor.getInt(2));
                contentCategory.setWords(wordEntities);
                catArrayList.add(contentCategory);
            }
            userCategoryCursor.moveToNext();
        }
        userCategoryCursor.close();
        return catArrayList;
    }


    /**
     * Same query and ordering as getUserCategoriesByDb, but categories with no tags are kept and
     * get an empty word list.
     */
    public ArrayList<ContentCategory> getAllUserCategories(String dbName) {
        ArrayList<ContentCategory> catArrayList = new ArrayList<ContentCategory>();
        String userCategoryQuery = "SELECT * FROM " + userCatTable
                + " where " + dbNameColumn
                + " like ? ORDER BY " + userCatIdField + " DESC";
        Cursor userCategoryCursor = database.rawQuery(userCategoryQuery, new String[]{String.valueOf(dbName)});
        userCategoryCursor.moveToFirst();

        while (!userCategoryCursor.isAfterLast()) {
            ContentCategory contentCategory = new ContentCategory(userCategoryCursor.getInt(0),
                    userCategoryCursor.getString(1),
                    userCategoryCursor.getInt(2));
            contentCategory.setWords(getKeyTagsForCategory(userCategoryCursor.getInt(0), dbName));
            catArrayList.add(contentCategory);
            userCategoryCursor.moveToNext();
        }
        userCategoryCursor.close();
        return catArrayList;
    }

    /**
     * The category id is concatenated as an integer and the db name is bound through LIKE. Only
     * the pair key id is loaded into each WordEntity.
     */
    public ArrayList<WordEntity> getKeyTagsForCategory(int userCatId, String dbName) {

        ArrayList<WordEntity> wordEntityArrayList = new ArrayList<WordEntity>();
        String tagKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + userCatIdField
                + "=" + userCatId
                + " and " + dbNameColumn
                + " like ?";

        Cursor tagKeywordCursor = database.rawQuery(tagKeywordQuery, new String[]{String.valueOf(dbName)});
        tagKeywordCursor.moveToFirst();
        while (!tagKeywordCursor.isAfterLast()) {
            WordEntity wordEntity = new WordEntity(tagKeywordCursor.getInt(2));
            wordEntityArrayList.add(wordEntity);
            tagKeywordCursor.moveToNext();

        }
        tagKeywordCursor.close();

        return wordEntityArrayList;
    }

    /**
     * lower() on both sides makes the name match ignore case. Only rows flagged from_alert = 1,
     * which saveAudioPackageAlert sets, count.
     */
    public boolean hasAlertAudioPackage(String name) {
        boolean hasPackage = false;
        String query = "SELECT * FROM " + installedAudioPackageTable + " where lower(name) = lower(?) and from_alert = 1";
        Cursor mCursor = database.rawQuery(query, new String[]{String.valueOf(name)});
        if (mCursor.getCount() > 0) {
            hasPackage = true;
            mCursor.close();
        } else {
            mCursor.close();
            hasPackage = false;
        }
        return hasPackage;
    }

    /**
     * Removes the category's tags first and then the category row, so no key_tag row is left
     * pointing at the deleted id.
     */
    public void deleteUserCategory(int userCatId) {
        database.delete(keyTagTable, userCatIdField + " = ?", new String[]{"" + userCatId});
        database.delete(userCatTable, userCatIdField + " = ?", new String[]{"" + userCatId});
    }

    /**
     * Only the category row goes. Its key_tag rows keep the old id, so getFavouriteWordsByDb and
     * isPairKeyFavourite still see those pairs.
     */
    public void deleteUserCategoryOnly(int userCatId) {
        database.delete(userCatTable, userCatIdField + " = ?", new String[]{"" + userCatId});
    }

    /**
     * Writes the new name into the user_cat column of the row whose user_cat_id equals id.
     */
    public void updateUserCategoryName(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put(userCatTableName, name);
        database.update(userCatTableName, cv, userCatIdField + " = " + id, null);
    }

    /**
     * DISTINCT collapses equal scores before the limit. For example, stored scores 9, 9, 7, 5 and
     * 2 return [9, 7, 5], and fewer than three distinct scores return a shorter list.
     */
    public ArrayList<Float> getTopHighScores(int gamingMode, int gameCode) {

        ArrayList<Float> arrayList = new ArrayList<Float>();
        String query = "SELECT distinct score FROM " + "highscore" + " where gaming=" + gamingMode + " AND game=" + gameCode + " order by score desc limit 3";
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            arrayList.add(cursor.getFloat(0));
            cursor.moveToNext();
        }
        cursor.close();

        return arrayList;
    }

    public void insertHighScore(float score, int gaming, int game) {
        ContentValues cv = new ContentValues();

        cv.put("score", score);
        cv.put("gaming", gaming);
        cv.put("game", game);
        database.insert("highscore", null, cv);

    }

    /**
     * status is stored as 1, which is the value getSubmittedContributions filters on. product_line
     * and cat_name are left NULL.
     */
    public void insertContribution(Contribution c) {
        ContentValues cv = new ContentValues();
        cv.put("title", c.getTitle());
        cv.put("imagePath", c.getImagePath());
        cv.put("audioPath", c.getAudioPath());
        cv.put("post_details", c.getPostDetails());
        cv.put("c_date", c.getDate());
        cv.put("status", 1);
        database.insert("contribution", null, cv);
    }

    /**
     * The date is matched with LIKE, so wildcard characters in it widen the match and every
     * matching contribution is removed.
     */
    public void deleteContributionByDate(String date) {
        database.delete("contribution", "c_date like ?", new String[]{String.valueOf(date)});
    }

    public ArrayList<Contribution> getSubmittedContributions() {
        ArrayList<Contribution> arrayList = new ArrayList<Contribution>();
        Cursor cursor = database.rawQuery("select * from " + "contribution" + " where " + "status=1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns 1 to 7 follow the contribution schema below: title, imagePath, audioPath,
            // post_details, c_date, product_line and cat_name. c_id and status are not passed.
            Contribution c = new Contribution(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            arrayList.add(c);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public ArrayList<AppPackage> getInstalledPackages() {
        ArrayList<AppPackage> apList = new ArrayList<AppPackage>();

        // Only installed package rows whose is_package is 1 and whose type matches 'p' are listed.
        Cursor cPackage = database.rawQuery("select * from " + allPackageTable + " where " + "installed = 1 and is_package = 1 and type like 'p'", null);

        cPackage.moveToFirst();
        while (!cPackage.isAfterLast()) {
            // Columns 0 to 5 are passed as strings, and the last argument is whether column 7
            // equals 1.
            AppPackage appPackage = new AppPackage(cPackage.getString(0), cPackage.getString(1), cPackage.getString(2), cPackage.getString(3), cPackage.getString(4), cPackage.getString(5), cPackage.getInt(7) == 1);
            apList.add(appPackage);
            cPackage.moveToNext();
        }

        return apList;
    }

    public AppPackage getUpdatablePackage() {
        AppPackage appPackage = null;
        try {
            // IS NOT compares without NULL giving unknown, so a row whose version is NULL but
            // whose latest_version is set counts as updatable. A row with both NULL does not.
            Cursor cursor = database.rawQuery("select * from " + allPackageTable + " where " + "installed = 1 and version is not latest_version limit 1", null);
            cursor.moveToFirst();
            // With no matching row the cursor is empty and getString throws. The catch below turns
            // that into a null result.
            appPackage = new AppPackage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(5));
            appPackage.setIsPackage(cursor.getInt(9) > 0 ? true : false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            appPackage = null;
        }
        return appPackage;
    }

    /**
     * Acts as an upsert keyed on product_id. An existing row only gets latest_version refreshed,
     * and a new row is created uninstalled.
     */
    public void savePackage(AppPackage appPackage) {
        String q = "select * from " + allPackageTable + " where " + "product_id like ?";
        Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(appPackage.getProductId())});
        if (cursor.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("latest_version", appPackage.getLatestVersion());
            try {
                database.update(allPackageTable, cv, "product_id=?", new String[]{String.valueOf(appPackage.getProductId())});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("product_id", appPackage.getProductId());
            cv.put("type", appPackage.getType());
            cv.put("name", appPackage.getName());
            cv.put("description", appPackage.getDescription());
            cv.put("icon_image", appPackage.getIconImage());
            cv.put("latest_version", appPackage.getLatestVersion());
            cv.put("zip_name", appPackage.getZipName());
            // ContentValues stores the boolean false as 0, which is the value the installed = 0
            // filter in getUninstalledPackages matches.
            cv.put("installed", false);
            try {
                database.insert(allPackageTable, null, cv);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

    }

    public ArrayList<AppPackage> getUninstalledPackages() {
        ArrayList<AppPackage> apList = new ArrayList<AppPackage>();

        // length(NULL) is NULL, so rows with a NULL description fail the filter along with rows
        // whose description is empty.
        Cursor cPackage = database.rawQuery("select * from " + allPackageTable + " where " + "type like 'p' and installed = 0 and length(description) > 0", null);

        cPackage.moveToFirst();
        while (!cPackage.isAfterLast()) {
            AppPackage appPackage = new AppPackage(cPackage.getString(0), cPackage.getString(1), cPackage.getString(2), cPackage.getString(3), cPackage.getString(4), cPackage.getString(5), cPackage.getInt(7) == 1);
            apList.add(appPackage);
            cPackage.moveToNext();
        }

        return apList;
    }

    /**
     * Setting version and latest_version to the same value keeps getUpdatablePackage from
     * returning this row until savePackage raises latest_version again.
     */
    public void markPackageInstalled(String productId, String version, boolean isPackage) {
        ContentValues cv = new ContentValues();
        cv.put("installed", 1);
        cv.put("version", version);
        cv.put("latest_version", version);
        cv.put("is_package", isPackage);
        database.update(allPackageTable, cv, "product_id=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Precondition: a row for productId must exist, otherwise getString on the empty cursor
     * throws. The stored latest_version is copied into version, and isAudioDelete is cleared.
     */
    public void markPackageInstalledWithType(String productId, boolean isPackage) {
        Cursor cur = database.rawQuery("select latest_version from " + allPackageTable + " " +
                "where " + "product_id like ?", new String[]{String.valueOf(productId)});
        cur.moveToFirst();
        ContentValues cv = new ContentValues();
        cv.put("installed", 1);
        cv.put("isAudioDelete", 0);
        cv.put("version", cur.getString(0));
        cv.put("latest_version", cur.getString(0));
        cv.put("is_package", isPackage);
        database.update(allPackageTable, cv, "product_id=?", new String[]{String.valueOf(productId)});
        cur.close();
    }

    /**
     * Adds an all_package row marked installed but not a package, and only when no row name
     * matches through LIKE. It never creates duplicates for a matching name.
     */
    public void ensureAudioPackageRecord(String name) {
        Cursor packCur = UserDataStore.database.rawQuery("select count(*) from " + allPackageTable + " where name like ?", new String[]{String.valueOf(name)});
        packCur.moveToFirst();
        int count = packCur.getInt(0);
        packCur.close();
        if (count <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("installed", 1);
            cv.put("name", name);
            cv.put("is_package", false);
            database.insert(allPackageTable, null, cv);
        }
    }


    /**
     * Each item is counted and inserted in turn, so a name repeated in the list finds the row its
     * first occurrence created and is only stored once.
     */
    public void insertAudioPackages(ArrayList<LanguageItem> languageItemArrayList) {

        for (int i = 0; i < languageItemArrayList.size(); i++) {
            LanguageItem languageItem = languageItemArrayList.get(i);
            Cursor cursor = database.rawQuery("select count(*) from installed_audio_package where " +
                    "name like ?", new String[]{String.valueOf(languageItem.getName())});
            cursor.moveToFirst();
            int audioCount = cursor.getInt(0);
            cursor.close();
            if (audioCount <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("name", languageItem.getName());
                cv.put("installed", false);

                try {
                    database.insert(installedAudioPackageTable, null, cv);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * The from_switch_lingo_alert preference decides whether the row is stamped with the current
     * time in milliseconds and from_alert = 1. The preference is reset to false after use.
     */
    public void saveAudioPackageAlert(String name, Context context) {
        SharedPreferences shrdPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = shrdPref.edit();
        long currentTimestamp = System.currentTimeMillis();
        Cursor aPackCursor = database.rawQuery("select count(*) from installed_audio_package where " +
                "name like ?", new String[]{String.valueOf(name)});
        aPackCursor.moveToFirst();
        int audPackageCount = aPackCursor.getInt(0);
        aPackCursor.close();
        // For an existing row nothing changes unless the preference is set. In that case the stamp
        // is written and the flag cleared in this branch.
        if (audPackageCount > 0) {
            boolean isSwitchLang = shrdPref.getBoolean("from_switch_lingo_alert", false);
            if (isSwitchLang) {
                ContentValues cv = new ContentValues();
                cv.put("date", currentTimestamp);
                cv.put("from_alert", 1);

                try {
                    database.update(installedAudioPackageTable, cv, " name like ?", new String[]{String.valueOf(name)});
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                prefEditor.putBoolean("from_switch_lingo_alert", false);
                prefEditor.apply();
            }
        } else {
            // A missing row is inserted as not installed whether or not the preference is set, and
            // the preference is reset either way.
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("installed", 0);
            boolean isSwitchLang = shrdPref.getBoolean("from_switch_lingo_alert", false);
            if (isSwitchLang) {
                cv.put("date", currentTimestamp);
                cv.put("from_alert", 1);
            }
            try {
                database.insert(installedAudioPackageTable, null, cv);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            prefEditor.putBoolean("from_switch_lingo_alert", false);
            prefEditor.apply();
        }
    }

    /**
     * Column index 2 is read as the name of the first row with installed = 0. When no row matches,
     * the exception from the empty cursor is swallowed and "" is returned.
     */
    public String getFirstNotInstalledAudioName() {
        String language = "";
        try {
            Cursor installedLanguage = database.rawQuery("select * from installed_audio_package " +
                    "where installed=0 limit 1", null);
            installedLanguage.moveToFirst();
            language = (installedLanguage.getString(2));
        } catch (Exception e) {

        }
        return language;
    }

    /**
     * Returns the name of the first row flagged by markAudioUpdated, or "" when none is flagged.
     */
    public String getUpdatedLanguageName() {
        String language = "";
        try {
            Cursor installedLanguage = database.rawQuery("select * from installed_audio_package " +
                    "where isUpdated = 1 limit 1", null);
            installedLanguage.moveToFirst();
            System.out.println("curs lang LIMIT : " + installedLanguage.getString(2));
            language = (installedLanguage.getString(2));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return language;
    }

    /**
     * A null or empty name returns false without a query. Otherwise the name must match ignoring
     * case, and the row must be both installed and flagged deleted by markAudioDeleted.
     */
    public boolean isAudioDeleted(String name) {
        boolean flag = false;
        if (name != null && !name.equalsIgnoreCase("")) {
            String query = "select name from installed_audio_package " +
                    "where installed = 1" +
                    " and isAudioDelete = 1 " +
                    " and lower(name) = ?";
            try {
                Cursor packages = database.rawQuery(query, new String[]{name.toLowerCase()});
                if (packages.getCount() > 0) {
                    flag = true;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return flag;
    }

    /**
     * A null or empty list clears installed on every installed row. Otherwise only rows whose
     * lowercased name is in the list are cleared.
     */
    public void markAudioUninstalled(ArrayList<String> allAudioPackages) {
        StringBuilder whereQuery = null;
        StringBuilder sb = new StringBuilder("");
        if (allAudioPackages != null && allAudioPackages.size() > 0) {
            for (int i = 0; i < allAudioPackages.size(); i++) {
                System.out.println("list item name" + allAudioPackages.get(i));
                if (i > 0) {
                    sb.append(",");
                }
                // Single quotes are doubled inside the literal. For example, ["French", "Hindi"]
                // becomes 'french','hindi', giving installed = 1 and lower(name) in
                // ('french','hindi').
                sb.append("'" + allAudioPackages.get(i).toLowerCase().replaceAll("'", "''") + "'");
            }

            whereQuery = new StringBuilder("installed = 1 and lower(name) in (" + sb.toString() + ")");
        } else {
            whereQuery = new StringBuilder("installed = 1");
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("installed", 0);

            database.update(installedAudioPackageTable, cv, whereQuery.toString(), null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Unlike markAudioUninstalled, a null or empty list changes nothing here.
     */
    public void markAudioInstalled(ArrayList<String> allAudioPackages) {
        StringBuilder whereQuery = null;
        StringBuilder sb = new StringBuilder("");
        if (allAudioPackages != null && allAudioPackages.size() > 0) {
            for (int i = 0; i < allAudioPackages.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("'" + allAudioPackages.get(i).toLowerCase().replaceAll("'", "''") + "'");
            }
            whereQuery = new StringBuilder(" lower(name) in (" + sb.toString() + ")");
            try {
                ContentValues cv = new ContentValues();
                cv.put("installed", 1);
                database.update(installedAudioPackageTable, cv, whereQuery.toString(), null);
                System.out.println(":- update " + installedAudioPackageTable + " set installed =1 where " + whereQuery.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Besides marking the named row installed, this clears isAudioDelete, so isAudioDeleted turns
     * false for that name.
     */
    public void markAudioInstalledByName(String packageName) {
        if (packageName != null && !packageName.equalsIgnoreCase("")) {
            StringBuilder whereQuery = new StringBuilder(" lower(name) = '" + packageName.toLowerCase().replaceAll("'", "''") + "'");
            try {
                ContentValues cv = new ContentValues();
                cv.put("installed", 1);
                cv.put("isAudioDelete", 0);
                database.update(installedAudioPackageTable, cv, whereQuery.toString(), null);
                System.out.println(":- update " + installedAudioPackageTable + " set installed = 1 where " + whereQuery.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * With a null or empty name the where clause stays at installed = 1, so every installed audio
     * row is flagged as deleted.
     */
    public void markAudioDeleted(String packageName) {
        StringBuilder whereQuery = new StringBuilder(" installed = 1 ");
        if (packageName != null && !packageName.equalsIgnoreCase("")) {
            whereQuery = new StringBuilder(" installed = 1 " + " and lower(name) = '" + packageName.toLowerCase().replaceAll("'", "''") + "'");
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("isAudioDelete", 1);

            database.update(installedAudioPackageTable, cv, whereQuery.toString(), null);
            System.out.println(":- update " + installedAudioPackageTable + " set isAudioDelete = 1 where " + whereQuery.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns every tag for dbName regardless of category, so a pair tagged in two categories
     * appears twice in the list.
     */
    public ArrayList<WordEntity> getFavouriteWordsByDb(String dbName) {

        ArrayList<WordEntity> favWordArrayList = new ArrayList<WordEntity>();
        String favKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + dbNameColumn
                + " like ?";

        Cursor favKeywordCursor = database.rawQuery(favKeywordQuery, new String[]{String.valueOf(dbName)});
        favKeywordCursor.moveToFirst();
        while (!favKeywordCursor.isAfterLast()) {
            WordEntity wordEntity = new WordEntity(favKeywordCursor.getInt(2));
            favWordArrayList.add(wordEntity);
            System.out.println("favourite Words :" + favKeywordCursor.getInt(2));
            favKeywordCursor.moveToNext();

        }
        favKeywordCursor.close();

        return favWordArrayList;
    }

    /**
     * Checks all categories and all db names. Any tag row for the pair makes it a favourite.
     */
    public boolean isPairKeyFavourite(int pairKeyId) {
        boolean isPairKeyFav = false;
        String favKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + pairKeyIdColumn
                + " in (" + pairKeyId + ")";

        Cursor favKeywordCursor = database.rawQuery(favKeywordQuery, null);

        if (favKeywordCursor.getCount() > 0) {
            isPairKeyFav = true;
            favKeywordCursor.close();
        } else {
            favKeywordCursor.close();
            isPairKeyFav = false;
        }
        return isPairKeyFav;
    }

    /**
     * Updates every key_tag row carrying this pair id. markKeySynced below runs the same
     * statement.
     */
    public void updateKeySyncFlag(int pairKeyId, int isSync) {
        ContentValues cv = new ContentValues();
        cv.put(isSyncColumn, isSync);
        try {
            database.update(keyTagTable, cv, pairKeyIdColumn + " = " + pairKeyId, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void markKeySynced(int pairKeyId, int isSync) {
        ContentValues cv = new ContentValues();
        cv.put(isSyncColumn, isSync);
        try {
            database.update(keyTagTable, cv, pairKeyIdColumn + " = " + pairKeyId, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * SQLite applies the INTEGER column's affinity to '0', so rows storing 0 match. A row whose
     * is_sync is NULL does not match.
     */
    public ArrayList<Integer> getUnsyncedPairKeyIds() {
        ArrayList<Integer> unSyncedKeyIds = new ArrayList<Integer>();
        String unSyncedKeywordQuery = "SELECT * FROM " + keyTagTable
                + " where " + isSyncColumn
                + " = '0'";

        Cursor unSyncedCursor = database.rawQuery(unSyncedKeywordQuery, null);
        unSyncedCursor.moveToFirst();
        while (!unSyncedCursor.isAfterLast()) {
            unSyncedKeyIds.add(unSyncedCursor.getInt(2));
            unSyncedCursor.moveToNext();
        }
        unSyncedCursor.close();
        return unSyncedKeyIds;
    }

    /**
     * Every tagged pair id is read and the cursor closed before any row is changed, so the updates
     * and deletes do not run while the same table is being read.
     */
    public void syncKeyTagsWithWords(Context context) {
        ArrayList<Integer> keyTags = new ArrayList<Integer>();
        String userCategoryQuery = "SELECT * FROM " + keyTagTable;
        Cursor userCategoryCursor = database.rawQuery(userCategoryQuery, null);
        userCategoryCursor.moveToFirst();
        while (!userCategoryCursor.isAfterLast()) {
            keyTags.add(userCategoryCursor.getInt(2));
            userCategoryCursor.moveToNext();
        }
        userCategoryCursor.close();
        for (int i = 0; i < keyTags.size(); i++) {
            int newPairKeyId = LanguageDatabase.getInstance(context).getSetIdForOldId(keyTags.get(i));
            // A nonzero id from getSetIdForOldId replaces the stored one. With zero, the tag is
            // kept only while hasSet still reports the old id and is otherwise deleted.
            if (newPairKeyId != 0) {
                updatePairKeyId(keyTags.get(i), newPairKeyId);
            } else {
                if (!LanguageDatabase.getInstance(context).hasSet(keyTags.get(i))) {
                    deleteKeyTag(keyTags.get(i));
                }
            }
        }
    }

    /**
     * Rewrites every tag row holding the old id, in all categories.
     */
    public void updatePairKeyId(int pairKeyId, int newPairKeyId) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(pairKeyIdColumn, newPairKeyId);
            database.update(keyTagTable, cv, pairKeyIdColumn + " = " + pairKeyId, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public String getAudioDate(String name) {
        String updateDate = null;
        try {
            // The name passes through AppConfig.capitalizeWords before being placed in the query.
            // Returns null when there is no alerted row for it.
            String query = "select date from installed_audio_package where name = '" + AppConfig.capitalizeWords(name) + "' and from_alert = 1";
            Cursor cursor = UserDataStore.database.rawQuery(query, null);
            cursor.moveToFirst();
            // The date is the millisecond timestamp saveAudioPackageAlert stored, read back as
            // text.
            updateDate = cursor.getString(0);
            System.out.println("date:- " + updateDate);
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return updateDate;
    }

    /**
     * Empties string_values and then inserts one row per entry of every map. The single
     * ContentValues has both its keys overwritten each time, so no earlier value leaks into a
     * later row.
     */
    public void replaceStringValues(ArrayList<HashMap<String, String>> hashMapStringValues) {
        Cursor stringValueCursor = UserDataStore.database.rawQuery("SELECT * FROM " + stringValuesTable, null);
        ContentValues cv = new ContentValues();
        if (stringValueCursor.getCount() > 0) {
            try {
                database.delete(stringValuesTable, null, null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        Iterator<HashMap<String, String>> stringValueIterator = hashMapStringValues.iterator();
        while (stringValueIterator.hasNext()) {
            HashMap<String, String> stringValueMap = stringValueIterator.next();
            for (Map.Entry<String, String> stringValueEntry : stringValueMap.entrySet()) {
                cv.put("key", stringValueEntry.getKey());
                cv.put("value", stringValueEntry.getValue());

                try {
                    database.insert(stringValuesTable, null, cv);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * True only when string_values holds no rows at all.
     */
    public boolean isStringValuesEmpty() {
        boolean isEmpty = false;
        Cursor stringValueCursor = UserDataStore.database.rawQuery("SELECT * FROM " + stringValuesTable, null);
        if (stringValueCursor.getCount() > 0) {
            isEmpty = false;
            stringValueCursor.close();
        } else {
            isEmpty = true;
            stringValueCursor.close();
        }
        return isEmpty;
    }

    public HashMap<String, String> getStringValues(ArrayList<String> keys) {
        HashMap<String, String> stringValuesMap = new HashMap<String, String>();
        String query = "select key, value from " + stringValuesTable;
        if (keys != null && keys.size() > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                // For example, keys ["Title", "Menu"] give where lower(key) in ('title', 'menu').
                sb.append("'" + keys.get(i).replaceAll("'", "''") + "'");
            }
            // Keys are quoted, then the whole list is lowercased to match lower(key). Keys in the
            // returned map keep their stored case. A null or empty list returns every row. If two
            // rows share a key, the later one read wins.
            query = query + " where lower(key) in (" + sb.toString().toLowerCase() + ")";
        }

        Cursor stringValuesCursor = UserDataStore.database.rawQuery(query, null);
        stringValuesCursor.moveToFirst();
        while (!stringValuesCursor.isAfterLast()) {
            stringValuesMap.put(stringValuesCursor.getString(0), stringValuesCursor.getString(1));
            stringValuesCursor.moveToNext();
        }

        if (stringValuesCursor != null) {
            stringValuesCursor.close();
        }
        return stringValuesMap;
    }

    public boolean isAudioInstalled(String name) {
        // Precondition: a row for name must exist and name must not be null. With no row, getInt on
        // the empty cursor throws.
        Cursor audCursor = UserDataStore.database.rawQuery("select installed from " + installedAudioPackageTable + " where lower(name) like ?", new String[]{name.toLowerCase()});
        // Only the first matching row decides the result. LIKE also lets % and _ in the name act
        // as wildcards.
        audCursor.moveToFirst();
        int isAudioInstalled = audCursor.getInt(0);
        if (audCursor != null) {
            audCursor.close();
        }
        return isAudioInstalled == 1 ? true : false;
    }

    /**
     * The drop runs first, so any stored cross-promotion rows are discarded before the empty table
     * is created.
     */
    public void recreateCrossPromotionTable() {
        try {
            database.execSQL("drop table if exists " + crossPromotionTable);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // This schema includes appCategory and kidsFlag, which getCrossPromotionApps,
            // getProductLines and insertCrossPromotionApps use, as the other cross_promotion
            // schemas in this class do.
            database.execSQL("CREATE TABLE if not exists " + crossPromotionTable + " ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[appName] varchar(255),[imageUrl] VARCHAR(255),[storeUrl] VARCHAR(255),[description] VARCHAR(255),[featuredApp] INTEGER,[downloads] VARCHAR(255),[ratings] VARCHAR(255), [productLine] VARCHAR(255), [status] INTEGER,[appCategory] VARCHAR(255), [kidsFlag] INTEGER" + ")");
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * IF NOT EXISTS keeps existing rows, so repeated calls are harmless. Both tables are keyed by
     * appId.
     */
    public void createCrossAppTables() {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS `cross_app` ( `appId` INTEGER NOT NULL, " +
                    " `appName` TEXT, " +
                    " `appLogoUrl` TEXT, " +
                    " `factfileUrl` TEXT, " +
                    " `featuredUrl` TEXT, " +
                    "`flyerUrl` TEXT, " +
                    "`appStoreUrl` TEXT, " +
                    "`isFactfile` INTEGER NOT NULL, " +
                    "`isFeatured` INTEGER NOT NULL, " +
                    "`isFlyer` INTEGER NOT NULL, " +
                    "`factfileInverval` INTEGER NOT NULL, " +
                    "`featuredInterval` INTEGER NOT NULL, " +
                    "`flyerInterval` INTEGER NOT NULL, " +
                    " PRIMARY KEY(`appId`)" + ")");
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS `cross_app_used` ( `appId` INTEGER NOT " +
                    "NULL," +
                    " `appName` TEXT," +
                    " `appStoreUrl` TEXT," +
                    " PRIMARY KEY(`appId`)" + ")");
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * isFeatured is left as it is. Clearing isFactfile removes the app from getFactfileApps.
     */
    public void disableCrossAppFlags(int appId) {

        ContentValues cv = new ContentValues();
        cv.put("`isFactfile`", 0);
        cv.put("`isFlyer`", 0);
        try {
            database.update("`cross_app`", cv, "`appId` = " + appId, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


    }

    /**
     * appId is the primary key, so a second record for the same app makes the insert fail.
     * SQLiteDatabase.insert reports that failure by returning -1 rather than throwing.
     */
    public void insertCrossAppUsed(FactUsage usage) {

        ContentValues cv = new ContentValues();
        cv.put("`appId`", usage.getAppId());
        cv.put("`appName`", usage.getAppName());
        cv.put("`appStoreUrl`", usage.getAppStoreUrl());

        try {
            database.insert("`cross_app_used`", null, cv);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public void deleteFactUsage(int appId) {
        database.delete("`cross_app_used`", "`appId` = ?", new String[]{String.valueOf(appId)});
    }

    public List<FactUsage> getCrossAppUsed() {

        List<FactUsage> factUsageList = new ArrayList<FactUsage>();
        Cursor cursor = database.rawQuery("select * from " + "cross_app_used" + " ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns 0 to 2 follow the cross_app_used schema: appId, appName and appStoreUrl.
            FactUsage usage = new FactUsage(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2));
            factUsageList.add(usage);
            cursor.moveToNext();
        }

        return factUsageList;

    }


    public ArrayList<CrossApp> getFactfileApps() {
        ArrayList<CrossApp> factfileList = new ArrayList<CrossApp>();
        Cursor cursor = database.rawQuery("select * from " + "cross_app" + " where isFactfile = 1 ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns follow the cross_app schema order. The three flag columns 7 to 9 become true
            // when positive, and columns 10 to 12 are the interval integers.
            CrossApp out = new CrossApp(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getInt(7) > 0 ? true : false,
                    cursor.getInt(8) > 0 ? true : false,
                    cursor.getInt(9) > 0 ? true : false,
                    cursor.getInt(10), cursor.getInt(11), cursor.getInt(12));
            factfileList.add(out);
            cursor.moveToNext();
        }
        return factfileList;
    }

    /**
     * These CREATE statements have no IF NOT EXISTS, so when a table is already there execSQL
     * throws. The empty catch then leaves the existing table and its rows as they are.
     */
    public void createPromotionAndContributionTables() {
        try {
            database.execSQL("CREATE TABLE [" + crossPromotionTable + "] ("
                            + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "[appName] varchar(255),"
                            + "[imageUrl] VARCHAR(255),"
                            + "[storeUrl] VARCHAR(255),"
                            + "[description] VARCHAR(255),"
                            + "[featuredApp] INTEGER,"
                            + "[downloads] VARCHAR(255),"
                            + "[ratings] VARCHAR(255), [productLine] VARCHAR(255),"
                            + "[status] INTEGER, [appCategory] VARCHAR(255), [kidsFlag] INTEGER"
                            + ");"

            );
        } catch (Exception e) {
        }

        try {
            database.execSQL("CREATE TABLE [" + "contribution" + "] ([c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[title] varchar(255),[imagePath] VARCHAR(255),[audioPath] VARCHAR(255),[post_details] VARCHAR(255),[c_date] VARCHAR(255),[product_line] VARCHAR(255),[cat_name] VARCHAR(255),[status] INTEGER" + ");");
        } catch (Exception e) {
        }
    }

    /**
     * Steps run in order: drop the two word tables, add the isUpdated and is_sync columns, mark
     * every tag unsynced, then drop and recreate cross_promotion and contribution. Their rows are
     * therefore emptied on every run.
     */
    public void upgradeSchema() {
        dropTable(addDbWordsTable);
        dropTable(editDbWordsTable);
        try {
            addColumn(installedAudioPackageTable, "isUpdated", "boolean");
        } catch (Exception e) {
            System.out.println("Column already exists in table");
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // The is_sync column has to be added before resetKeyTagSync writes to it.
            addColumn(keyTagTable, "is_sync", "INTEGER");
        } catch (Exception e) {
            System.out.println("Column already exists in table");
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // Runs after the column exists so that all tags start unsynced and
            // getUnsyncedPairKeyIds reports them.
            resetKeyTagSync();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        dropTable(crossPromotionTable);

        try {
            database.execSQL("CREATE TABLE if not exists [" + crossPromotionTable + "] ("
                            + "   [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "   [appName] varchar(255),"
                            + "   [imageUrl] VARCHAR(255),"
                            + "   [storeUrl] VARCHAR(255),"
                            + "   [description] VARCHAR(255),"
                            + "   [featuredApp] INTEGER,"
                            + "   [downloads] VARCHAR(255),"
                            + "   [ratings] VARCHAR(255),"
                            + "   [productLine] VARCHAR(255),"
                            + "   [status] INTEGER,"
                            + "   [appCategory] VARCHAR(255),"
                            + "   [kidsFlag] INTEGER"
                            + ");"

            );
        } catch (Exception e) {
        }
        dropTable("contribution");
        try {
            database.execSQL("CREATE TABLE if not exists [" + "contribution" + "] ("
                            + "  [c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "   [title] varchar(255),"
                            + "   [imagePath] VARCHAR(255),"
                            + "   [audioPath] VARCHAR(255),"
                            + "   [post_details] VARCHAR(255),"
                            + "   [c_date] VARCHAR(255),"
                            + "   [product_line] VARCHAR(255),"
                            + "   [cat_name] VARCHAR(255),"
                            + "   [status] INTEGER"
                            + ");"

            );
        } catch (Exception e) {
        }
    }

    /**
     * Each row read sets is_sync to 0 on all rows sharing its pair_key_id, so a pair tagged
     * several times is updated once per row.
     */
    private void resetKeyTagSync() {

        Cursor userCategoryCursor = database.rawQuery("SELECT * FROM " + keyTagTable, null);

        userCategoryCursor.moveToFirst();
        while (!userCategoryCursor.isAfterLast()) {

            System.out.println("favourite Words : " + userCategoryCursor.getInt(2));
            String where = pairKeyIdColumn
                    + " = " + userCategoryCursor.getInt(2);

            ContentValues cv = new ContentValues();
            cv.put(isSyncColumn, 0);

            try {
                database.update(keyTagTable, cv, where, null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            userCategoryCursor.moveToNext();

        }
        System.out.println("favourite count : " + userCategoryCursor.getCount());
        userCategoryCursor.close();

    }


    /**
     * The name is wrapped in square brackets as an identifier. A null or empty name does nothing,
     * and a failure is printed and ignored.
     */
    public void dropTable(String tableName) {
        if (tableName != null && !tableName.equalsIgnoreCase("")) {
            try {
                database.execSQL("drop table if exists [" + tableName + "]");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The type is appended unquoted after the bracketed column name. Adding a column that already
     * exists throws, and the error is printed and swallowed here.
     */
    public void addColumn(String tableName, String columnName, String type) {
        if (tableName != null && !tableName.equalsIgnoreCase("") &&
                columnName != null && !columnName.equalsIgnoreCase("")) {
            try {
                database.execSQL("ALTER TABLE [" + tableName + "]" +
                        " ADD [" + columnName + "] " + type);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }


    /**
     * Removes all rows but keeps the table, unlike recreateCrossPromotionTable.
     */
    public void clearCrossPromotion() {
        database.execSQL("DELETE from [" + crossPromotionTable + "]");
    }

    public ArrayList<CrossPromoApp> getCrossPromotionApps(int featured, String productLine) {
        ArrayList<CrossPromoApp> appsList = new ArrayList<CrossPromoApp>();
        // featured is concatenated as an integer. Without a productLine every app with that
        // featured value is returned.
        String strFeaturedApps = "select appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings,  productLine, status, appCategory, kidsFlag from " + crossPromotionTable + " where featuredApp = " + featured;
        String[] selectionArgs = null;

        if ((productLine != null && !productLine.equalsIgnoreCase(""))) {
            strFeaturedApps = strFeaturedApps + " and productLine like ?";
            selectionArgs = new String[]{productLine};
        }

        Cursor cursor = database.rawQuery(strFeaturedApps, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CrossPromoApp cApp = new CrossPromoApp(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(9), cursor.getInt(10));
            appsList.add(cApp);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return appsList;
    }

    /**
     * LIKE 'POWER' matches appCategory ignoring ASCII case. A NULL appCategory fails both LIKE and
     * NOT LIKE, so such rows are left out whichever way powerLing is set.
     */
    public ArrayList<String> getProductLines(boolean powerLing) {

        ArrayList<String> stringArrayList = new ArrayList<String>();
        String query = "select productLine from " + crossPromotionTable + " where featuredApp = 0 and " +
                "productLine NOT NULL and appCategory ";
        if (powerLing) {
            query = query + "like '" + "POWER".replaceAll("'", "''") + "'";
        } else {
            query = query + "not like '" + "POWER".replaceAll("'", "''") + "'";
        }
        // Lines are grouped ignoring case and ordered most common first. For example, Kids, kids
        // and Travel return the Kids group before Travel, spelled as it is in one of its rows.
        query = query + " group by lower(productLine) order by count(*) desc ";
        Cursor productLineCursor = database.rawQuery(query, null);

        productLineCursor.moveToFirst();
        while (!productLineCursor.isAfterLast()) {
            stringArrayList.add(productLineCursor.getString(0));
            productLineCursor.moveToNext();
        }

        if (productLineCursor != null) {
            productLineCursor.close();
        }
        return stringArrayList;
    }

    /**
     * Every row is written with status 1. featuredApp and kidsFlag go in as bare numbers, and the
     * text fields are quoted with single quotes doubled.
     */
    public void insertCrossPromotionApps(ArrayList<CrossPromoApp> unInstalledApps) {
        if (unInstalledApps != null && unInstalledApps.size() > 0) {
            StringBuilder strInsert = new StringBuilder("");
            int oneHundredCounter = 0;
            int batchCount = 100;
            int valuesCounter = batchCount;
            // One pass per started hundred, so 250 apps give 3 passes and exactly 200 apps give 2.
            // Each pass builds one multi-row INSERT statement. oneHundredCounter is a single list
            // index that carries on across passes and is never reset.
            int noOfBatch = (unInstalledApps.size() + batchCount - 1) / batchCount;
            System.out.println("crousalEntities.size()=" + unInstalledApps.size() + " portions=" + noOfBatch);
            for (int j = 0; j < noOfBatch; ++j) {
                // each pass runs up to the next hundred, the last one up to the end of the list
                valuesCounter = Math.min((j + 1) * batchCount, unInstalledApps.size());
                try {
                    // The pass opens with the app at the shared index, and the while loop below
                    // appends the rest up to valuesCounter. On exit the index equals
                    // valuesCounter, ready for the next pass.
                    CrossPromoApp crossPromoApp = unInstalledApps.get(oneHundredCounter);
                    strInsert = new StringBuilder("('" + crossPromoApp.getAppName().replaceAll("'", "''") + "','" + crossPromoApp.getImageUrl().replaceAll("'", "''") + "','" + crossPromoApp.getStoreUrl().replaceAll("'", "''") + "','" + crossPromoApp.getDescription().replaceAll("'", "''") + "',"
                            + crossPromoApp.getFeaturedApp() + ",'" + crossPromoApp.getDownloads().replaceAll("'", "''") + "','" + crossPromoApp.getRatings().replaceAll("'", "''") + "','" + crossPromoApp.getProductLine().replaceAll("'", "''") + "'" + ",1,'" + crossPromoApp.getAppCategory().replaceAll("'", "''") + "'," + crossPromoApp.getKidsFlag() + ")");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                while (++oneHundredCounter < valuesCounter) {
                    try {

                        CrossPromoApp subApp = unInstalledApps.get(oneHundredCounter);
                        // insert into table apps values('arg1','arg2',...)

                        strInsert.append(",('" + subApp.getAppName().replaceAll("'", "''") + "','" + subApp.getImageUrl().replaceAll("'", "''") + "','" + subApp.getStoreUrl().replaceAll("'", "''") + "','" + subApp.getDescription().replaceAll("'", "''") + "'," + subApp.getFeaturedApp()
                                + ",'" + subApp.getDownloads().replaceAll("'", "''") + "','" + subApp.getRatings().replaceAll("'", "''") + "','" + subApp.getProductLine().replaceAll("'", "''") + "'" + ",1,'" + subApp.getAppCategory().replaceAll("'", "''") + "'," + subApp.getKidsFlag() + ")");

                    } catch (Exception e) {
                        // An app after the first in a pass whose fields throw while being built is
                        // printed and left out of that pass's statement.
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                String sql = "insert into " + crossPromotionTable + " (appName,imageUrl,storeUrl,description,featuredApp,downloads,ratings, productLine,status, appCategory, kidsFlag) values" + strInsert;
                try {
                    // The whole pass is a single statement, so one row SQLite rejects fails all
                    // rows of that pass.
                    database.execSQL(sql);
                } catch (SQLException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Same body as replaceStringValues: clears the table and inserts one row per map entry.
     */
    public void storeStringValues(ArrayList<HashMap<String, String>> hashMapStringValues) {
        Cursor stringValueCursor = UserDataStore.database.rawQuery("SELECT * FROM " + stringValuesTable, null);
        ContentValues cv = new ContentValues();
        if (stringValueCursor.getCount() > 0) {
            try {
                database.delete(stringValuesTable, null, null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        Iterator<HashMap<String, String>> stringValueIterator = hashMapStringValues.iterator();
        while (stringValueIterator.hasNext()) {
            HashMap<String, String> stringValueMap = stringValueIterator.next();
            for (Map.Entry<String, String> stringValueEntry : stringValueMap.entrySet()) {
                cv.put("key", stringValueEntry.getKey());
                cv.put("value", stringValueEntry.getValue());

                try {
                    database.insert(stringValuesTable, null, cv);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Creates an uninstalled row only when no name matches through LIKE. Nothing happens when a
     * row already exists.
     */
    public void createAudioPackageRecord(String name, Context context) {

        SharedPreferences shrdPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = shrdPref.edit();
        long currentTimestamp = System.currentTimeMillis();

        Cursor packCursor = UserDataStore.database.rawQuery("select count(*) from " + installedAudioPackageTable + " where name like ?", new String[]{String.valueOf(name)});
        packCursor.moveToFirst();
        int count = packCursor.getInt(0);
        packCursor.close();
        if (count <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("installed", false);
            try {
                database.insert(installedAudioPackageTable, null, cv);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            prefEditor.commit();
        }
    }

    /**
     * True when any row name matches through LIKE, which ignores ASCII case.
     */
    public boolean audioPackageExists(String name) {
        Cursor packCursor = database.rawQuery("select count(*) from " + installedAudioPackageTable + " where name like ?", new String[]{String.valueOf(name)});
        packCursor.moveToFirst();
        int count = packCursor.getInt(0);
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the pair's tags from every category and db name, not from one category.
     */
    public void deleteKeyTag(int pairKeyId) {
        try {
            database.delete(keyTagTable, pairKeyIdColumn + " = ?", new String[]{"" + pairKeyId});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * id_cat is the primary key, so inserting a category id that is already present fails for that
     * row.
     */
    public void createUserCategoryTable() {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'user_category' ('id_cat' INTEGER NOT NULL,'Cat_name_english' TEXT, 'name_cat' TEXT, 'is_active' INTEGER NOT NULL,'wod_active' INTEGER NOT NULL,PRIMARY KEY ('id_cat'))");
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * wod_active is written as 1 for every category. Each loop overwrites all five keys of the
     * reused ContentValues, and a rejected insert, such as a duplicate id, returns -1 and moves
     * on.
     */
    public void insertUserCategories(ArrayList<ContentCategory> arrCategories) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < arrCategories.size(); i++) {
            cv.put("'id_cat'", arrCategories.get(i).getId());
            cv.put("'Cat_name_english'", arrCategories.get(i).getEnglishName());
            cv.put("'name_cat'", arrCategories.get(i).getName());
            cv.put("'is_active'", arrCategories.get(i).getStatus());
            cv.put("'wod_active'", 1);
            System.out.println("category name: " + arrCategories.get(i).getEnglishName() + " " + arrCategories.get(i).getName());
            try {
                database.insert("`user_category`", null, cv);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Counts rows of user_category. The table must exist, or rawQuery throws.
     */
    public static boolean isUserCategoryEmpty(String table) {
        boolean isEmpty = true;
        Cursor userCatCursor = database.rawQuery("select count(*) from `user_category`", null);
        userCatCursor.moveToFirst();
        int count = userCatCursor.getInt(0);
        userCatCursor.close();
        if (count > 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * Returns null when the database is not open. If the table is missing, the SQLiteException is
     * swallowed and an empty list is returned.
     */
    public ArrayList<UserCategory> getUserCategories() {
        ArrayList<UserCategory> catArrayList = null;
        // only read when the database has been opened
        if (database != null) {
            catArrayList = new ArrayList<UserCategory>();
            try {
                Cursor userCursor = database.rawQuery("select * from user_category", null);
                userCursor.moveToFirst();
                while (!userCursor.isAfterLast()) {
                    UserCategory uc = new UserCategory(userCursor.getInt(0), userCursor.getString(1), userCursor.getString(2), userCursor.getInt(3), userCursor.getInt(4));
                    catArrayList.add(uc);
                    userCursor.moveToNext();
                }
                userCursor.close();
            } catch (SQLiteException se) {
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return catArrayList;
    }

    /**
     * Inserts one category with explicit is_active and wod_active values, where
     * insertUserCategories forces wod_active to 1.
     */
    public void insertUserCategoryRow(int id, String englishName, String localizedName, int isActive, int wodActive) {
        ContentValues cv = new ContentValues();
        cv.put("'id_cat'", id);
        cv.put("'Cat_name_english'", englishName);
        cv.put("'name_cat'", localizedName);
        cv.put("'is_active'", isActive);
        cv.put("'wod_active'", wodActive);
        try {
            database.insert("`user_category`", null, cv);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public ArrayList<UserCategory> getCategoriesWithWod(SharedPreferences shrdPref) {
        ArrayList<UserCategory> catWodActive = new ArrayList<UserCategory>();
        String query = " select id_cat ,name_cat,Cat_name_english, wod_active" + " from `user_category`";
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserCategory uc = new UserCategory(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            // Only 1 counts as active. Any other stored value is read as inactive.
            if (cursor.getInt(3) == 1) {
                uc.setWodActive(true);
            } else {
                uc.setWodActive(false);
            }
            catWodActive.add(uc);
            cursor.moveToNext();
        }
        cursor.close();
        return catWodActive;
    }

    /**
     * Compares the active count with the row count. Five rows with four active give false, and an
     * empty table gives true because 0 equals 0.
     */
    public boolean allCategoriesActive() {
        boolean allCategoriesActive = false;
        Cursor wodCursor = database.rawQuery(" select id_cat ,name_cat,Cat_name_english, wod_active" + " from `user_category`", null);
        wodCursor.moveToFirst();
        int active_count = 0;
        while (!wodCursor.isAfterLast()) {
            if (wodCursor.getInt(3) == 1) {
                active_count++;
            }
            wodCursor.moveToNext();
        }
        System.out.println("count categories: " + wodCursor.getCount() + " " + active_count);
        if (wodCursor.getCount() == active_count) {
            allCategoriesActive = true;
        }
        wodCursor.close();
        return allCategoriesActive;
    }

    /**
     * Writes 1 or 0 into wod_active for each listed id. Ids missing from the table simply update
     * nothing.
     */
    public void updateWodActive(ArrayList<UserCategory> wodSettings) {
        for (int i = 0; i < wodSettings.size(); i++) {
            ContentValues cv = new ContentValues();

            if (wodSettings.get(i).isWodActive()) {
                cv.put("wod_active", 1);
            } else {
                cv.put("wod_active", 0);
            }
            try {
                database.update("`user_category`", cv, "id_cat = " + wodSettings.get(i).getId(), null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Only the localized name_cat changes. Cat_name_english and the flags are kept.
     */
    public void updateCategoryNames(ArrayList<ContentCategory> arrCategories) {

        for (int i = 0; i < arrCategories.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("name_cat", arrCategories.get(i).getName());
            try {
                database.update("`user_category`", cv, "id_cat = " + arrCategories.get(i).getId(), null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The first loop only prints the stored names. The update matches with spaces removed on both
     * sides and case ignored, so "New Language" matches a row named "newlanguage".
     */
    public void markAudioUpdated(ArrayList<String> arryAudioUpdated) {

        Cursor curInstalledAudio = database.rawQuery("select * from installed_audio_package", null);
        curInstalledAudio.moveToFirst();
        while (!curInstalledAudio.isAfterLast()) {
            String key = curInstalledAudio.getString(2);
            System.out.println("name language in table audio :  " + key + " " + curInstalledAudio.getString(2));
            curInstalledAudio.moveToNext();
        }

        for (int i = 0; i < arryAudioUpdated.size(); i++) {

            System.out.println("list item name" + arryAudioUpdated.get(i));
            StringBuilder whereQuery = new StringBuilder(" lower(replace(name, ' ', '')) = ?");
            System.out.println("lang : " + arryAudioUpdated.get(i).toLowerCase().replaceAll(" ", "") + "'");
            ContentValues cv = new ContentValues();
            cv.put("isUpdated", 1);
            try {
                database.update("installed_audio_package", cv, whereQuery.toString(), new String[]{arryAudioUpdated.get(i).toLowerCase().replaceAll(" ", "")});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * Clears isUpdated using the same space- and case-insensitive match as markAudioUpdated. A
     * null or empty name does nothing.
     */
    public void clearAudioUpdated(String productDbName) {

        if (productDbName != null && !productDbName.equalsIgnoreCase("")) {
            System.out.println("productDbName :" + productDbName.toLowerCase().replaceAll("'", "''") + "'");
            StringBuilder whereQuery = new StringBuilder(" lower(replace(name, ' ', '')) = ?");
            try {
                ContentValues cv = new ContentValues();
                cv.put("isUpdated", 0);
                database.update("installed_audio_package", cv, whereQuery.toString(), new String[]{productDbName.toLowerCase().replaceAll(" ", "")});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void insertDefaultAudioRow() {
        // Writes a row with an empty name and isUpdated = 0. installed is left NULL.
        ContentValues cv = new ContentValues();
        cv.put("name", "");
        cv.put("isUpdated", 0);
        try {
            database.insert("installed_audio_package", null, cv);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only prints the names of rows flagged by markAudioUpdated and changes nothing.
     */
    public void logUpdatedAudio() {
        Cursor curInstalledAudio = database.rawQuery("select * from installed_audio_package where isUpdated = 1 ", null);
        curInstalledAudio.moveToFirst();
        while (!curInstalledAudio.isAfterLast()) {
            System.out.println("cur lang :" + curInstalledAudio.getString(2));
            curInstalledAudio.moveToNext();
        }
    }

    /**
     * Inserts without checking for an existing row. insertMissingAudioNames does that check before
     * calling it.
     */
    public void insertAudioPackageRow(String productDbName) {
        ContentValues cv = new ContentValues();
        cv.put("name", productDbName);
        cv.put("installed", false);
        try {
            database.insert("installed_audio_package", null, cv);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


    }

    public void insertMissingAudioNames(ArrayList<String> productDbNames) {
        Cursor curInstalledAudio = database.rawQuery("select * from installed_audio_package", null);
        for (int i = 0; i < productDbNames.size(); i++) {
            // The same cursor is rewound for every name, so each name is compared against all rows
            // read by the single query above.
            curInstalledAudio.moveToFirst();
            boolean found = false;

            while (!curInstalledAudio.isAfterLast()) {
                String key = curInstalledAudio.getString(2);
                // Names are compared ignoring case and spaces; a name that no row has is inserted
                // once, lowercased.
                if (key.toLowerCase().replace(" ", "")
                        .equalsIgnoreCase(productDbNames.get(i).toLowerCase().replace(" ", ""))) {
                    found = true;
                }
                System.out.println("name language in table audio :  " + key + " " + curInstalledAudio.getString(2));
                curInstalledAudio.moveToNext();
            }
            if (!found) {
                insertAudioPackageRow(productDbNames.get(i).toLowerCase());
            }
        }
    }


}
