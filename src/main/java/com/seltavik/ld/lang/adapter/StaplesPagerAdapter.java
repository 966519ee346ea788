/*
 * Drives a two-page pager inside a StapleWordActivity: page 0 lists the words of one staple
 * category, page 1 lists the available languages. Each instantiateItem inflates a list page and
 * stores its list, data and adapter in fields. The item-click listeners read those fields when
 * tapped, so they use whatever the latest page call stored. For user-created categories, long
 * clicks select words and open a contextual action mode whose delete action removes their key
 * tags, reloads the list and either refreshes the pages or, once the category is empty, deletes it
 * and closes the activity. The context must be an AppCompatActivity, and a StapleWordActivity for
 * deletion.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.fragment.StaplesPhoneFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;

public class StaplesPagerAdapter extends android.support.v4.view.PagerAdapter {

    private Context context;
    private ArrayList<WordEntity> words;
    private WordListAdapter wordAdapter;
    private LanguageListAdapter2 languageAdapter;
    private ListView listView;
    private ActionMode actionMode;
    private ArrayList<LanguageItem> languages;
    private String categoryName;
    /**
     * existingCategory 0 marks a user-created category; any other value is treated as a predefined
     * one.
     */
    private int categoryId, existingCategory;

    public StaplesPagerAdapter(Context context, int categoryId, String categoryName, int existingCategory) {
        this.context = context;
        this.categoryId = categoryId;
        this.existingCategory = existingCategory;
        this.categoryName = categoryName;
    }

    @Override
    public int getCount() {
        // Page 0 holds the words and page 1 the languages; instantiateItem branches on that index.
        return 2;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        View fragView = LayoutInflater.from(context).inflate(R.layout.fragment_language, null);
        ((ViewPager) container).addView(fragView, 0);
        // This field is overwritten on every instantiateItem call, so it refers to the most
        // recently built page.
        listView = (ListView) fragView.findViewById(R.id.lv_languages);

        if (position == 0) {
            // To display user created staples
            if (existingCategory == 0) {
                // User staples are stored as key tags per category and database name; the stored
                // name falls back to a built-in default when unset.
                SharedPreferences preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                String dbName = preferences.getString("dbName", "pkg_iLP_ldprodlangpkg");
                words = UserDataStore.getInstance(context).getKeyTagsForCategory(categoryId, dbName);
                // The key tags are then resolved through the language database into full word
                // entries, so words holds what the list displays.
                words = LanguageDatabase.getInstance(context).getWordsByKeyIds(words);
                wordAdapter = new WordListAdapter(context, words);
                listView.setAdapter(wordAdapter);
                System.out.println("Size of arraylist before removal of elemnt " + words.size());
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each long click flips one row's selection, so pressing a selected row
                        // again deselects it.
                        wordAdapter.toggleSelection(position);
                        boolean hasCheckedItems = wordAdapter.getSelectedCount() > 0;
                        // The first selection starts the action mode and clearing the last one
                        // finishes it; the null check keeps a second mode from starting.
                        if (hasCheckedItems && actionMode == null)
                            // there are some selected items, start the actionMode
                            actionMode = ((android.support.v7.app.AppCompatActivity) context).startSupportActionMode(new ContextualMenuCallback());
                        else if (!hasCheckedItems && actionMode != null)
                            // there no selected items, finish the actionMode
                            actionMode.finish();

                        if (actionMode != null)
                            // set the title
                            actionMode.setTitle(String.valueOf(wordAdapter.getSelectedCount()) + " selected");
                        return true;
                    }
                });
            }
            // To display predefined staples
            else {
                // Predefined categories load their words without a long-click listener, so they
                // cannot be selected or deleted.
                words = LanguageDatabase.getInstance(context).getUserTagWords(categoryId);
                words = LanguageDatabase.getInstance(context).getWordsByKeyIds(words);
                wordAdapter = new WordListAdapter(context, words);
                listView.setAdapter(wordAdapter);
            }
        }
        // To display languages list
        else {
            // The language list is loaded fresh each time this page is instantiated.
            languages = LanguageDatabase.getInstance(context).getLanguageItems(context);
            languageAdapter = new LanguageListAdapter2(languages, context, false);
            listView.setAdapter(languageAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
                // The switch uses the page index captured when the listener was made, while item
                // is the tapped row within that page.
                switch (position) {
                    case 0:
                        wordAdapter.setClickedPosition(item);
                        Intent i = new Intent(context, WordActivity.class);
                        // The tapped row indexes the words field, which matches the list only
                        // while it holds the data last given to wordAdapter.
                        i.putExtra("wordName", words.get(item).getWordName());
                        i.putExtra("wordId", words.get(item).getId());
                        i.putExtra("fromStaple", true);
                        i.putExtra("categoryName", "Staples - ");
                        context.startActivity(i);
                        break;
                    case 1:
                        languageAdapter.setClickedPosition(item);
                        Intent intent = new Intent(context, WordsActivity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        intent.putExtra("isExistingCategory", existingCategory);
                        // The chosen language's id, code and name are passed along with the
                        // category so the next screen can show that category in that language.
                        intent.putExtra("selLangId", languages.get(item).getId());
                        intent.putExtra("selLangCode", languages.get(item).getCode());
                        intent.putExtra("language", languages.get(item).getName());
                        intent.putExtra("fromStaple", true);
                        context.startActivity(intent);
                        break;
                }
            }
        });

        return fragView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as its key, so identity comparison
        // is enough.
        return (view == object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves nothing, so the restoreState hook has nothing to read.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    /**
     * Backs the contextual action mode for selecting and deleting words on the user-staples page,
     * working on wordAdapter's selection and the words field.
     */
    class ContextualMenuCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Items Deleted");
            // Returning false tells the mode that the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    SparseBooleanArray checkedItems = wordAdapter.getSelectedIds();
                    // Walking the selected entries from last to first reads keyAt and valueAt for
                    // each stored entry; only entries whose value is true are deleted.
                    for (int i = checkedItems.size() - 1; i >= 0; i--) {
                        if (checkedItems.valueAt(i)) {
                            wordAdapter.getItem(checkedItems.keyAt(i));
                            // Each selected row's key tag is deleted by the id of the word at that
                            // row, read before the list is reloaded below.
                            UserDataStore.getInstance(context).deleteKeyTag(words.get(checkedItems.keyAt(i)).getId());
                        }
                    }

                    SharedPreferences preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                    String dbName = preferences.getString("dbName", "pkg_iLP_ldprodlangpkg");
                    // Reloading mirrors the page-0 load so the remaining count reflects the
                    // deletions just made.
                    words = UserDataStore.getInstance(context).getKeyTagsForCategory(categoryId, dbName);
                    words = LanguageDatabase.getInstance(context).getWordsByKeyIds(words);
                    // With words left the activity rebuilds its pages; with none left the empty
                    // category is removed, the staples list is flagged to refresh, and the
                    // activity closes.
                    if (words.size() > 0) {
                        ((StapleWordActivity) context).refreshPages();
                        System.out.println("size of arraylist after removing elements:- " + words.size());
                    } else {
                        UserDataStore.getInstance(context).deleteUserCategoryOnly(categoryId);
                        StaplesPhoneFragment.needsRefresh = true;
                        ((StapleWordActivity) context).finish();
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // resets actionMode.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next long click start a new mode.
            wordAdapter.removeSelection();
            actionMode = null;
        }
    }
}
