/*
 * Supplies the two pages of a ViewPager. Page 0 is a new CategoryListFragment, and every other
 * position is a LanguageListFragment with the isParent argument set to true. FragmentPagerAdapter
 * calls getItem only when it holds no fragment yet for a position.
 */
package com.seltavik.ld.lang.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.fragment.CategoryListFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;

/**
 * HomePhoneActivity's pages: the categories and the languages. Their choices go back to the
 * activity's onCategorySelected and onLanguageSelected.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(HomePhoneActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the language page, so this mapping depends on getCount
        // staying at 2.
        if (position == 0) {
            return new CategoryListFragment();
        }
        Fragment languages = new LanguageListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isParent", true);
        languages.setArguments(args);
        return languages;
    }
}
