/*
 * Shows two action-bar tabs, Words and Languages, over a ViewPager whose pages come from
 * StaplesPagerAdapter, built from the category id, name and isExistingCategory flag in the
 * starting intent. Tab taps move the pager and page swipes select the matching tab, keeping the
 * two in step. The static needsRefresh and finishRequested flags can be set from anywhere in the
 * package, and onResume acts on each one once: it either rebuilds the pager from page 0 or closes
 * the activity.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.adapter.StaplesPagerAdapter;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;

import java.util.HashMap;

public class StapleWordActivity extends ActionBarPopupActivity implements ActionBar.TabListener {
    /**
     * Static, so another screen can set it without a reference to this activity. It is read and
     * reset in onResume.
     */
    protected static boolean needsRefresh = false;
    /**
     * Also static and read in onResume; when set, the activity finishes the next time it resumes.
     */
    protected static boolean finishRequested = false;

    private ViewPager pager;
    private ActionBar actionBar;
    private String[] tabTitles;
    private int categoryId, existingCategory;
    private String categoryName;
    private SharedPreferences prefs;
    private HashMap<String, String> labels;

    public StapleWordActivity() { super(false); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        if (AppConfig.licenseStatus != 0) {
            setContentView(R.layout.activity_more_packages);

            labels = getLabels();

            tabTitles = new String[]{"Words", "Languages"};

            pager = (ViewPager) findViewById(R.id.pager);

            this.prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

            // firstStaple defaults to true, so the message shows on the first visit only. commit
            // writes false right away.
            if (prefs.getBoolean("firstStaple", true)) {
                AppConfig.showAlert(labels.get("msgFirstStaple"), this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstStaple", false);
                editor.commit();
            }

            // Both int extras default to 0 when absent, and categoryName can be null, which then
            // becomes the bar title.
            categoryId = getIntent().getIntExtra("categoryId", 0);
            existingCategory = getIntent().getIntExtra("isExistingCategory", 0);
            categoryName = getIntent().getStringExtra("categoryName");

            actionBar = getSupportActionBar();
            actionBar.setTitle(categoryName);
            actionBar.setHomeButtonEnabled(false);
            // Tab navigation mode must be set before tabs are added, since the tabs only show in
            // this mode.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            for (String tabTitle : tabTitles) {
                actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
            }

            pager.setAdapter(new StaplesPagerAdapter(this, categoryId, categoryName, existingCategory));

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the selected tab in step when the user swipes between pages.
                    actionBar.setSelectedNavigationItem(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            AppConfig.showLicenseError(this);
            finish();
        }
    }

    /**
     * Public so the activity can be asked to rebuild its pages from the same category data without
     * restarting.
     */
    public void refreshPages() {
        pager.setAdapter(new StaplesPagerAdapter(this, categoryId, categoryName, existingCategory));
    }

    @Override
    protected void onStart() {
        try{
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Staple Word Phone Page");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try{
            AnalyticsHelper.getInstance(this).trackScreen("Staple Word Phone Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Each flag is reset before it is acted on, so a request is handled once. The pager moves
        // to page 0 and then gets a fresh adapter.
        if (needsRefresh) {
            needsRefresh = false;
            pager.setCurrentItem(0);
            pager.setAdapter(new StaplesPagerAdapter(this, categoryId, categoryName, existingCategory));
        }
        // Checked after the refresh, so a refresh and a finish requested together both run before
        // the activity closes.
        if (finishRequested) {
            finishRequested = false;
            finish();
        }
        super.onResume();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab position is used directly as the page index.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
