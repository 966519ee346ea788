package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * The category list of the home screens (HomeTabActivity's left pane, HomePagerAdapter's first
 * page).
 */
public class CategoryListFragment extends Fragment {

    public CategoryListFragment() {
    }

    // TODO(issue 4): list LanguageDatabase.getCategoryItems (CategoryAdapter) and report a tap to
    // the host activity's OnItemSelectedListener.onCategorySelected(catId, name).
}
