/*
 * Shows a two-column grid of the active languages for the stored base language, from which a
 * target language is chosen. English is removed, and the current target language plus any language
 * GlobalPackageUnlocker reports as unlocked are flagged as selected. LanguageComparator then puts
 * flagged languages first, each group ordered by name, and LanguageGridAdapter receives that list
 * along with the fromPage extra. Pressing back also clears
 * ActionBarHomeActivity.showUpgradeDialog.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.RelativeLayout;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.adapter.LanguageGridAdapter;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TargetLanguageSelectionDialogs extends Activity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<LanguageItem> languages;

    private String fromPage;
    private GlobalPackageUnlocker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        if (AppConfig.licenseStatus != 0) {
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // The checker is built from HomeActivity.instance, a static set outside this class.
            checker = new GlobalPackageUnlocker(HomeActivity.instance);
            // begin runs before any isUnlocked query in the marking loop below.
            checker.begin(HomeActivity.instance);

            fromPage = getIntent().getStringExtra("fromPage");

            // A missing extra becomes an empty string, so the adapter is never given null.
            if (fromPage == null) {
                fromPage = "";
            }

            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.choose_native_language);
            RelativeLayout pickerLayout = (RelativeLayout) findViewById(R.id.rl_choose_base_language);
            pickerLayout.setBackgroundColor(getResources().getColor(R.color.white));

            RecyclerView langView = (RecyclerView) findViewById(R.id.Base_list1);
            languages = LanguageDatabase.loadActiveLanguages(this, "pkg_iLP_ldprodlangpkg", prefs.getString("base_language_name", null));
            for (int j = 0; j < languages.size(); j++) {
                if (languages.get(j).getName().equalsIgnoreCase("english")) {
                    languages.remove(j);
                }
            }

            // mark the current target language and unlocked languages as selected
            for (int i = 0; i < languages.size(); i++) {
                // The stored target id defaults to 0 when none has been saved.
                if (languages.get(i).getId() == prefs.getInt("target_language_id", 0)) {
                    languages.get(i).setSelected(true);
                }
                // Checked separately from the target id, so a language can be flagged by either
                // test.
                if (checker.isUnlocked(languages.get(i).getName())) {
                    languages.get(i).setSelected(true);
                }
            }

            // The sort runs after the flags are set because the comparator orders by them.
            Collections.sort(languages, new LanguageComparator());
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            langView.setLayoutManager(mLayoutManager);
            langView.setAdapter(new LanguageGridAdapter(languages, this, fromPage));
        } else {
            AppConfig.showLicenseError(this);
            finish();
        }
    }

    @Override
    protected void onStart() {
        try {
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Base Language Selection Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AnalyticsHelper.getInstance(this).trackScreen("Base Language Selection Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a pending upgrade-dialog flag is cleared so it does not
        // carry over to the next screen.
        if (ActionBarHomeActivity.showUpgradeDialog)
            ActionBarHomeActivity.showUpgradeDialog = false;
    }

    /**
     * Raw Comparator that casts both arguments, so anything other than a LanguageItem throws
     * ClassCastException.
     */
    public static class LanguageComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return compareLanguages((LanguageItem) first,
                    (LanguageItem) second);
        }

        /**
         * For example, with first selected and second not, "false".compareTo("true") is negative,
         * so the selected language sorts first.
         */
        public int compareLanguages(LanguageItem first,
                                    LanguageItem second) {
            // Selection flags are compared as strings and in descending order, so selected
            // languages come first. Ties are broken by name, ascending and case-sensitive.
            int i = String.valueOf(second.isSelected()).compareTo(
                    String.valueOf(first.isSelected()));
            if (i == 0) {
                // Equal flags fall back to String.compareTo, where uppercase letters come before
                // lowercase, so "Zulu" sorts before "arabic".
                i = first.getName().compareTo(second.getName());
            }
            return i;
        }

    }

}
