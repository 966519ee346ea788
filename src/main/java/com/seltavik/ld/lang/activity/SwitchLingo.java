/*
 * Lets the user change their base (native) language, with target-language state kept alongside it,
 * and then restarts the app under the new choice. onCreate takes one of two paths. With no base
 * change pending, it labels the screen from stored translations and builds the two language lists
 * from LanguageDatabase. With a change pending, TranslationLoader fetches translations for the
 * chosen base language over HTTP and rebuilds the lists in onPostExecute. Choices are staged in
 * SharedPreferences under SELECT_BASE_LANG_* and the IS_CHANGE_* flags; the submit button promotes
 * them to the base_language_* keys. A rewarded video ad can unlock a locked base language for a
 * timed trial, and a fact banner appears every few visits.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.common.LanguageSwitcher;
import com.seltavik.ld.lang.adapter.BaseLanguageAdapter;
import com.seltavik.ld.lang.adapter.LanguageListAdapter;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.FactUsage;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.listener.LanguageClickListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.HttpFetcher;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;
import com.seltavik.ld.lang.utils.WatchVideoRewardScheduler;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the AdMob rewarded-video listener, so the ad callbacks below run on this
 * activity and share its fields and preferences.
 */
public class SwitchLingo extends Activity implements RewardedVideoAdListener {

	private TextView baseMessageView, targetMessageView, skipButton, baseButton, targetButton, submitButtonText;
	/**
	 * Maps label keys to localized text for the UI. It starts as the stored set and is replaced
	 * wholesale by TranslationLoader's result once a fetch finishes.
	 */
	private HashMap<String, String> translations;
	private SharedPreferences.Editor editor;
	private ActionBarHomeActivity actionBarHome;
	private LanguageItem selectedLanguage;
	/**
	 * These lists back the two picker dialogs. English is excluded from both, and the base list
	 * also drops the current target language so the two can't be the same.
	 */
	private ArrayList<LanguageItem> baseLanguages, targetLanguages;
	private SharedPreferences preferences;
	private LinearLayout submitButton;
	private ImageView changeBaseLangButton , changeTargetLangButton;
	private AlertDialog languageDialog;
	private LayoutInflater inflater;
	private RelativeLayout mainLayout , switchLingoLayout, factLayout;
	/**
	 * loadRewardedAd sends its request through mBackupRewardedVideoAd, while showRewardedAd and
	 * onRewardedVideoAdLoaded check and show mRewardedVideoAd. Both have this activity as their
	 * listener.
	 */
	private RewardedVideoAd mRewardedVideoAd, mBackupRewardedVideoAd;
	/**
	 * showAdWhenLoaded records that a show was asked for before any ad was ready, so the load
	 * callback shows it. rewardGranted is set to true in onRewarded.
	 */
	private boolean showAdWhenLoaded = false, rewardGranted = false;

	private GlobalPackageUnlocker lifestylePkgUnlocker;

