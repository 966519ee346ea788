/*
 * Shows two action-bar tabs, "Available Packs" and "Installed Packs", kept in step with a
 * ViewPager whose PackagePagerAdapter gets localized labels from UserDataStore. While alive, the
 * activity is the static PackageUpdateListener, so other code can call refreshPackages to reload
 * the labels and rebuild the pages. Purchase results are offered to
 * PackagePagerAdapter.handleActivityResult before the default handling.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.seltavik.ld.lang.adapter.PackagePagerAdapter;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.listener.PackageUpdateListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see <p>This activity is used to display the different language package to select for the App.</p>
 */

public class MorePackagesActivity extends ActionBarHomeActivity implements ActionBar.TabListener, PackageUpdateListener {

    /**
     * Static so that other code can reach the live instance; it is set in onCreate and cleared in
     * onDestroy only while it still points at this instance.
     */
    public static PackageUpdateListener listener;
    SharedPreferences preferences;
    private ViewPager viewPager;
    private ActionBar actionBar;
    private HashMap<String, String> labels;
    private ArrayList<String> labelKeys;
    /**
     * The tab order must match the adapter's page order, because tabs and pages are linked only by
     * position.
     */
    private String[] tabTitles = new String[]{"Available Packs",
            "Installed Packs"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.checkAppState();
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            setContentView(R.layout.activity_more_packages);
            preferences = getApplicationContext().getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            listener = this;
            viewPager = (ViewPager) findViewById(R.id.pager);
            actionBar = getSupportActionBar();
            labels = new HashMap<>();
            labelKeys = new ArrayList<>();
            labelKeys.add("msgAllLanguagePackInstalled");
            labelKeys.add("msgStopMultipleDownloading");
            labelKeys.add("msgInternetErrorAlert");
            labelKeys.add("lblBuyBtn");
            // Fetches the four localized strings the pages need. refreshPackages repeats the same
            // key list, so the two lists must change together.
            labels = UserDataStore.getInstance(MorePackagesActivity.this).getStringValues(labelKeys);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            for (String tab : tabTitles) {
                actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
            }
            viewPager.setAdapter(new PackagePagerAdapter(this, labels));
            // A page swipe selects the matching tab, and onTabSelected moves the pager when a tab
            // is tapped, which keeps the two in step.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    protected void onStart() {
        try {
            AnalyticsHelper.getInstance(this).initialize(MorePackagesActivity.this);
            AnalyticsHelper.getInstance(this).logEvent("More Packages List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AnalyticsHelper.getInstance(this).trackScreen("More Packages List Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(MorePackagesActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                  FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                  FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                  FragmentTransaction ft) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pack's purchase flow reports here.
        if (!PackagePagerAdapter.handleActivityResult(requestCode, resultCode, data)) {
            // Only results that the adapter does not claim go on to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // if it still holds this one.
        if (listener == this) {
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    public Void refreshPackages() {
        labels = new HashMap<>();
        labelKeys = new ArrayList<>();
        labelKeys.add("msgAllLanguagePackInstalled");
        labelKeys.add("msgStopMultipleDownloading");
        labelKeys.add("msgInternetErrorAlert");
        labelKeys.add("lblBuyBtn");
        labels = UserDataStore.getInstance(MorePackagesActivity.this).getStringValues(labelKeys);
        // A new adapter rebuilds both pages from current data; the method returns null because its
        // Void return type carries no value.
        viewPager.setAdapter(new PackagePagerAdapter(this, labels));
        return null;
    }

    @Override
    public Void onStatusChanged(boolean status) {
        // Status changes are accepted and ignored here.
        return null;
    }
}
