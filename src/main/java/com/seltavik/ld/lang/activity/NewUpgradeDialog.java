/*
 * Runs a purchase screen that lists two in-app products, prices them from a stored currency
 * factor, and buys them through IabHelper. A product click flows through handleProductSelection
 * and checkAndPurchase to queryInventory; inventoryListener then either offers to restore an owned
 * product or launches the purchase flow, whose result reaches purchaseListener through
 * onActivityResult. Both listeners write unlock flags to the shared preference file and restart
 * SplashActivity. The back button, cancel and billing failures all call restorePreviousLanguages,
 * which puts back the target or base language chosen before this screen opened. A per-open counter
 * decides when an interstitial ad is shown on leaving.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabHelper.OnInventoryQueryListener;
import com.seltavik.ld.billing.util.IabHelper.OnPurchaseFinishedListener;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.BaseLanguageLoader;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.adapter.ProductAdapter;
import com.seltavik.ld.lang.adapter.ProductAdapter.OnProductClickListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ProductItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewUpgradeDialog extends ActionBarHomeActivity {
	/**
	 * Log tag used for every billing step logged by this screen.
	 */
	private final String TAG = "InApp";
	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult passes every result to
	 * billing_helper, which uses it to recognise its own purchase result.
	 */
	private final int REQUEST_CODE = 10001;
	private int selectedIndex = 0;
	/**
	 * Created in onCreate and disposed and nulled in onDestroy; both listeners and
	 * onActivityResult use it in between.
	 */
	private IabHelper billing_helper;
	/**
	 * Set by the product click listener and read later by both billing listeners, so it must hold
	 * the id that was clicked when the asynchronous results arrive.
	 */
	private String selectedProductId = null;
	private String selectedProductName = null;
	/**
	 * Names of all languages from LanguageDatabase; the global-premium unlock loops over it to
	 * register every language.
	 */
	private ArrayList<String> languageList;
	/**
	 * Null when there was no network in onCreate; every use checks for null first.
	 */
	private InterstitialAd mInterstitialAd;
	private int counter = 0;
	/**
	 * Handle to the preference file that holds the unlock flags, the language ids and the
	 * interstitial counter.
	 */
	private SharedPreferences pref;
	private Editor editor;
	/**
	 * Price multiplier read from preferences; a stored value of zero or less is replaced by 1 with
	 * the symbol "$".
	 */
	private float currencyPrice;
	private String currencySymbol;
	private String basicPackPrice;
	private String globalPracticePrice;
	private String wordsPackPrice;
	private String langUpgradePrice;
	private String adsFreePrice;
	/**
	 * Number of times this screen has been opened since the interstitial last showed;
	 * onBackPressed shows the ad once it reaches 2.
	 */
	private int interCounter;
	private BaseLanguageLoader baseLang;
	private GlobalPackageUnlocker globalLang;
	/**
	 * These flags record which product checkAndPurchase routed, so purchaseListener can pick the
	 * unlock when the bought id is android.test.purchased and not a real product id.
	 */
	private Boolean is_target_language_purchase = false;
	private Boolean is_remove_ads_purchase = false;
	private Boolean is_change_base_language_purchase = false;
	private Boolean is_base_language_purchase = false;
	private Boolean is_global_premium_purchase = false;
	private String targetLangName = null;
	/**
	 * Set by onBackPressed so that a billing failure arriving after the user leaves does not show
	 * a toast.
	 */
	private boolean toLeave = false;
	private boolean is_ads_purchase = false;
	private RecyclerView recyclerView;
	private OnProductClickListener listener;
	private ProductAdapter adapter;
	/**
	 * Backing list for the adapter; a click position indexes straight into it.
	 */
	private ArrayList<ProductItem> productList;
	/**
	 * The fromPage extra of the launching intent, sent to analytics in onStart; null when the
	 * extra is absent.
	 */
	private String fromPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The app-state check runs after super.onCreate; with state 0 the app restarts and this
		// screen finishes without building its UI, so every other field stays null.
		super.onCreate(savedInstanceState);
		AppConfig.checkAppState();
		if (AppConfig.appState == 0) {
			AppConfig.restartApp(this);
			finish();
		} else {
			// The same preference file name is opened again in the billing listeners and
			// onDestroy, so all of them see the same flags.
			pref = getApplicationContext()
					.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
			setContentView(R.layout.activity_upgrade_language);
			Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

			// The interstitial is requested only while online; offline it stays null and the ad
			// listener below is not attached.
			if (AppConfig.isNetworkAvailable(this))
				mInterstitialAd = loadInterstitial();
			labels = getLabels();
			recyclerView = (RecyclerView) findViewById(R.id.inapp_recycler_view);
			// With the to_check_ttf_for_base flag set, a script-specific font is picked by base
			// language id (45 or 37) and the default font otherwise; the toolbar title is set from
			// lblBePro in both branches.
			if (pref.getBoolean("to_check_ttf_for_base", false)) {
				Typeface typeface = null;
				if (AppConfig.baseLanguageId == 45)
					typeface = Typeface.createFromAsset(NewUpgradeDialog.this
							.getAssets(), getString(R.string.TTF_Punjabi));
				else if (AppConfig.baseLanguageId == 37)
					typeface = Typeface.createFromAsset(NewUpgradeDialog.this
							.getAssets(), getString(R.string.TTF_Oriya));
				else
					typeface = Typeface.DEFAULT;

				SpannableStringBuilder title = new SpannableStringBuilder(labels
						.get("lblBePro"));

				title.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				setupToolbar(labels.get("lblBePro"), true, toolbar);
			} else
				setupToolbar(labels.get("lblBePro"), true, toolbar);

			// The language count is also saved below as all_languages_count.
			languageList = LanguageDatabase.getInstance(this)
					.getAllLanguageNames();
			// One editor is kept for this activity; restorePreviousLanguages and
			// handlePurchaseFailure reuse it.
			editor = pref.edit();

			currencyPrice = pref.getFloat("currencyPrice", 0);
			currencySymbol = pref.getString("currencySymbol", "");
			if (currencyPrice <= 0) {
				currencyPrice = 1f;
				currencySymbol = "$";
			}

			// The pattern has no forced digits, so trailing zeros are dropped: with factor 10,
			// 1.49 becomes "14.9" and the ads-free price reads "$14.9" when the symbol is "$";
			// with factor 1 it reads "$1.49".
			DecimalFormat priceFormat = new DecimalFormat("###.##");
			/* Billing pack prices. */
			basicPackPrice = currencySymbol
					+ priceFormat.format(1.49 * currencyPrice);
			globalPracticePrice = currencySymbol
					+ priceFormat.format(7.99 * currencyPrice);
			wordsPackPrice = currencySymbol
					+ priceFormat.format(2.49 * currencyPrice);
			langUpgradePrice = currencySymbol
					+ priceFormat.format(9.99 * currencyPrice);
			adsFreePrice = currencySymbol
					+ priceFormat.format(1.49 * currencyPrice);
			// Each opening raises the stored counter by one: starting from 0, the first open saves
			// 1 and the second saves 2, which is where onBackPressed starts showing the ad.
			interCounter = pref.getInt("for_inapp_interstitial_counter", 0);
			editor.putInt("all_languages_count", languageList.size());
			// The base-language loader and the global unlocker are begun here with this activity
			// before the editor commit.
			baseLang = new BaseLanguageLoader(this);
			baseLang.begin(this);
			interCounter += 1;
			editor.putInt("for_inapp_interstitial_counter", interCounter);
			globalLang = new GlobalPackageUnlocker(this);
			globalLang.begin(this);
			// commit writes synchronously, so the counter and language count are stored before the
			// counter is read back on the next line.
			editor.commit();
			interCounter = pref.getInt("for_inapp_interstitial_counter", 0);
			/* Intertitial Ads */
			if (AppConfig.isNetworkAvailable(this) && mInterstitialAd != null) {

				// Only onAdClosed acts: closing the interstitial shown from onBackPressed finishes
				// this screen; the other callbacks only call super.
				AdListener adsListener = new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();

						NewUpgradeDialog.this.finish();

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
					}

				};
				mInterstitialAd.setAdListener(adsListener);
			}

			// The target language name becomes part of a product id: "Mandarin Chinese" is
			// lowercased and trimmed, then spaces become underscores, giving "mandarin_chinese"
			// and the id com.seltavik.ld.lang.convert_target_language_mandarin_chinese.
			targetLangName = LanguageDatabase.getInstance(this)
					.getLanguageNameById(pref.getInt("target_language_id", 0));

			// getLanguageNameById may give null for an unknown id; the name is then left null and
			// only the literal product ids can match later.
			if (targetLangName != null) {
				targetLangName = targetLangName.toLowerCase().trim();
				if (targetLangName.contains(" "))
					targetLangName = targetLangName.replaceAll(" ", "_");
			}

			/*------------------- IN APP STARTS-------------------*/

			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

			billing_helper = new IabHelper(this,
					base64EncodedPublicKey);
			billing_helper.enableDebugLogging(false);
			Log.d(TAG, "Starting setup.");
			// Setup is asynchronous; a failed setup goes through handlePurchaseFailure, which puts
			// back any language changed before this screen opened and shows a problem toast.
			billing_helper
					.startSetup(new IabHelper.OnSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(
								IabResult result) {
							Log.d(TAG, "Setup finished.");
							if (!result.isSuccess()) {
								handlePurchaseFailure();
							} else {
								Log.d(TAG,
										"Setup successful.");
							}
						}
					});
			// fromPage must be read here, before onStart runs, because onStart reports it to
			// analytics.
			Intent i = this.getIntent();
			fromPage = i.getStringExtra("fromPage");
			/*------------------- IN APP ENDS-------------------*/
			/* PRODUCT LIST STARTS */
			GridLayoutManager mLayoutManager = new GridLayoutManager(
					NewUpgradeDialog.activityContext, 1);
			// A grid with one column lays the products out as a single vertical list.
			recyclerView.setLayoutManager(mLayoutManager);

			// The product list must exist before the click listener and adapter below use it.
			buildProductList();

			listener = new OnProductClickListener() {

				@Override
				public void onProductClick(View v, int position) {
					// The id and name are saved on the activity before the purchase chain starts,
					// because the billing callbacks read these fields rather than any argument.
					NewUpgradeDialog.this.selectedProductId = productList
							.get(position).getProductId();
					NewUpgradeDialog.this.selectedProductName = productList
							.get(position).getProductName();
					handleProductSelection(NewUpgradeDialog.this.selectedProductId);
				}
			};

			adapter = new ProductAdapter(NewUpgradeDialog.this, productList,
					listener, labels, recyclerView);
			recyclerView.setAdapter(adapter);
			/* PRODUCT LIST ENDS */
		}
	}

	/**
	 * For the id android.test.purchased the saved product name is routed instead, so
	 * checkAndPurchase still picks a branch and sets the matching flag; the billing calls later
	 * still use selectedProductId.
	 */
	private void handleProductSelection(String productId) {

		if (productId.equals("android.test.purchased")) {
			checkAndPurchase(this.selectedProductName);
		} else {
			checkAndPurchase(productId);
		}
	}

	/**
	 * Matches the id without case against the known products, sets the matching purchase flag and
	 * queries the inventory; an id matching none of them does nothing, and offline only an alert
	 * is shown.
	 */
	private void checkAndPurchase(String productId) {
		if (AppConfig.isNetworkAvailable(NewUpgradeDialog.this)) {
			// Each branch sets its flag before queryInventory, since purchaseListener reads these
			// flags when the bought id is android.test.purchased.
			if (productId.equalsIgnoreCase("com.seltavik.ld.lang.global_premium")) {
				is_global_premium_purchase = true;
				Log.d(TAG, "Quering Inventory");
				queryInventory(productId);
			}

			else if (productId
					.equalsIgnoreCase("com.seltavik.ld.lang.convert_target_language_"
							+ targetLangName)) {
				// While a target language choice is still pending, the screen closes and opens the
				// target language selection instead of starting a purchase.
				if (targetLanguageSelectionPending) {
					try {
						NewUpgradeDialog.this.finish();
						startActivity(new Intent(NewUpgradeDialog.this,
								TargetLanguageSelectionDialogs.class));
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					is_target_language_purchase = true;
					Log.d(TAG, "Quering Inventory");
					System.out.println("inapp package : "
							+ productId);
					queryInventory(productId);
				}

			}

			else if (productId.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
				is_remove_ads_purchase = true;
				Log.d(TAG, "Quering Inventory");
				queryInventory(productId);
			} else if (productId.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
				is_ads_purchase = true;
				Log.d(TAG, "Quering Inventory");
				queryInventory(productId);
			}
		} else
			AppConfig.showAlert(labels.get("msgInternetErrorAlert"),
					NewUpgradeDialog.this);
	}

	/**
	 * Asks the billing helper for details of just the one product id; the answer arrives
	 * asynchronously in inventoryListener. Any exception on the way becomes a problem toast rather
	 * than a crash.
	 */
	private void queryInventory(String productId) {
		try {
			if (AppConfig.isNetworkAvailable(getApplicationContext())) {
				// The unlock click is logged to analytics before the query starts, so it is
				// counted even if the query then fails.
				AnalyticsHelper.getInstance(NewUpgradeDialog.this)
						.logEvent("Unlock Now button clicked.");
				List<String> additionalSkuList = new ArrayList<String>();
				System.out.println("inapp package callInApp : "
						+ productId);
				additionalSkuList.add(productId);
				billing_helper.queryInventoryAsync(true,
						additionalSkuList, inventoryListener);
			} else
				AppConfig.showAlert(labels.get("msgInternetErrorAlert"),
						NewUpgradeDialog.this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			AppConfig.showToast(NewUpgradeDialog.this,
					labels.get("msgInAppProblem"), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Builds the two rows shown on the screen; each row's first two constructor arguments carry
	 * the same product id string, and the click listener reads the id and name from the row at the
	 * clicked position.
	 */
	private void buildProductList() {
		productList = new ArrayList<ProductItem>();

		// This row is priced with wordsPackPrice, not adsFreePrice.
		productList
				.add(new ProductItem(
						"com.seltavik.ld.lang.removeads",
						"com.seltavik.ld.lang.removeads",
						"Ads Free Unlock Words Purchase",
						labels.get("lblWordsInappTitle"),
						labels.get("lblWordsInappMsg"), wordsPackPrice));

		productList.add(new ProductItem("com.seltavik.ld.lang.ads",
				"com.seltavik.ld.lang.ads", "Ads Free Purchase", labels
						.get("lblTitleAdsFreePurchase"), labels
						.get("lblMsgADsFreePurhase"), adsFreePrice));

	}

	/**
	 * Analytics is initialised before the content select is logged with the fromPage value from
	 * onCreate; failures are only printed so the screen still starts.
	 */
	@Override
	protected void onStart() {
		try {
			AnalyticsHelper.getInstance(
					NewUpgradeDialog.this).initialize(
					this);
			AnalyticsHelper.getInstance(
					NewUpgradeDialog.this)
					.logContentSelect("Premium Page", fromPage);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		try {
			// An empty parameter map is logged for the page when it stops, then analytics setup is
			// run again.
			AnalyticsHelper.getInstance(
					NewUpgradeDialog.this)
					.logEventWithParams("Premium Page", new HashMap());
			AnalyticsHelper.getInstance(NewUpgradeDialog.this)
					.setupAnalytics(NewUpgradeDialog.this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		super.onStop();
	}

	/**
	 * Shared failure path for setup, inventory and purchase errors: language changes are rolled
	 * back first, and the toast is skipped once the user has pressed back.
	 */
	void handlePurchaseFailure() {

		restorePreviousLanguages(editor);
		if (!toLeave)
			AppConfig.showToast(NewUpgradeDialog.this,
					labels.get("msgInAppProblem"), Toast.LENGTH_LONG);
	}

	/**
	 * Handles the asynchronous inventory answer: a failure rolls back languages, an owned product
	 * opens a restore dialog, and anything else launches the purchase flow.
	 */
	OnInventoryQueryListener inventoryListener = new OnInventoryQueryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Querying inventory finished.");
			if (result.isFailure()) {
				handlePurchaseFailure();
			} else {
				Log.d(TAG, "Querying inventory was successful.");
				// hasPurchase tells whether the account already owns the selected product, in
				// which case the user is offered to restore it instead of paying again.
				if (inventory.hasPurchase(selectedProductId)) {

					AlertDialog dialog = new AlertDialog.Builder(
							NewUpgradeDialog.this)
							.setMessage(
									labels
											.get("msgInAppRestoreAlert"))
							.setCancelable(false)
							.setPositiveButton(labels.get("lblOkAlert"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The OK handler opens its own editor on the same
											// preference file and writes the same flags as
											// purchaseListener, so restoring and buying end in the
											// same state.
											SharedPreferences pref = getSharedPreferences(
													"com.seltavik.ld.lang.german.myPref",
													0);
											Editor editor = pref.edit();
											// For global premium a pending target language change
											// is applied and its flag cleared, then every unlock
											// flag is set.
											if (selectedProductId
													.equals("com.seltavik.ld.lang.global_premium")) {
												if (pref
														.getBoolean(
																"CHANGE_CALL_SELECT_TARGET_LANG",
																false)) {
													LanguageDatabase
															.getInstance(
																	NewUpgradeDialog.this)
															.setTargetLanguage(
																	pref
																			.getInt(
																					"target_language_id",
																					0),
																	NewUpgradeDialog.this);
													editor
															.putBoolean(
																	"CHANGE_CALL_SELECT_TARGET_LANG",
																	false);
												}

												// All flags are committed before the unlockers run.
												editor
														.putBoolean(
																"to_check_inapp_for_global_package",
																true);
												editor
														.putBoolean(
																"to_check_inapp_for_base_language_switch",
																true);
												editor.putBoolean("isPremium",
														true);
												editor
														.putBoolean(
																"to_check_remove_ads_inapp",
																true);
												editor.putBoolean(
														"isTargetPurchased",
														true);
												editor
														.putBoolean(
																"inapp_for_full_target_package",
																true);
												editor.putBoolean(
														"IS_CHANGE_BASE_LANG",
														false);
												editor
														.putBoolean(
																"single_target_lang_purchased",
																true);
												editor.commit();
												// Each language is registered between begin and end
												// on a fresh unlocker; the base loader below follows
												// the same begin, per-language call, end order.
												GlobalPackageUnlocker globalLang = new GlobalPackageUnlocker(
														NewUpgradeDialog.this);
												globalLang
														.begin(NewUpgradeDialog.this);
												for (int i = 0; i < languageList
														.size(); i++) {
													globalLang
															.addPackage(languageList
																	.get(i));
												}
												globalLang
														.end(NewUpgradeDialog.this);
												BaseLanguageLoader baseLang = new BaseLanguageLoader(
														NewUpgradeDialog.this);
												baseLang
														.begin(NewUpgradeDialog.this);
												for (int i = 0; i < languageList
														.size(); i++) {
													baseLang
															.setLanguage(languageList
																	.get(i));
												}
												baseLang
														.end(NewUpgradeDialog.this);

											} else if (selectedProductId
													.equals("com.seltavik.ld.lang.removeads")) {
												// removeads also sets isPremium, while the ads
												// product below sets only the ad-removal flag.
												editor
														.putBoolean(
																"IS_CHANGE_BASE_LANG",
																false);
												editor.putBoolean("isPremium",
														true);
												editor
														.putBoolean(
																"to_check_remove_ads_inapp",
																true);
												editor.commit();
											}

											else if (selectedProductId
													.equals("com.seltavik.ld.lang.ads")) {
												editor
														.putBoolean(
																"IS_CHANGE_BASE_LANG",
																false);
												editor
														.putBoolean(
																"to_check_remove_ads_inapp",
																true);
												editor.commit();
											}

											else if (selectedProductId
													.equals("com.seltavik.ld.lang.convert_target_language_"
															+ targetLangName)) {
												// A bought target language becomes the current
												// target and both target and base languages are
												// marked for reloading.
												LanguageDatabase
														.getInstance(
																NewUpgradeDialog.this)
														.setTargetLanguage(
																pref
																		.getInt(
																				"target_language_id",
																				0),
																NewUpgradeDialog.this);
												editor.putBoolean(
														"isTargetPurchased",
														true);
												editor
														.putBoolean(
																"calling_for_target_language",
																true);
												editor.putBoolean(
														"calling for base language",
														true);
												editor
														.putBoolean(
																"single_target_lang_purchased",
																true);
												editor.putBoolean(
														"IS_CHANGE_BASE_LANG",
														false);
												editor.commit();
											} else {
												// For android.test.purchased the flags set in
												// checkAndPurchase pick the unlock, checked in order
												// global premium, remove ads, ads, target language.
												if (selectedProductId
														.equals("android.test.purchased")) {
													if (is_global_premium_purchase) {
														if (pref
																.getBoolean(
																		"CHANGE_CALL_SELECT_TARGET_LANG",
																		false)) {
															LanguageDatabase
																	.getInstance(
																			NewUpgradeDialog.this)
																	.setTargetLanguage(
																			pref
																					.getInt(
																							"target_language_id",
																							0),
																			NewUpgradeDialog.this);
															editor
																	.putBoolean(
																			"CHANGE_CALL_SELECT_TARGET_LANG",
																			false);
														}
														editor
																.putBoolean(
																		"to_check_inapp_for_global_package",
																		true);
														editor
																.putBoolean(
																		"to_check_inapp_for_base_language_switch",
																		true);
														editor
																.putBoolean(
																		"isPremium",
																		true);
														editor
																.putBoolean(
																		"to_check_remove_ads_inapp",
																		true);
														editor
																.putBoolean(
																		"isTargetPurchased",
																		true);
														editor
																.putBoolean(
																		"inapp_for_full_target_package",
																		true);
														editor
																.putBoolean(
																		"IS_CHANGE_BASE_LANG",
																		false);
														editor
																.putBoolean(
																		"single_target_lang_purchased",
																		true);
														editor.commit();
														GlobalPackageUnlocker globalLang = new GlobalPackageUnlocker(
																NewUpgradeDialog.this);
														globalLang
																.begin(NewUpgradeDialog.this);
														for (int i = 0; i < languageList
																.size(); i++) {
															globalLang
																	.addPackage(languageList
																			.get(i));
														}
														globalLang
																.end(NewUpgradeDialog.this);
														BaseLanguageLoader baseLang = new BaseLanguageLoader(
																NewUpgradeDialog.this);
														baseLang
																.begin(NewUpgradeDialog.this);
														for (int i = 0; i < languageList
																.size(); i++) {
															baseLang
																	.setLanguage(languageList
																			.get(i));
														}
														baseLang
																.end(NewUpgradeDialog.this);
													} else if (is_remove_ads_purchase) {
														editor
																.putBoolean(
																		"IS_CHANGE_BASE_LANG",
																		false);
														editor
																.putBoolean(
																		"isPremium",
																		true);
														editor
																.putBoolean(
																		"to_check_remove_ads_inapp",
																		true);
														editor.commit();

													} else if (is_ads_purchase) {
														editor
																.putBoolean(
																		"IS_CHANGE_BASE_LANG",
																		false);
														editor
																.putBoolean(
																		"to_check_remove_ads_inapp",
																		true);
														editor.commit();

													} else if (is_target_language_purchase) {
														LanguageDatabase
																.getInstance(
																		NewUpgradeDialog.this)
																.setTargetLanguage(
																		pref
																				.getInt(
																						"target_language_id",
																						0),
																		NewUpgradeDialog.this);
														editor
																.putBoolean(
																		"isTargetPurchased",
																		true);
														editor
																.putBoolean(
																		"IS_CHANGE_BASE_LANG",
																		false);
														editor
																.putBoolean(
																		"single_target_lang_purchased",
																		true);
														editor
																.putBoolean(
																		"calling_for_target_language",
																		true);
														editor
																.putBoolean(
																		"calling for base language",
																		true);
														editor.commit();
													}
												}
											}
											// Every restore path ends by marking that a purchase
											// exists and clearing both static language-change
											// flags, so restorePreviousLanguages will not undo the
											// change that was just unlocked.
											editor
													.putBoolean(
															"inapp_purchase",
															true);
											editor.apply();
											ActionBarHomeActivity.targetLanguageChanged = false;
											ActionBarHomeActivity.targetLanguageSelectionPending = false;

											// NEW_TASK with CLEAR_TOP restarts the app from
											// SplashActivity so every screen reloads with the new
											// flags, and this screen finishes.
											Intent in = new Intent().setClass(
													NewUpgradeDialog.this,
													SplashActivity.class);
											in
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP);

											startActivity(in);
											NewUpgradeDialog.this.finish();
										}
									})
							.setNegativeButton(labels.get("lblCancelAlert"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Cancelling the restore rolls back language changes
											// like pressing back, then closes the screen.
											dialog.cancel();
											restorePreviousLanguages(editor);
											NewUpgradeDialog.this.finish();
										}
									}).show();
					// The builder's show call must come first, because the dialog's message view
					// and buttons are looked up only after it has been shown.
					TextView messageText = (TextView) dialog
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					// The dialog text follows the same font choice as the toolbar in onCreate.
					if (pref.getBoolean("to_check_ttf_for_base", false)) {
						Typeface typeface = null;
						if (AppConfig.baseLanguageId == 45)
							typeface = Typeface.createFromAsset(
									NewUpgradeDialog.this.getAssets(),
									getString(R.string.TTF_Punjabi));
						else if (AppConfig.baseLanguageId == 37)
							typeface = Typeface.createFromAsset(
									NewUpgradeDialog.this.getAssets(),
									getString(R.string.TTF_Oriya));
						messageText.setTypeface(typeface);
						button.setTypeface(typeface);
						buttonCancel.setTypeface(typeface);
					} else {
						messageText.setTypeface(null, Typeface.NORMAL);
						button.setTypeface(null, Typeface.NORMAL);
						buttonCancel.setTypeface(null, Typeface.NORMAL);
					}
					dialog.show();
				} else {
					// The product is not owned, so the purchase flow starts; its result comes back
					// to onActivityResult and from there to purchaseListener.
					Log.d(TAG, "Launching purchase flow.");
					billing_helper.launchPurchaseFlow(NewUpgradeDialog.this, selectedProductId,
							REQUEST_CODE, purchaseListener);
				}
			}
		}
	};

	/**
	 * Handles the purchase result: failures roll back languages, and a success whose SKU equals
	 * the selected id writes the unlock flags for that product and restarts the app; a success for
	 * any other SKU changes nothing.
	 */
	OnPurchaseFinishedListener purchaseListener = new OnPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				System.out.println("Result :- " + result);
				handlePurchaseFailure();
			} else if (info.getSku().equals(
					selectedProductId)) {
				// A fresh editor is used here, not the activity field, and each branch commits its
				// flags synchronously before any unlocker runs.
				SharedPreferences pref = getSharedPreferences(
						"com.seltavik.ld.lang.german.myPref", 0);
				Editor editor = pref.edit();
				// Global premium sets every unlock flag, applies a pending target change and
				// registers all languages with both loaders.
				if (selectedProductId
						.equals("com.seltavik.ld.lang.global_premium")) {
					if (pref.getBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false)) {
						LanguageDatabase.getInstance(NewUpgradeDialog.this)
								.setTargetLanguage(
										pref.getInt("target_language_id", 0),
										NewUpgradeDialog.this);
						editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG",
								false);
					}

					editor.putBoolean("to_check_inapp_for_global_package", true);
					editor.putBoolean(
							"to_check_inapp_for_base_language_switch", true);
					editor.putBoolean("isPremium", true);
					editor.putBoolean("to_check_remove_ads_inapp", true);
					editor.putBoolean("isTargetPurchased", true);
					editor.putBoolean("inapp_for_full_target_package", true);
					editor.putBoolean("single_target_lang_purchased", true);
					editor.commit();
					GlobalPackageUnlocker globalLang = new GlobalPackageUnlocker(
							NewUpgradeDialog.this);
					globalLang.begin(NewUpgradeDialog.this);
					for (int i = 0; i < languageList.size(); i++) {
						globalLang.addPackage(languageList.get(i));
					}
					globalLang.end(NewUpgradeDialog.this);
					BaseLanguageLoader baseLang = new BaseLanguageLoader(
							NewUpgradeDialog.this);
					baseLang.begin(NewUpgradeDialog.this);
					for (int i = 0; i < languageList.size(); i++) {
						baseLang.setLanguage(languageList.get(i));
					}
					baseLang.end(NewUpgradeDialog.this);

				}

				else if (selectedProductId
						.equals("com.seltavik.ld.lang.convert_base_language")) {
					// The base language switch makes the stored base language id the default and
					// registers every language with the base loader.
					LanguageDatabase.getInstance(NewUpgradeDialog.this)
							.setDefaultLanguage(
									pref.getInt("base_language_id", 0),
									NewUpgradeDialog.this);
					editor.putBoolean("isBasePurchased", true);
					editor.putBoolean(
							"to_check_inapp_for_base_language_switch", true);
					editor.putBoolean("IS_CHANGE_BASE_LANG", false);
					editor.commit();
					BaseLanguageLoader baseLang = new BaseLanguageLoader(
							NewUpgradeDialog.this);
					baseLang.begin(NewUpgradeDialog.this);
					for (int i = 0; i < languageList.size(); i++) {
						baseLang.setLanguage(languageList.get(i));
					}
					baseLang.end(NewUpgradeDialog.this);
				} else if (selectedProductId
						.equals("com.seltavik.ld.lang.removeads")) {
					editor.putBoolean("IS_CHANGE_BASE_LANG", false);
					editor.putBoolean("isPremium", true);
					editor.putBoolean("to_check_remove_ads_inapp", true);
					editor.commit();

				} else if (selectedProductId
						.equals("com.seltavik.ld.lang.ads")) {
					editor.putBoolean("IS_CHANGE_BASE_LANG", false);
					editor.putBoolean("to_check_remove_ads_inapp", true);
					editor.commit();
				} else if (selectedProductId
						.equals("com.seltavik.ld.lang.convert_target_language_"
								+ targetLangName)) {
					LanguageDatabase.getInstance(NewUpgradeDialog.this)
							.setTargetLanguage(
									pref.getInt("target_language_id", 0),
									NewUpgradeDialog.this);
					editor.putBoolean("isTargetPurchased", true);
					editor.putBoolean("IS_CHANGE_BASE_LANG", false);
					editor.putBoolean("single_target_lang_purchased", true);
					editor.putBoolean("calling_for_target_language", true);
					editor.putBoolean("calling for base language", true);
					editor.commit();
				} else {
					// With the id android.test.purchased the product is not in the id itself, so
					// the flags set in checkAndPurchase choose the branch, in the same order as
					// the restore dialog.
					if (selectedProductId.equals("android.test.purchased")) {
						if (is_global_premium_purchase) {
							if (pref.getBoolean("CHANGE_CALL_SELECT_TARGET_LANG",
									false)) {
								LanguageDatabase.getInstance(NewUpgradeDialog.this)
										.setTargetLanguage(
												pref.getInt("target_language_id",
														0), NewUpgradeDialog.this);
								editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG",
										false);
							}

							editor.putBoolean("to_check_inapp_for_global_package",
									true);
							editor.putBoolean("to_check_inapp_for_base_language_switch",
									true);
							editor.putBoolean("isPremium", true);
							editor.putBoolean("to_check_remove_ads_inapp", true);
							editor.putBoolean("isTargetPurchased", true);
							editor.putBoolean("inapp_for_full_target_package", true);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.putBoolean("single_target_lang_purchased", true);
							editor.commit();
							GlobalPackageUnlocker globalLang = new GlobalPackageUnlocker(
									NewUpgradeDialog.this);
							globalLang.begin(NewUpgradeDialog.this);
							for (int i = 0; i < languageList.size(); i++) {
								globalLang.addPackage(languageList.get(i));
							}
							globalLang.end(NewUpgradeDialog.this);
							BaseLanguageLoader baseLang = new BaseLanguageLoader(
									NewUpgradeDialog.this);
							baseLang.begin(NewUpgradeDialog.this);
							for (int i = 0; i < languageList.size(); i++) {
								baseLang.setLanguage(languageList.get(i));
							}
							baseLang.end(NewUpgradeDialog.this);

						}

						else if (is_base_language_purchase) {
							LanguageDatabase.getInstance(NewUpgradeDialog.this)
									.setDefaultLanguage(
											pref.getInt("base_language_id", 0),
											NewUpgradeDialog.this);
							editor.putBoolean("isBasePurchased", true);
							editor.putBoolean(
									"to_check_inapp_for_base_language_switch",
									true);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.commit();
							BaseLanguageLoader baseLang = new BaseLanguageLoader(
									NewUpgradeDialog.this);
							baseLang.begin(NewUpgradeDialog.this);
							for (int i = 0; i < languageList.size(); i++) {
								baseLang.setLanguage(languageList.get(i));
							}
							baseLang.end(NewUpgradeDialog.this);
						} else if (is_remove_ads_purchase) {
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.putBoolean("isPremium", true);
							editor.putBoolean("to_check_remove_ads_inapp", true);
							editor.commit();

						} else if (is_ads_purchase) {
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.putBoolean("to_check_remove_ads_inapp", true);
							editor.commit();

						} else if (is_target_language_purchase) {
							LanguageDatabase.getInstance(NewUpgradeDialog.this)
									.setTargetLanguage(
											pref.getInt("target_language_id", 0),
											NewUpgradeDialog.this);
							editor.putBoolean("isTargetPurchased", true);
							editor.putBoolean("single_target_lang_purchased", true);
							editor.putBoolean("calling_for_target_language",
									true);
							editor.putBoolean("calling for base language", true);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.commit();
						}
					}
				}
				// These final writes are applied asynchronously after the branch commits; the
				// static language flags are cleared so no rollback undoes the purchase.
				editor.putBoolean("inapp_purchase", true);
				editor.apply();
				ActionBarHomeActivity.targetLanguageChanged = false;
				ActionBarHomeActivity.targetLanguageSelectionPending = false;

				// Restarts from SplashActivity in a new task with CLEAR_TOP, as the restore path
				// does.
				Intent i = new Intent().setClass(NewUpgradeDialog.this,
						SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				NewUpgradeDialog.this.finish();
			}
		}

	};

	/**
	 * When ads are still on, a new interstitial is requested while online; the billing helper is
	 * then disposed and nulled. The null check also covers the app-restart path of onCreate, where
	 * the helper was never created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!getApplicationContext().getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0).getBoolean(
				"to_check_remove_ads_inapp", false)) {
			try {
				if (AppConfig.isNetworkAvailable(NewUpgradeDialog.this)
						&& mInterstitialAd != null)
					mInterstitialAd = loadInterstitial();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		Log.d(TAG, "Destroying helper.");
		if (billing_helper != null)
			billing_helper.dispose();
		billing_helper = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Purchase results go to the billing helper first; only results it does not handle reach the
	 * default activity handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billing_helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Leaving rolls back language changes, then may show the interstitial. The ad is shown only
	 * online, without ad removal, with the counter at 2 or more and with a loaded ad, which then
	 * resets the counter to 0.
	 */
	@Override
	public void onBackPressed() {
		final Editor editor = pref.edit();
		// toLeave is set before anything else so a late billing failure does not show a toast.
		toLeave = true;
		restorePreviousLanguages(editor);
		if (AppConfig.isNetworkAvailable(this)) {
			if (!pref.getBoolean("to_check_remove_ads_inapp", false)) {
				if (interCounter >= 2) {
					try {
						if (mInterstitialAd != null) {
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
								// The counter resets only when the ad actually shows, so after
								// that it takes two more openings before the ad can show again.
								editor.putInt("for_inapp_interstitial_counter",
										0);
								editor.commit();
							} else {
								// With the ad not loaded yet, the stored counter is raised once
								// more so the next back press tries again.
								interCounter = pref.getInt(
										"for_inapp_interstitial_counter", 0);
								interCounter += 1;
								editor.putInt("for_inapp_interstitial_counter",
										interCounter);
								editor.commit();
								finish();
							}
						}
						finish();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * Puts back the languages in use before this screen opened, and always clears the pending
	 * target selection. A changed target gets its previous name and id back, with defaults "" and
	 * 0 when none were saved. A pending base change gets its previous name, id and translation
	 * name back and is reloaded through LanguageDatabase.
	 */
	private void restorePreviousLanguages(Editor editor) {
		targetLanguageSelectionPending = false;
		// The static flag is cleared before restoring, so a second call, such as back after a
		// failure, does not restore again.
		if (targetLanguageChanged) {
			targetLanguageChanged = false;
			editor.putString("target_language_name", pref.getString(
					"previous_selected_target_language", ""));
			editor.putInt("target_language_id", pref.getInt(
					"previous_selected_target_language_id", 0));
			// The reload flags written here mark the restored language for reloading.
			editor.putBoolean("calling_for_target_language", true);
			editor.apply();
		}
		// The base rollback depends on IS_CHANGE_BASE_LANG in the preference file; it is reset to
		// false in the same edit, so it runs only once per change.
		if (pref.getBoolean("IS_CHANGE_BASE_LANG", false)) {
			editor.putBoolean("IS_CHANGE_BASE_LANG", false);
			editor.putString("base_language_name", pref.getString(
					"previous_selected_base_language", null));
			editor.putInt("base_language_id", pref.getInt(
					"previous_selected_base_language_id", 0));
			editor.putBoolean("calling for base language", true);
			editor.putString("base_language_translation_name",
					pref.getString(
							"previous_selected_base_language_name_translation",
							null));
			editor.apply();
			// The restored base language is reported to analytics and reloaded through
			// HomeActivity.instance, not this activity, so that instance must exist when a base
			// change is rolled back.
			AnalyticsHelper.getInstance(HomeActivity.instance)
					.logContentSelect(
							"Current_Base_Language",
							pref.getString(
									"previous_selected_base_language", null));
			LanguageDatabase.getInstance(HomeActivity.instance).setDefaultLanguage(
					pref.getInt("previous_selected_base_language_id", 0),
					HomeActivity.instance);
			LanguageDatabase.getInstance(HomeActivity.instance).loadBaseLanguage(
					HomeActivity.instance, "");
			LanguageDatabase.getInstance(HomeActivity.instance).getLanguageNameById(
					pref.getInt("previous_selected_base_language_id", 0));
			System.out.println("previous target : "
					+ pref.getString("target_language_name", ""));
		}

	}
}
