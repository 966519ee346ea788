/*
 * Shows the home screen's category list once the license check passes, and on a first visit, or
 * while no language is marked as selected, it also opens a dialog for picking the native language.
 * Picking a language writes its name, id and translation to the shared preferences file, makes it
 * the default in LanguageDatabase, switches the app language through LanguageSwitcher and starts
 * LanguageSetupHelper. onCreate also uses the preferences and the network state to decide whether
 * loadAudioPackages runs, then fills the category list, where a tap opens WordsActivity or the
 * upgrade screen. itemClickLocked is set by a tap and cleared in onResume, and onResume rebuilds
 * the list when categorySelection is 1.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.adapter.CategoryAdapter;
import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.LanguageSetupHelper;
import com.google.firebase.auth.FirebaseAuth;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SingleTabActivity extends HomeActivity {
    /**
     * Static, so other classes can read it without an instance. It is true between onStart and
     * onStop of any instance.
     */
    public static boolean isVisible = false;
    protected SharedPreferences preferences;
    /**
     * Filled only when the native-language dialog is built, and stays null otherwise. The dialog's
     * click handler indexes into it by list position, so it must match the adapter's order.
     */
    public ArrayList<LanguageItem> nativeLanguages = null;
    public ArrayList<LanguageItem> targetLanguages = null;
    public int nativeIndex = 0;
    public int targetIndex = 0;
    private ListView categoryList;
    private ArrayList<CategoryItem> categoryItems;
    private CategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private HashMap<String, String> labels;
    /**
     * Set by the first tap in the category list and cleared only in onResume, so further taps do
     * nothing until the activity comes back to the front.
     */
    private boolean itemClickLocked = false;
    private LayoutInflater inflater;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Epoch milliseconds read from sp_date_last_lauch_audio_version; it stays 0 unless that branch
     * of the audio check runs.
     */
    private long lastLaunchDate;
    
    public SingleTabActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.verifyLicense();
        // verifyLicense runs first so licenseStatus is current. A status of 0 skips all setup and
        // closes the activity with a license error.
        if (AppConfig.licenseStatus != 0) {
            setContentView(R.layout.activity_single_tab);
            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            // The same preferences file name is used by every activity in this package, so flags
            // written here are read by the others.
            preferences = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            loadBannerAd(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);

            drawerEnabled = true;
            super.setupNavigation();
            fab = (FloatingActionButton) findViewById(R.id.fab);
            labels = getLabels();

            // Captured once so the 30-day comparison and the date stored afterwards use the same
            // instant.
            long currentTime = System.currentTimeMillis();

            // Both defaults lead here on a first run: the home-page alert flag defaults to true,
            // and it is cleared just after this block. On later runs the dialog appears only while
            // to_check_language_selected is still false.
            if (preferences.getBoolean("switch_lingo_alert_at_homePage", true) || !preferences.getBoolean("to_check_language_selected", false)) {
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.alert_choose_native_language, null, false);

                try {
                    TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title1);
                    tv_title.setText("Select Your Native Language");
                    // The list is loaded for AppConfig.baseLanguageName and sorted by name before
                    // filtering, so the dialog shows it in that order.
                    nativeLanguages = LanguageDatabase.loadActiveLanguages(this, "pkg_iLP_ldprodlangpkg", AppConfig.baseLanguageName);
                    Collections.sort(nativeLanguages, new HomePhoneActivity.LanguageNameComparator());
                    // Drops English and the language whose id equals the stored
                    // target_language_id. The i-- steps back so the element that slides into the
                    // freed slot is checked too; for [English, X], X moves to index 0 and is still
                    // tested.
                    for (int i = 0; i < nativeLanguages.size(); i++) {
                        if (nativeLanguages.get(i).getName().equalsIgnoreCase("english") || nativeLanguages.get(i).getId() == preferences.getInt("target_language_id", 0)) {
                            nativeLanguages.remove(i);
                            i--;
                        }
                    }
                    final ListView baseListView = (ListView) dialogView.findViewById(R.id.Base_list1);
                    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                    final LanguageListAdapter2 baseLanguagesAdapter = new LanguageListAdapter2(nativeLanguages, this, false);
                    baseListView.setAdapter(baseLanguagesAdapter);
                    // setCancelable(false) stops the back key and outside taps from dismissing the
                    // dialog, so leaving it takes a list choice.
                    AlertDialog changeLingoAlert = new AlertDialog.Builder(this).setView(dialogView).show();
                    changeLingoAlert.setCancelable(false);
                    baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // With no network nothing is saved and only the toast shows. The
                            // return after a successful choice keeps that toast from appearing as
                            // well.
                            if (AppConfig.isNetworkAvailable(SingleTabActivity.this)) {
                                nativeLanguages.get(position).setSelected(true);
                                prefsEditor = preferences.edit();
                                prefsEditor.putString("base_language_name", nativeLanguages.get(position).getName());
                                prefsEditor.putInt("base_language_id", nativeLanguages.get(position).getId());
                                prefsEditor.putBoolean("calling for base language", true);
                                prefsEditor.putString("base_language_translation_name", nativeLanguages.get(position).getTranslation());
                                prefsEditor.putInt("default_language_id", nativeLanguages.get(position).getId());
                                // commit writes synchronously, so the getInt("base_language_id")
                                // reads that follow already see the id just chosen.
                                prefsEditor.commit();
                                LanguageDatabase.getInstance(SingleTabActivity.this).setDefaultLanguage(preferences.getInt("base_language_id", 0), SingleTabActivity.this);
                                LanguageDatabase.getInstance(SingleTabActivity.this).loadBaseLanguage(SingleTabActivity.this, "");
                                LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("base_language_id", 0));
                                // The language change is bracketed by begin and end on the same
                                // activity, and the name is looked up from the saved id rather
                                // than taken from the list item.
                                LanguageSwitcher languageSwitcher = new LanguageSwitcher(SingleTabActivity.this);
                                languageSwitcher.begin(SingleTabActivity.this);
                                languageSwitcher.setLanguage(LanguageDatabase.getInstance(SingleTabActivity.this).getLanguageName(preferences.getInt("base_language_id", 0)));
                                languageSwitcher.end(SingleTabActivity.this);
                                LanguageSetupHelper setupHelper = new LanguageSetupHelper(SingleTabActivity.this);
                                // Started last, after the preferences, the default language and
                                // the app language are all in place.
                                setupHelper.startSetup();
                                return;
                            }
                            Toast.makeText(SingleTabActivity.this, getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
                        }

                    });
                } catch (Exception ex) {
                    // A failure while building the dialog is only printed. The rest of onCreate
                    // still runs, but without the dialog.
                    ex.printStackTrace();
                }
            }
            // The alert flag is cleared whether or not the dialog was shown, so only an unselected
            // language brings the dialog back on later launches.
            preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            prefsEditor = preferences.edit();
            prefsEditor.putBoolean("switch_lingo_alert_at_homePage", false);
            prefsEditor.commit();

            // Audio packages are handled only with a network. The branches are tried in order and
            // at most one of them runs.
            if (AppConfig.isNetworkAvailable(this)) {
                // A non-empty list from SplashActivity triggers a load right away, without reading
                // or updating the stored date.
                if (SplashActivity.recentLanguageNames != null && SplashActivity.recentLanguageNames.size() > 0) {
                    loadAudioPackages();
                } else if (preferences.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
                    lastLaunchDate = preferences.getLong("sp_date_last_lauch_audio_version", 0);
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String launchDateFormated = format.format(lastLaunchDate);
                    System.out.println("Launch Date :- " + lastLaunchDate + " : " + launchDateFormated);
                    // refresh the audio packages once 30 days have passed
                    if (currentTime >= (lastLaunchDate + 2592000000L)) {
                        loadAudioPackages();
                        // For example, with a stored date T, any launch at T + 2,592,000,000 ms or
                        // later reloads the packages. The new date becomes currentTime, and T is
                        // kept under audio_update_last_days_launch.
                        prefsEditor.putLong("sp_date_last_lauch_audio_version", currentTime);
                        prefsEditor.putLong("audio_update_last_days_launch", lastLaunchDate);
                        prefsEditor.apply();
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null && !preferences.getBoolean("first_time_installed", false)) {
                    loadAudioPackages();
                    prefsEditor.putBoolean("first_time_installed", true);
                    prefsEditor.apply();
                } else if (preferences.getBoolean("toChangeAudioPackage", false)) {
                    // Loads nothing, but clears the request and records now as the last date,
                    // which restarts the 30-day wait.
                    prefsEditor.putBoolean("toChangeAudioPackage", false).apply();
                    prefsEditor.putLong("sp_date_last_lauch_audio_version", currentTime);
                    prefsEditor.apply();
                }
            }

            // The toolbar title is set only after a language has been selected.
            if (preferences.getBoolean("to_check_language_selected", false)) {
                if (preferences.getBoolean("to_check_ttf_for_base", false)) {
                    Typeface ttf = Typeface.DEFAULT;
                    // Base language id 45 selects the Punjabi font asset and 37 the Oriya one; any
                    // other id keeps Typeface.DEFAULT.
                    if (AppConfig.baseLanguageId == 45) {
                        ttf = Typeface.createFromAsset(getAssets(),
                                getString(R.string.TTF_Punjabi));
                    } else if (AppConfig.baseLanguageId == 37) {
                        ttf = Typeface.createFromAsset(getAssets(),
                                getString(R.string.TTF_Oriya));
                    }
                    SpannableStringBuilder title = new SpannableStringBuilder(labels.get("lblCategories"));
                    // The span covers the whole title. setTitle runs after setupToolbar, so the
                    // styled title replaces the plain one.
                    title.setSpan(new CustomTypefaceSpan("", ttf), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    setupToolbar(labels.get("lblCategories"), true, toolbar);
                    getSupportActionBar().setTitle(title);
                } else {
                    setupToolbar(labels.get("lblCategories"), true, toolbar);
                }
            }
            categoryList = (ListView) findViewById(R.id.lv_categories);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            // When baseLanguageName is null, categoryItems and categoryAdapter stay null and the
            // list is given no adapter. onResume rebuilds them only when categorySelection is 1.
            if (AppConfig.baseLanguageName != null) {
                categoryItems = LanguageDatabase.getInstance(this).getCategoryItems(this);
                categoryAdapter = new CategoryAdapter(categoryItems, this, false, false);
            }
            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    if (!itemClickLocked) {
                        itemClickLocked = true;

                        categoryAdapter.setSelectedPosition(pos);
                        // Re-read from preferences on every tap, defaulting to false, so a
                        // purchase made elsewhere takes effect without recreating the activity.
                        boolean isPremium = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false);
                        // Only pro-locked categories are gated, and only for non-premium users.
                        // The static showUpgradeDialog flag is set before NewUpgradeDialog starts.
                        if (!isPremium && categoryItems.get(pos).isProLocked()) {
                            ActionBarHomeActivity.showUpgradeDialog = true;
                            Intent intent = new Intent(SingleTabActivity.this, NewUpgradeDialog.class);
                            startActivity(intent);
                        } else {
                            // The progress bar stays visible until onResume hides it when the user
                            // returns.
                            progressBar.setVisibility(View.VISIBLE);
                            // WordsActivity receives the category id and name plus the id, code
                            // and name of the language LanguageDatabase reports as active.
                            LanguageItem activeLang = LanguageDatabase.getInstance(SingleTabActivity.this).getActiveLanguage();
                            Intent intent = new Intent(SingleTabActivity.this, WordsActivity.class);
                            intent.putExtra("categoryId", categoryItems.get(pos).getId());
                            intent.putExtra("categoryName", categoryItems.get(pos).getName());
                            intent.putExtra("selLangId", activeLang.getId());
                            intent.putExtra("selLangCode", activeLang.getCode());
                            intent.putExtra("language", activeLang.getName());
                            startActivity(intent);
                        }
                    }
                }

            });

            categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A fling (SCROLL_STATE_FLING) leaves the button as it is.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // The button shows while a finger drags the list and hides once the list
                        // comes to rest.
                        setFabVisible(false);
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        setFabVisible(true);
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SingleTabActivity.this, GameActivity.class);
                    // SINGLE_TOP reuses a GameActivity already at the top of the stack instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            openNotifiedWord();
        } else {
            AppConfig.showLicenseError(this);
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are printed and ignored, so they never block the lifecycle. isVisible
        // is set whether or not they fail.
        try {
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Home Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AnalyticsHelper.getInstance(this).trackScreen("Home Page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isVisible = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the lock and hiding the progress bar here lets the list take a new tap after
        // returning from WordsActivity or the upgrade screen.
        itemClickLocked = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // A value of 1 requests a reload of the categories. It is reset to 0 right after, so the
        // rebuild happens once per request.
        if (preferences.getInt("categorySelection", 0) == 1) {
            categoryItems = LanguageDatabase.getInstance(this).getCategoryItems(this);
            categoryAdapter = new CategoryAdapter(categoryItems, this, false, false);
            categoryList.setAdapter(categoryAdapter);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("categorySelection", 0);
            editor.apply();
        }
    }

    /**
     * The argument is a boxed Boolean, so passing null throws on unboxing.
     */
    public void setFabVisible(Boolean show) {
        if (show) {
            fab.show();
        } else {
            fab.hide();
        }
    }
}