	private ProgressDialog progressDialog;
	/**
	 * Each map TranslationLoader loads is appended here, and SaveTranslationsTask stores the whole
	 * list on submit.
	 */
	private ArrayList<HashMap<String, String>> stringValues = null;
	private ImageView factImage;
	private boolean factLoading = false;
	/**
	 * Reset to 0 when a video starts or a waited-for load fails.
	 */
	private int videoRetryCount = 0;
	/**
	 * True only while a fact image has loaded and is on screen; cleared on load failure or click.
	 */
	private boolean factShown = false;
	private ArrayList<CrossApp> facts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When appState is 0 the app is restarted and this activity finishes, so none of the setup
		// below runs.
		AppConfig.checkAppState ();
		if (AppConfig.appState == 0) {
			AppConfig.restartApp (this);
			finish ();
		} else {
			stringValues = new ArrayList<>();
			lifestylePkgUnlocker = new GlobalPackageUnlocker(this);
			lifestylePkgUnlocker.begin(this);

			// The same preferences file is reopened by TranslationLoader's constructor, so both
			// read and write the same keys.
			preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
			editor = preferences.edit();

			setContentView(R.layout.activity_switch_lingo);
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			mainLayout = findViewById(R.id.ll_switch_lingo);
			switchLingoLayout = findViewById(R.id.rl_switch_lingo);
			baseMessageView = (TextView) findViewById (R.id.base_msg);
			targetMessageView = (TextView) findViewById (R.id.target_msg);
			skipButton = (TextView) findViewById (R.id.skip_button);
			skipButton.setPaintFlags(skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			baseButton = (TextView) findViewById (R.id.base_button);
			targetButton = (TextView) findViewById (R.id.target_button);
			submitButton = (LinearLayout) findViewById(R.id.submit_button);
			submitButtonText = (TextView) findViewById(R.id.submit_button_text);
			factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
			factImage = (ImageView) findViewById(R.id.fact_image);
			changeBaseLangButton = (ImageView) findViewById (R.id.change_base_lang);
			changeTargetLangButton = (ImageView) findViewById (R.id.change_target_lang);
			translations = new HashMap<>();
			actionBarHome = new ActionBarHomeActivity();
			selectedLanguage = new LanguageItem();

			// The target button is disabled and the target picker icon is hidden, so the target
			// picker can't be opened from these views on this screen.
			targetButton.setEnabled(false);
			targetButton.setClickable(false);
			targetButton.setBackgroundResource(R.drawable.not_clickable_btn);
			changeTargetLangButton.setVisibility(View.GONE);

			// With no base change pending, stored translations label the screen at once. Otherwise
			// the else branch fetches translations for SELECT_BASE_LANG_ID and fills the labels
			// asynchronously.
			if (preferences.getBoolean("IS_CHANGE_BASE_LANG", false) == false){

				translations = UserDataStore.getInstance(getApplicationContext()).getStringValues(null);

				baseMessageView.setText(translations.get("lblSelectedBaseLanguageMsg"));
				targetMessageView.setText(translations.get("lblSelectTargetLanguageTitle"));
				submitButtonText.setText(translations.get("lblEditWordSubmit"));
				skipButton.setText(translations.get("lblGameSkip"));

				// Loads the active languages for the language package, passing the current base
				// language name.
				baseLanguages = LanguageDatabase.loadActiveLanguages(SwitchLingo.this, "pkg_iLP_ldprodlangpkg", preferences.getString("base_language_name", null));
				targetLanguages = new ArrayList<LanguageItem>();

				// Copies every non-English entry into targetLanguages. In the same pass it stores
				// the display name of the current base id as base_language_translation_name, which
				// the base button reads below.
				for (int i = 0; i < baseLanguages.size(); i++) {
					System.out.println("base language name : " + baseLanguages.get(i).getName());
					if (!baseLanguages.get(i).getName().equalsIgnoreCase("english")){
						targetLanguages.add(new LanguageItem(baseLanguages.get(i).getId(), baseLanguages.get(i).getName(),
								baseLanguages.get(i).getImage(), baseLanguages.get(i).getCode(), baseLanguages.get(i).getTranslation(), baseLanguages.get(i).getDisplayName()));
					}
					if (baseLanguages.get(i).getId() == preferences.getInt("base_language_id", 0)){
						editor.putString("base_language_translation_name", baseLanguages.get(i).getDisplayName()).apply();
					}
				}

				// Passing the list to its own removeAll empties it, so baseLanguages becomes
				// exactly the non-English copy.
				baseLanguages.removeAll(baseLanguages);
				baseLanguages.addAll(targetLanguages);

				// Drops the current target from the base choices, so the user can't pick the same
				// language twice.
				for (int i=0; i<baseLanguages.size(); i++){
					if (baseLanguages.get(i).getId() == preferences.getInt("target_language_id", 0))
						baseLanguages.remove(i);
				}
				Collections.sort(baseLanguages, new HomePhoneActivity.LanguageNameComparator());

				System.out.println(" lang previous base :" +  preferences.getString("base_language_translation_name", null));
				// The base button shows the title-cased display name saved in the loop above.
				baseButton.setText(toTitleCase(preferences.getString("base_language_translation_name", null)));

				// The current target and any language unlocked through the global package are
				// marked unlocked. LanguageComparator then sorts all unlocked entries ahead of
				// locked ones.
				for (int i = 0; i < targetLanguages.size(); i++) {
					if (targetLanguages.get(i).getId() ==preferences.getInt("target_language_id", 0)) {
						targetButton.setText(toTitleCase(targetLanguages.get(i).getDisplayName()));
						targetLanguages.get(i).setUnlocked(true);
					}
					if (lifestylePkgUnlocker.isUnlocked(targetLanguages.get(i).getName()))
						targetLanguages.get(i).setUnlocked(true);
				}
				Collections.sort(targetLanguages, new LanguageComparator());

				// Snapshots the current target as the "previous" one, which the skip button
				// restores. This is skipped while a target change is already in progress, so the
				// snapshot keeps the value from before that change.
				if (!ActionBarHomeActivity.isTargetLanguageChanging){
					editor.putString("previous_selected_target_language", preferences.getString("target_language_name", ""));
					editor.putInt("previous_selected_target_language_id", preferences.getInt("target_language_id", 0));
					editor.apply();
				}

				// Unless remove-ads was bought, each visit bumps the counter until it reaches
				// pendingState, and that visit shows a fact and resets it. With pendingState 3,
				// counters 0, 1 and 2 increment, and the next visit, at 3, shows the fact and
				// stores 0.
				if(!preferences.getBoolean("to_check_remove_ads_inapp", false)) {
					if (preferences.getInt("SP_APP_FACT_COUNTER", 0) < ActionBarWithNavigationActivity.pendingState) {
						System.out.println("Fact interval below");
						editor.putInt("SP_APP_FACT_COUNTER", preferences.getInt("SP_APP_FACT_COUNTER", 0) + 1).apply();
					}else{
						System.out.println("Fact called");
						showFact();
						editor.putInt("SP_APP_FACT_COUNTER", 0).apply();
					}
				}

				System.out.println(" lang previous target : " +  preferences.getString("target_language_name", "") + preferences.getInt("target_language_id", 0));
			}else {
				// A base change is pending (set by the picker or after a reward), so translations
				// for the selected base language are fetched before the labels and lists are
				// built.
				new TranslationLoader(this).loadTranslations();
			}

			mBackupRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			mBackupRewardedVideoAd.setRewardedVideoAdListener(this);

			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			mRewardedVideoAd.setRewardedVideoAdListener(this);

			// Opens a two-column grid dialog of base languages. Picking one stages it as the
			// pending base, and either reloads translations at once or asks for a rewarded video
			// first.
			changeBaseLangButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View pickerView = inflater.inflate (R.layout.choose_native_language, null, false);
					RelativeLayout pickerLayout = pickerView.findViewById(R.id.rl_choose_base_language);
					pickerLayout.setBackgroundColor(getResources().getColor(R.color.white));
					RecyclerView languageGrid = pickerView.findViewById(R.id.Base_list1);

					System.out.println("base language name : "+ AppConfig.baseLanguageName);

					BaseLanguageAdapter baseLanguageAdapter = new BaseLanguageAdapter(baseLanguages, SwitchLingo.this, false, new LanguageClickListener() {
						@Override
						public void onItemClick(View v, int postion) {
							// The selection needs a network connection, because it leads straight
							// into a translation fetch.
							if(AppConfig.isNetworkAvailable(SwitchLingo.this)) {
								baseLanguages.get(postion).setUnlocked(true);

								// The current base is saved under previous_* keys and the pick
								// under SELECT_* keys. base_language_* stays untouched until the
								// submit button commits the change.
								editor = preferences.edit();
								editor.putString("previous_selected_base_language", preferences.getString("base_language_name", ""));
								editor.putInt("previous_selected_base_language_id", preferences.getInt("base_language_id", 0));
								editor.putString("previous_selected_base_language_name_translation", preferences.getString("base_language_translation_name", ""));
								editor.putString("SELECT_BASE_LANG_NAME", baseLanguages.get(postion).getName());
								editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", baseLanguages.get(postion).getTranslation());
								editor.putInt("SELECT_BASE_LANG_ID", baseLanguages.get(postion).getId());
								editor.apply();

								System.out.println(" lang previous base : " + preferences.getString("base_language_name", "") + preferences.getString("target_language_name", ""));
								// The switch is free when any global, remove-ads or base-switch
								// purchase flag is set, or when the pick matches
								// AppConfig.baseLanguageName.
								if (preferences.getBoolean("to_check_inapp_for_global_package", false) || preferences.getBoolean("to_check_remove_ads_inapp", false)
										|| preferences.getBoolean("to_check_inapp_for_base_language_switch", false) || preferences.getBoolean("isBasePurchased", false)
										|| baseLanguages.get(postion).getName().equalsIgnoreCase(AppConfig.baseLanguageName)) {
									// Marks a base change as pending. The translation load then
									// relabels the screen in the picked language.
									editor.putBoolean("IS_CHANGE_BASE_LANG", true).apply();
									languageDialog.dismiss();

									if (AppConfig.isNetworkAvailable(SwitchLingo.this)) {
										System.out.println("in print rewardafteradd");
										new TranslationLoader(SwitchLingo.this).loadTranslations();
									} else {
										Toast.makeText(SwitchLingo.this, getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
									}

								} else {
									// Otherwise the user is offered a rewarded video. onRewarded
									// later does the same pending-flag and reload steps through
									// unlockBaseLanguageAfterReward.
									new AlertDialog.Builder(SwitchLingo.this).setMessage(translations.get("lblSettingMsgUnlockBaseLang"))
											.setPositiveButton(translations.get("lblContinueAlert"), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if(AppConfig.isNetworkAvailable(SwitchLingo.this)) {
														if (progressDialog != null) {
															// The progress dialog stays up until the video
															// starts, the ad closes, loading fails, or the
															// reward arrives.
															progressDialog.setMessage(translations.get("msgVideoLoading"));
															progressDialog.show();
														}
														showRewardedAd();
														languageDialog.dismiss();
														dialog.cancel();

													}else{
														Toast.makeText(SwitchLingo.this, getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
													}

												}
											}).show();
								}
							}else{
								Toast.makeText(SwitchLingo.this, getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
								languageDialog.dismiss();
							}
						}
					});
					languageGrid.setLayoutManager(new GridLayoutManager(SwitchLingo.this, 2));

					languageGrid.setAdapter(baseLanguageAdapter);
					languageDialog = new AlertDialog.Builder(SwitchLingo.this).setView(pickerView).show();
					languageDialog.setCancelable(true);
					// On screens whose stored width is 600 or more, the dialog wraps its content;
					// narrower screens get a full-width dialog.
					if (preferences.getInt("screenWidth", 0) >= 600) {
						languageDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
					} else {
						languageDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
					}
					// Clears the home-page prompt flag. commit writes it synchronously.
					editor.putBoolean("switch_lingo_alert_at_homePage", false);
					editor.commit();
				}
			});

			changeTargetLangButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View pickerView = inflater.inflate (R.layout.choose_native_language, null, false);
					RelativeLayout pickerLayout = pickerView.findViewById(R.id.rl_choose_base_language);
					pickerLayout.setBackgroundColor(getResources().getColor(R.color.white));
					RecyclerView languageGrid = pickerView.findViewById(R.id.Base_list1);
					languageGrid.setLayoutManager(new GridLayoutManager(SwitchLingo.this, 2));
					// The adapter gets the target list, the translations, the pending base id and
					// the pending-base flag, so it can judge items against the staged base
					// language.
					languageGrid.setAdapter(new LanguageListAdapter(targetLanguages, SwitchLingo.this,  null, translations, preferences.getInt("SELECT_BASE_LANG_ID", 0), preferences.getBoolean("IS_CHANGE_BASE_LANG", false)));
					languageDialog = new AlertDialog.Builder(SwitchLingo.this).setView(pickerView).show();
					languageDialog.setCancelable(true);
					if (preferences.getInt("screenWidth", 0) >= 600) {
						languageDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
					} else {
						languageDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
					}
				}
			});

			// Draws attention to the submit button whenever a base or target change is waiting to
			// be applied.
			if (preferences.getBoolean("IS_CHANGE_BASE_LANG", false)||preferences.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.submit_btn_zoomin);
				submitButton.setAnimation(animation);

			}

			// Handles three cases: base and target both changed, base only, or target only. With
			// nothing pending it just closes.
			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					submitButton.clearAnimation();
					if (preferences.getBoolean("IS_CHANGE_BASE_LANG", false)&&preferences.getBoolean("IS_CHANGE_TARGET_LANG", false))
					{
						// A pending base equal to the current target is refused with the "select a
						// different language" message.
						if (preferences.getInt("target_language_id", 0) != preferences.getInt("SELECT_BASE_LANG_ID", 0)) {
							// Persists the loaded translation maps off the UI thread before the
							// app restarts.
							new SaveTranslationsTask().execute();
							editor = preferences.edit();
							editor.putBoolean("to_check_first_base_language_translation", true);
							editor.putBoolean("changeDefaultLanguageCalled", false);
							editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							// Promotes the SELECT_* values to base_language_*. commit writes them
							// synchronously before the database calls below read base_language_id.
							editor.putString("base_language_name", preferences.getString("SELECT_BASE_LANG_NAME", null));
							editor.putInt("base_language_id", preferences.getInt("SELECT_BASE_LANG_ID", 0));
							editor.putBoolean("calling for base language", true);
							editor.putString("base_language_translation_name", preferences.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
							editor.commit();
							AnalyticsHelper.getInstance(SwitchLingo.this).logContentSelect("Current_Base_Language", preferences.getString("SELECT_BASE_LANG_NAME", null));

							LanguageDatabase.getInstance(SwitchLingo.this).setDefaultLanguage(preferences.getInt("base_language_id", 0), SwitchLingo.this);
							LanguageDatabase.getInstance(SwitchLingo.this).loadBaseLanguage(SwitchLingo.this, "");
							LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("base_language_id", 0));


							// finish only schedules the close; the rest of this handler still
							// runs.
							finish();

							// Clears the staged selection so a later visit starts with nothing
							// pending.
							editor = preferences.edit();
							editor.putInt("SELECT_BASE_LANG_ID", 0);
							editor.putString("SELECT_BASE_LANG_NAME", null);
							editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
							editor.apply();
							ActionBarHomeActivity.isTargetLanguageChanging = false;

							// Starts the package download for the current target through the
							// HomeActivity instance, as a non-audio package.
							Intent packageIntent = new Intent(HomeActivity.instance, DownloadPackageService.class);
							packageIntent.putExtra("productId", preferences.getString("target_language_name", ""));
							packageIntent.putExtra("isPackageOrAudio", false);
							HomeActivity.instance.startService(packageIntent);

							// NEW_TASK with CLEAR_TOP restarts from the splash screen, so the new
							// language settings take effect.
							Intent i = new Intent().setClass(SwitchLingo.this, SplashActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if (progressDialog != null) {
								progressDialog.setMessage(translations.get("msgDownloadingStarts") + "..");
								progressDialog.show();
							}
							startActivity(i);
							// Runs after the base_language_name commit, so categories are read for
							// the new base language.
							savePackagesForBaseLanguage();
						}else{
							actionBarHome.showMessage(SwitchLingo.this, translations.get("lblSelectDiffLangMsg"));
						}
					}else if (preferences.getBoolean("IS_CHANGE_BASE_LANG", false)){
						if (preferences.getInt("target_language_id", 0) != preferences.getInt("SELECT_BASE_LANG_ID", 0)) {
							new SaveTranslationsTask().execute();
							editor = preferences.edit();
							editor.putBoolean("to_check_first_base_language_translation", true);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.putBoolean("changeDefaultLanguageCalled", false);
							editor.putString("base_language_name", preferences.getString("SELECT_BASE_LANG_NAME", null));
							editor.putInt("base_language_id", preferences.getInt("SELECT_BASE_LANG_ID", 0));
							editor.putBoolean("calling for base language", true);
							editor.putString("base_language_translation_name", preferences.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
							editor.commit();
							AnalyticsHelper.getInstance(SwitchLingo.this).logContentSelect("Current_Base_Language", preferences.getString("SELECT_BASE_LANG_NAME", null));

							LanguageDatabase.getInstance(SwitchLingo.this).setDefaultLanguage(preferences.getInt("base_language_id", 0), SwitchLingo.this);
							LanguageDatabase.getInstance(SwitchLingo.this).loadBaseLanguage(SwitchLingo.this, "");
							String baseLanguageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(preferences.getInt("base_language_id", 0));
							UserDataStore.getInstance(HomeActivity.instance).createAudioPackageRecord(baseLanguageName, HomeActivity.instance);
							editor.putBoolean("to_check_language_selected", true).apply();

							finish();

							editor = preferences.edit();
							editor.putInt("SELECT_BASE_LANG_ID", 0);
							editor.putString("SELECT_BASE_LANG_NAME", null);
							editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
							editor.apply();

							// LanguageSwitcher is used as begin, setLanguage, end, with the
							// language name looked up from the new base id.
							LanguageSwitcher languageSwitcher = new LanguageSwitcher(SwitchLingo.this);
							languageSwitcher.begin(SwitchLingo.this);

							languageSwitcher.setLanguage(LanguageDatabase.getInstance(SwitchLingo.this).getLanguageName(preferences.getInt("base_language_id", 0)));
							languageSwitcher.end(SwitchLingo.this);

							if (progressDialog != null) {
								progressDialog.setMessage(translations.get("msgDownloadingStarts") + "..");
								progressDialog.show();
							}

							Intent i = new Intent().setClass(SwitchLingo.this, SplashActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(i);

							savePackagesForBaseLanguage();
						}else{
							actionBarHome.showMessage(SwitchLingo.this, translations.get("lblSelectDiffLangMsg"));
						}
					}else if (preferences.getBoolean("IS_CHANGE_TARGET_LANG", false)){
						editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
						ActionBarHomeActivity.isTargetLanguageChanging = false;
						Intent i = new Intent().setClass(SwitchLingo.this, SplashActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}else{
						finish();
					}
				}
			});

			// Discards every staged selection and puts back the target snapshot taken in onCreate,
			// leaving the language settings as they were.
			skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = preferences.edit();
				editor.putBoolean("calling_for_target_language", true);

				editor.putBoolean("IS_CHANGE_BASE_LANG", false);
				editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
				editor.putInt("SELECT_BASE_LANG_ID", 0);
				editor.putString("SELECT_BASE_LANG_NAME", null);
				editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
				editor.putString("target_language_name", preferences.getString("previous_selected_target_language", ""));
				editor.putInt("target_language_id", preferences.getInt("previous_selected_target_language_id", 0));
				editor.apply();

				// When a target change was in progress, this clears the static marker and
				// re-applies the same restore.
				if (ActionBarHomeActivity.isTargetLanguageChanging){
					ActionBarHomeActivity.isTargetLanguageChanging = false;
					editor.putString("target_language_name", preferences.getString("previous_selected_target_language", ""));
					editor.putInt("target_language_id", preferences.getInt("previous_selected_target_language_id", 0));
					editor.putBoolean("calling_for_target_language", true);
					editor.apply();
				}
				System.out.println("previous target : "+preferences.getString("target_language_name", "")+preferences.getInt("target_language_id", 0));
				finish();
			}
		});

			// Both text buttons just forward to their picker icons, so each picker has one code
			// path.
			baseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBaseLangButton.performClick();
			}
		});

			targetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTargetLangButton.performClick();
			}
		});
	}

		}

	/**
	 * Reads the super-categories for the committed base_language_name and updates their stored
	 * names. The empty list created first is replaced by the query result.
	 */
	private void savePackagesForBaseLanguage() {

		ArrayList<ContentCategory> superCategories = new ArrayList<ContentCategory>();

		superCategories = LanguageDatabase.getSuperCategories(preferences.getString("base_language_name", null));
		UserDataStore.getInstance(this).updateCategoryNames(superCategories);
	}

	/**
	 * Analytics failures are printed and ignored, so the screen still starts.
	 */
	@Override
	protected void onStart() {

		try {
			AnalyticsHelper.getInstance(this).initialize(this);
			AnalyticsHelper.getInstance(this).logEvent("Selection page");
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AnalyticsHelper.getInstance(this).trackScreen("Selection page");
			AnalyticsHelper.getInstance(SwitchLingo.this).setupAnalytics(SwitchLingo.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Pausing and resuming the rewarded ad tracks the activity lifecycle.
	 */
	@Override
		protected void onResume() {
			super.onResume ();
		if(mRewardedVideoAd!=null)
			mRewardedVideoAd.resume(this);
	}

	@Override
	protected void onPause() {
		if(mRewardedVideoAd!=null)
			mRewardedVideoAd.pause(this);
		super.onPause();
	}

	@Override
	public void onDestroy(){
		// Dismissing here keeps the progress dialog's window from outliving the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy ();
	}

	/**
	 * super closes the screen first. The skip click then discards staged choices and restores the
	 * previous target, and both ad instances are destroyed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		skipButton.performClick();
		mRewardedVideoAd.destroy(SwitchLingo.this);
		mBackupRewardedVideoAd.destroy(SwitchLingo.this);

	}

	/**
	 * When no ad is loaded, builds a request. The "npa" value "1" asks for non-personalized ads if
	 * the user opted for them.
	 */
	private void loadRewardedAd() {
		if (!mRewardedVideoAd.isLoaded()) {

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			if (preferences.getBoolean("is_ad_non_personalized", false)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}
			AdRequest request = adRequestBuilder.build();

			mBackupRewardedVideoAd.loadAd(getString(R.string.adMobVideoId), request);
		}
	}

		/**
		 * A loaded ad is shown right away. Otherwise a load is started and showAdWhenLoaded is
		 * set, so onRewardedVideoAdLoaded shows the ad when it arrives.
		 */
		private void showRewardedAd () {
		if (mRewardedVideoAd.isLoaded()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			showAdWhenLoaded = false;
			try {
				mRewardedVideoAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			loadRewardedAd();
			showAdWhenLoaded = true;
			System.out.println ("adMob: ad not loaded");
		}
	}

	@Override
		public void onRewardedVideoAdLoaded () {
		System.out.println ("adMob: onRewardedVideoAdLoaded - " + mRewardedVideoAd.isLoaded ());
		if (showAdWhenLoaded) {
			try {
				mRewardedVideoAd.show ();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showAdWhenLoaded = false;

		}
	}

	@Override
		public void onRewardedVideoAdOpened () {
		System.out.println ("adMob: onRewardedVideoAdOpened");
	}

	/**
	 * The video is on screen, so the loading dialog is no longer needed.
	 */
	@Override
		public void onRewardedVideoStarted () {
		videoRetryCount = 0;
		System.out.println ("adMob: onRewardedVideoStarted");
		if (progressDialog != null) {
			progressDialog.dismiss ();
		}
	}

	@Override
		public void onRewardedVideoAdClosed () {
		System.out.println ("adMob: onRewardedVideoAdClosed");
		if (progressDialog != null) {
			progressDialog.dismiss ();
		}
	}

	/**
	 * Saves the pending base id as the trial language and flags that the trial came from this
	 * screen. 172800000 ms is 48 × 3,600,000, the 48 hours passed to WatchVideoRewardScheduler.
	 */
	@Override
		public void onRewarded (RewardItem reward){
		rewardGranted = true;
		// The rewarded language is open for 48 hours, from the alert row's date, until
		// WatchVideoRewardScheduler's job ends the reward.
		editor.putInt("vedio_watch_target_language_id", preferences.getInt("SELECT_BASE_LANG_ID", 0));
		editor.putBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false);
		editor.putBoolean("from_switch_lingo_alert", true).commit();
		UserDataStore.getInstance(this).saveAudioPackageAlert(AppConfig.capitalizeWords(preferences.getString("SELECT_BASE_LANG_NAME", null)), this);
		new WatchVideoRewardScheduler(172800000L, this);
		editor.putBoolean("job_schedule_change_target_lang", true).apply();

		System.out.println("in print onrewared");

		// Continues the same flow as a free selection, so the screen reloads in the unlocked
		// language.
		unlockBaseLanguageAfterReward();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		System.out.println ("adMob: onRewarded! currency: " + reward.getType () + " amount: " + reward.getAmount ());
	}

	/**
	 * Mirrors the free branch of the base picker. When offline, the pending flag is not set and
	 * only a toast appears.
	 */
	private void unlockBaseLanguageAfterReward(){
		if(AppConfig.isNetworkAvailable(SwitchLingo.this)) {

			System.out.println("in print rewardafteradd");
			editor.putBoolean("IS_CHANGE_BASE_LANG", true).apply();
			new TranslationLoader(SwitchLingo.this).loadTranslations();

		} else {
			Toast.makeText(SwitchLingo.this, getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
		}
	}

	@Override
		public void onRewardedVideoAdLeftApplication () {
		System.out.println ("adMob: onRewardedVideoAdLeftApplication");
	}

	/**
	 * The failure message is shown only if a show was waiting, so a background load that fails
	 * stays silent.
	 */
	@Override
		public void onRewardedVideoAdFailedToLoad (int errorCode) {
		System.out.println ("adMob: onRewardedVideoAdFailedToLoad error: " + errorCode);
		if (progressDialog != null) {
			progressDialog.dismiss ();
		}
		if (showAdWhenLoaded) {
			videoRetryCount = 0;
			AppConfig.showToast(SwitchLingo.this, translations.get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
		}

	}

	/**
	 * Reward handling lives in onRewarded; completion needs no separate step.
	 */
	@Override
	public void onRewardedVideoCompleted() {

	}

	/**
	 * A raw Comparator: both arguments are cast to LanguageItem.
	 */
	public static class LanguageComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			LanguageItem l1 = (LanguageItem) obj1;
			LanguageItem l2 = (LanguageItem) obj2;
			return compareLanguages(l1, l2);
		}

		public int compareLanguages(LanguageItem l1, LanguageItem l2) {
			// unlocked languages come first, then ordered by name
			String s1 = String.valueOf(l1.isUnlocked());
			String s2 = String.valueOf(l2.isUnlocked());

			// Booleans are compared as the strings "true" and "false". For l1 unlocked and l2
			// locked, "false".compareTo("true") is 'f' − 't' = −14, so l1 sorts first; ties fall
			// back to a case-sensitive name comparison.
			int i = s2.compareTo(s1);

			System.out.println(" isCheckLocked : " + i);
			return i != 0 ? i : (l1.getName().compareTo(l2.getName()));
		}
	}

	/**
	 * Each run of ASCII letters gets its first letter upper-cased and the rest lower-cased, and
	 * other characters are kept as they are. For example, "CHINESE (traditional)" becomes "Chinese
	 * (Traditional)"; CASE_INSENSITIVE lets [a-z] match capitals too.
	 */
	private static String toTitleCase(String givenString) {
		StringBuffer stringBuffer = new StringBuffer();
		Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(givenString);
		while (matcher.find()) {
			matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
		}
		return matcher.appendTail(stringBuffer).toString();
	}

	/**
	 * Fetches the translations for the pending base language on a background thread, then relabels
	 * the screen and rebuilds both language lists on the UI thread. Its own translations map and
	 * progress dialog hide the activity's fields of the same names.
	 */
	private class TranslationLoader {
		private final Context context;
		private final ProgressDialog progressDialog;
		private HttpFetcher fetcher;
		private HashMap<String, String> translations = null;

		@SuppressWarnings("deprecation")
		public TranslationLoader(Context ctx) {
			this.context = ctx;
			// Reassigns the activity's preferences field to the same file used in onCreate.
			preferences = ctx.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			this.progressDialog = new ProgressDialog(ctx);
			this.translations = new HashMap<String, String>();
		}

		@SuppressLint("StaticFieldLeak")
		public void loadTranslations() {
			// Offline with stored strings present, the loader shows an error dialog and skips the
			// fetch. In every other case the AsyncTask below runs as the else branch.
			if (!AppConfig.isNetworkAvailable(context) && !UserDataStore.getInstance(context).isStringValuesEmpty()){
				showErrorDialog("Requires internet connectivity. Please try again later.", false);
			}else

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					// The dialog can be dismissed with back but not by touching outside it.
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("loading..");
					progressDialog.show();
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						fetcher = new HttpFetcher();
						// The request carries the language code of SELECT_BASE_LANG_ID, so it
						// fetches strings for the staged base, not the current one.
						String DOWNLOAD_URL = "http://api.language-service.example/qna/get/language/?format=json&framework=ld&app_id=YOUR_APP_ID"
								+ "&lang_code="+ LanguageDatabase.getInstance(context).getLanguageCode(preferences.getInt("SELECT_BASE_LANG_ID", 0));
						String result = fetcher.fetch(DOWNLOAD_URL);
						// Expects a "messages" object holding an array under the lower-cased
						// language code. Each element's "key" and "text" go into the map, with
						// missing fields read as empty strings.
						if (result != null && result.length() > 0) {
							JSONObject jsonObj = new JSONObject (result);
							try {

								JSONObject messagesJson = jsonObj.getJSONObject("messages");
								JSONArray jsonArray = messagesJson.optJSONArray(LanguageDatabase.getInstance(context).getLanguageCode(preferences.getInt("SELECT_BASE_LANG_ID", 0)).toLowerCase());

								if (jsonArray!=null) {
									for (int i = 0, count = jsonArray.length(); i < count; i++) {
										JSONObject jObject = jsonArray.getJSONObject(i);
										String key = (jObject.optString("key").toString());
										String value = (jObject.optString("text").toString());
										translations.put(key, value);
									}
									System.out.println("in print size of arrayList " + translations.size());
								}else{
									editor = preferences.edit();
									editor.putBoolean("to_check_first_base_language_translation", false);
									editor.putBoolean("changeDefaultLanguageCalled", false);
									editor.putBoolean("to_check_language_selected", false);
									editor.commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}catch(Exception e){
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					System.out.println ("in print size of arrayList " + translations.size() +" "+translations.get("lblSelectedBaseLanguageMsg"));
					// Publishes the loaded map to the activity and queues it for
					// SaveTranslationsTask.
					SwitchLingo.this.translations = translations;

					stringValues.add(translations);

					baseMessageView.setText(translations.get("lblSelectedBaseLanguageMsg"));
					targetMessageView.setText(translations.get("lblSelectTargetLanguageTitle"));
					submitButtonText.setText(translations.get("lblEditWordSubmit"));
					skipButton.setText(translations.get("lblGameSkip"));
					if(progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}

					if (preferences.getBoolean("IS_CHANGE_BASE_LANG", false)||preferences.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
						Animation animation = AnimationUtils.loadAnimation(SwitchLingo.this, R.anim.submit_btn_zoomin);
						submitButton.setAnimation(animation);

					}

					// The same fact counter rule as in onCreate, so a fetch visit counts toward
					// the fact interval too.
					if(!preferences.getBoolean("to_check_remove_ads_inapp", false)) {
						if (preferences.getInt("SP_APP_FACT_COUNTER", 0) < ActionBarWithNavigationActivity.pendingState) {
							System.out.println("Fact interval below");
							editor.putInt("SP_APP_FACT_COUNTER", preferences.getInt("SP_APP_FACT_COUNTER", 0) + 1).apply();
						}else{
							System.out.println("Fact called");
							showFact();
							editor.putInt("SP_APP_FACT_COUNTER", 0).apply();
						}
					}

					// Both lists are loaded in the same way for the pending base name, so they
					// line up index by index; the English removal below relies on this.
					baseLanguages = LanguageDatabase.loadActiveLanguages(SwitchLingo.this, "pkg_iLP_ldprodlangpkg", preferences.getString("SELECT_BASE_LANG_NAME", null));
					targetLanguages = LanguageDatabase.loadActiveLanguages(SwitchLingo.this, "pkg_iLP_ldprodlangpkg", preferences.getString("SELECT_BASE_LANG_NAME", null));

					for (int i = 0; i < targetLanguages.size(); i++) {
						System.out.println("base language name : " + targetLanguages.get(i).getName());
						if (targetLanguages.get(i).getName().equalsIgnoreCase("english")) {
							targetLanguages.remove(i);
							baseLanguages.remove(i);
						}
					}

					// If the current target equals the pending base, the target button shows a
					// generic prompt and calling_for_target_language is cleared. Otherwise the
					// current target is marked, as in onCreate.
					if (preferences.getString("target_language_name", null).equalsIgnoreCase(preferences.getString("SELECT_BASE_LANG_NAME", null))) {
						targetButton.setText(toTitleCase(translations.get("lblTargetLanguageButton")));
						editor.putBoolean("calling_for_target_language", false).apply();

						for (int i = 0; i < targetLanguages.size(); i++) {
							if (lifestylePkgUnlocker.isUnlocked(targetLanguages.get(i).getName()))
								targetLanguages.get(i).setUnlocked(true);
						}
					}else {
						for (int i = 0; i < targetLanguages.size(); i++) {

							System.out.println("lang id target : " + preferences.getInt("SELECT_BASE_LANG_ID", 0) + " " + targetLanguages.get(i).getId());
							if (targetLanguages.get(i).getId() == preferences.getInt("target_language_id", 0)) {
								targetButton.setText(toTitleCase(targetLanguages.get(i).getDisplayName()));
								targetLanguages.get(i).setUnlocked(true);
							}
							if (lifestylePkgUnlocker.isUnlocked(targetLanguages.get(i).getName()))
								targetLanguages.get(i).setUnlocked(true);
						}
					}
					Collections.sort(targetLanguages, new LanguageComparator());

					// The base button shows the display name of the pending base language, found
					// by its id.
					for (int i = 0; i < baseLanguages.size(); i++) {
						System.out.println("base language name : " + baseLanguages.get(i).getName());
						System.out.println("lang id : " + preferences.getInt("SELECT_BASE_LANG_ID", 0) + " " + baseLanguages.get(i).getId() + " " + preferences.getString("SELECT_BASE_LANG_NAME_TRANSLATION", ""));
						if (baseLanguages.get(i).getId() == preferences.getInt("SELECT_BASE_LANG_ID", 0)) {
							System.out.println("lang name :" + baseLanguages.get(i).getDisplayName());
							baseButton.setText(toTitleCase(baseLanguages.get(i).getDisplayName()));
						}
					}
					// Removes the current target from the base choices before sorting, as in
					// onCreate.
					for (int i=0; i<baseLanguages.size(); i++){
						if (baseLanguages.get(i).getId() == preferences.getInt("target_language_id", 0))
							baseLanguages.remove(i);
					}
					Collections.sort(baseLanguages, new HomePhoneActivity.LanguageNameComparator());
				}
			}.execute();

		}

		/**
		 * OK sets isExit to true and finishes the hosting activity only when closeonok is true.
		 */
		private void showErrorDialog(String message, boolean closeonok) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					editor = preferences.edit();
					editor.putBoolean("isExit", true);
					editor.commit();


					if(closeonok) {
						((Activity)context).finish ();
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Stores every map collected in stringValues off the UI thread; failures are printed and
	 * ignored.
	 */
	private class SaveTranslationsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserDataStore.getInstance(SwitchLingo.this).storeStringValues(stringValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	//************************************** Fact code  ********************************************************

	private void showFact() {
		// Shows a random cross-promotion image from the stored fact list. With an empty or null
		// list, the banner is hidden.
		facts = new ArrayList<>();
		if(SwitchLingo.this!=null) {
			facts = UserDataStore.getInstance(SwitchLingo.this).getFactfileApps();

			if(SwitchLingo.this!=null && facts!=null && facts.size()>0) {

				if(factLayout!=null)
					factLayout.setVisibility(View.VISIBLE);

				// Picks one entry at random from the range 0 to size−1.
				final CrossApp crossApp = facts.get(AppConfig.randomInt(0, facts.size()-1));
				String url = crossApp.getImageUrl();
				if(url!=null && !url.trim().equalsIgnoreCase("")) {

					// A '|'-separated value holds several image URLs, and one is picked at random.
					// For example, "a.gif|b.gif" splits into 2 entries and randomInt(0, 1) chooses
					// between them.
					if (url.contains("|")) {
						String[] array = url.split("\\|");
						url = array[AppConfig.randomInt(0, array.length-1)];
					}

					System.out.println("Fact gif size:"+facts.size()+" :app name: "+crossApp.getAppName()+" :url:" + url);

					// Disk caching is turned off for this load. The banner was already made
					// visible above and is hidden again if loading fails.
					Glide.with(SwitchLingo.this).load(url).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							System.out.println("Fact gif load failed");
							if(factLayout!=null) {
								factShown = false;
								factLayout.setVisibility(View.GONE);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							System.out.println("Fact gif loaded");
							// On success the banner stays visible only if remove-ads wasn't bought
							// in the meantime.
							if(factLayout!=null && !preferences.getBoolean("to_check_remove_ads_inapp", false)) {
								factShown = true;
								factLayout.setVisibility(View.VISIBLE);
							}

							return false;
						}
					}).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(factImage);

					// A click needs the network. It opens the promoted app's link, hides the
					// banner, logs the click, and records usage in the background.
					factLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(AppConfig.isNetworkAvailable(SwitchLingo.this)) {
								if (crossApp != null) {
									factShown = false;
									Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(crossApp.getLinkUrl()));
									startActivity(browse);
									if (factLayout != null)
										factLayout.setVisibility(View.GONE);

									AnalyticsHelper.getInstance(HomeActivity.instance).logContentSelect("Fact clicked", crossApp.getAppName());

									// shutdown lets the one queued task finish and then lets the
									// executor's thread end.
									ExecutorService usageExecutor = Executors.newSingleThreadExecutor();
									usageExecutor.execute(new Runnable() {
										@Override
										public void run() {
											// FactUsage table code
											recordFactUsage(crossApp);
										}
									});
									usageExecutor.shutdown();
								}
							}
						}
					});
				}
			}else{
				if(factLayout!=null)
					factLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the stored usage for this app id first, then inserts the new record. Failures are
	 * printed and ignored.
	 */
	private void recordFactUsage(CrossApp crossApp) {
		if(crossApp!=null) {
			try {
				FactUsage usage = new FactUsage();
				usage.setAppId(crossApp.getAppId());
				usage.setAppName(crossApp.getAppName());
				usage.setAppStoreUrl(crossApp.getLinkUrl());
				UserDataStore.getInstance(SwitchLingo.this).deleteFactUsage(usage.getAppId());
				UserDataStore.getInstance(SwitchLingo.this).insertCrossAppUsed(usage);
				System.out.println("Fact gif used & updated db for:" + usage.getAppName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
