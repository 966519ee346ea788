package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * The staples list (StaplesActivity).
 */
public class StaplesPhoneFragment extends Fragment {

    /**
     * Set when a staple was deleted elsewhere (StaplesPagerAdapter), so the list reloads once.
     */
    public static boolean needsRefresh = false;

    public StaplesPhoneFragment() {
    }

    // TODO(issue 9): list the staples (LanguageDatabase.getUserCategories and
    // UserDataStore.getUserCategoriesByDb), open StapleWordActivity for a tapped one (categoryId,
    // categoryName, isExistingCategory), and reload the list in onResume while needsRefresh.
}
