package com.seltavik.ld.lang.fragment;

import android.support.v4.app.Fragment;

/**
 * A language list of the home screens, with arguments isParent, selLangId, language and selLangCode
 * (HomeTabActivity, HomePagerAdapter).
 */
public class LanguageListFragment extends Fragment {

    public LanguageListFragment() {
    }

    // TODO(issue 4): isParent true lists the active languages and reports a tap to the host's
    // OnItemSelectedListener.onLanguageSelected(id, name, code); isParent false shows the
    // categories in language selLangId (as SecondActivity's source "category").
}
