/*
 * A dialog-styled activity that shows a list of languages. After the license check it loads every
 * language on an AsyncTask while a progress bar shows. When loading ends, the languages matching
 * AppConfig's base and target ids go into two header texts and the rest into a list. The list, the
 * fromPage extra and the labels are handed to an adapter.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.LanguageListAdapter3;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseLanguageSelectionDialog extends BaseActivity {
    private SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    private TextView baseLabel;
    private TextView targetLabel;
    private TextView selectedBaseText;
    private TextView selectedTargetText;

    private ProgressBar progressBar;

    private ListView baseList;
    private ListView targetList;

    /**
     * A plain instance created with new, used only to call its text-setting helpers on this
     * dialog's views.
     */
    private ActionBarHomeActivity homeActivity;
    private HashMap<String, String> labels;

    private LanguageItem selectedBase;
    private LanguageItem selectedTarget;
    private ArrayList<LanguageItem> languages;
    private ArrayList<LanguageItem> targetLanguages;
    private ArrayList<LanguageItem> baseLanguages;

    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        if (AppConfig.licenseStatus == 0) {
            AppConfig.showLicenseError(BaseLanguageSelectionDialog.this);
            finish();
        } else {
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Defaults to an empty string, so the adapter is never given a null page name.
            fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null)
                fromPage = "";

            // requestWindowFeature has to run before setContentView; calling it afterwards throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_base_language_selection);
            labels = ActionBarHomeActivity.getLabels();
            homeActivity = new ActionBarHomeActivity();

            baseLabel = (TextView) findViewById(R.id.tv_1);
            targetLabel = (TextView) findViewById(R.id.tv_2);
            selectedBaseText = (TextView) findViewById(R.id.tv_selected_base);
            selectedTargetText = (TextView) findViewById(R.id.tv_selected_target);
            baseList = (ListView) findViewById(R.id.lv_base);
            targetList = (ListView) findViewById(R.id.lv_target);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            homeActivity.setBaseText(this, baseLabel, labels.get("lblBase"));
            homeActivity.setBaseText(this, targetLabel, labels.get("lblTarget"));

            selectedBaseText.setBackgroundResource(R.color.listcolor1);
            selectedTargetText.setBackgroundResource(R.color.listcolor1);

            new LanguageLoadTask().execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. The views are touched only in the two UI-thread steps, after languages has been
     * filled.
     */
    private class LanguageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            languages = LanguageDatabase.loadAllLanguages(BaseLanguageSelectionDialog.this, "pkg_iLP_ldprodlangpkg", AppConfig.baseLanguageName);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            targetLanguages = new ArrayList<LanguageItem>();
            baseLanguages = new ArrayList<LanguageItem>();

            // Each language takes exactly one branch: a base id match fills the base header, a
            // target id match fills the target header, and every other language goes into both
            // lists. If the base and target ids are equal, only the base branch is taken.
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getId() == AppConfig.baseLanguageId) {
                    homeActivity.setBaseText(BaseLanguageSelectionDialog.this, selectedBaseText, languages.get(i).getDisplayName());
                    selectedBase = languages.get(i);
                } else if (languages.get(i).getId() == AppConfig.targetLanguageId) {
                    homeActivity.setTargetText(BaseLanguageSelectionDialog.this, selectedTargetText, languages.get(i).getDisplayName());
                    selectedTarget = languages.get(i);
                } else {
                    baseLanguages.add(languages.get(i));
                    targetLanguages.add(languages.get(i));
                }
            }

            // The current target and base are appended after the others, so they come last in
            // their lists.
            targetLanguages.add(selectedTarget);
            baseLanguages.add(selectedBase);

            // The adapter gets targetLanguages, meaning the non-selected languages followed by the
            // current target.
            baseList.setAdapter(new LanguageListAdapter3(targetLanguages, BaseLanguageSelectionDialog.this, fromPage, labels));

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught and printed so they cannot stop the dialog from starting.
        try {
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Base Language Selection Page");
        } catch (Exception e) {

            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AnalyticsHelper.getInstance(this).trackScreen("Base Language Selection Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception e) {

            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
