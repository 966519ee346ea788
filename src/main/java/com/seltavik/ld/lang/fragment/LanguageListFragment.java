/*
 * Builds one of two lists from its arguments: with isParent it lists the active languages of the
 * content database, and otherwise it lists every category relabelled with its name in the language
 * argument. Both lists mark the tapped row and call the host activity, which must implement
 * OnItemSelectedListener. The category branch shows the localized names but reports the names from
 * the unchanged category list.
 */
package com.seltavik.ld.lang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.adapter.CategoryAdapter;
import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.listener.OnItemSelectedListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A language list of the home screens, with arguments isParent, selLangId, language and selLangCode
 * (HomeTabActivity, HomePagerAdapter, SecondActivity). isParent true lists the active languages and
 * reports a tap to the host's OnItemSelectedListener.onLanguageSelected; isParent false lists the
 * categories named in that language and reports a tap to onCategorySelected, with the category's
 * base-language name that the word lists look up.
 */
public class LanguageListFragment extends Fragment {

    public LanguageListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // The cast happens when the view is created, so a host without the listener fails before
        // any tap.
        final OnItemSelectedListener host = (OnItemSelectedListener) getActivity();
        // The fragment must be created with arguments; without them getArguments returns null and
        // this call throws.
        if (getArguments().getBoolean("isParent")) {
            // The database name is fixed here, while StaplesPhoneFragment reads it from the dbName
            // preference.
            final ArrayList<LanguageItem> languages = LanguageDatabase.loadActiveLanguages(getActivity(),
                    "pkg_iLP_ldprodlangpkg", AppConfig.baseLanguageName);
            final LanguageListAdapter2 adapter = new LanguageListAdapter2(languages, getActivity(), false);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setClickedPosition(position);
                    LanguageItem language = languages.get(position);
                    // Reports the id, name and code of the tapped language; the list position and
                    // the adapter order match because both use languages.
                    host.onLanguageSelected(language.getId(), language.getName(), language.getCode());
                }
            });
        } else {
            // The language's name is its column in the category table.
            HashMap<Integer, String> names = new HashMap<Integer, String>();
            // Maps each category id to its name in the requested language; a category missing
            // there gets a null name below.
            for (ContentCategory category : LanguageDatabase.getInstance(getActivity())
                    .getCategoriesLocalized(getArguments().getString("language"))) {
                names.put(category.getId(), category.getName());
            }
            final ArrayList<CategoryItem> categories = LanguageDatabase.getInstance(getActivity()).getCategoryItems(getActivity());
            ArrayList<CategoryItem> shown = new ArrayList<CategoryItem>();
            for (CategoryItem category : categories) {
                // Each row copies the id, image, word count and free count of the base list, with
                // only the name replaced.
                CategoryItem item = new CategoryItem(category.getId(), names.get(category.getId()), category.getImagePath());
                item.setWordCount(category.getWordCount());
                item.setFreeCount(category.getFreeCount());
                shown.add(item);
            }
            final CategoryAdapter adapter = new CategoryAdapter(shown, getActivity(), false, false);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSelectedPosition(position);
                    // Indexes categories, not shown: the row displays the localized name, but the
                    // listener gets the base list's name. The positions match because shown was
                    // built in the same order.
                    host.onCategorySelected(categories.get(position).getId(), categories.get(position).getName());
                }
            });
        }
        return list;
    }
}
