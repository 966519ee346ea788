/*
 * Shows three in-app purchase offers, prices them from a stored currency rate, and takes a tapped
 * offer through Google Play billing to unlocked content. A buy button stores its product id in
 * productId, which both billing listeners later read, and starts an inventory query.
 * inventoryListener then either offers to restore a product already owned or launches the purchase
 * flow, whose result returns through onActivityResult into purchaseListener. Both success paths
 * write the same unlock flags to the shared preferences file, run the language unlock helpers and
 * restart SplashActivity. A visit counter in the same preferences decides whether an interstitial
 * ad is loaded and shown when the user backs out.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.BaseLanguageLoader;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PremiumActivity extends ActionBarHomeActivity {
	// The helper object
	private IabHelper billingHelper;
	/**
	 * Display strings keyed by label name. Every title, message and alert text on this page is
	 * looked up here, so a missing key yields null text.
	 */
	private HashMap<String, String> labels;
	private TextView singleTargetMessage,wordMessage,globalMessage;
	private LinearLayout singleTargetUnlock,wordsUnlock,globalUnlock;
	private TextView singleTargetTitle,wordTitle,globalTitle;
	private Button singleTargetBuyButton, wordBuyButton,globalBuyButton;
	private TextView singleTargetPriceView,wordPriceView,globalPriceView;
	private String baseLanguageName;
    /**
     * Used together with a rate of 1.0 when no positive currency rate is stored, so prices fall
     * back to the base dollar amounts.
     */
    private String currencySymbolDefault = "$";
    /**
     * Multiplier applied to every base price. It is read from preferences in onCreate and forced
     * to 1.0 when it is zero or negative.
     */
    private float currencyPrice;
    private String currencySymbol;
    /**
     * Formatted prices, each the currency symbol plus the rate times a base amount. Only the
     * single-target, word and global prices are put into views.
     */
    private String singleTargetPrice,fullAppPrice,wordPrice,globalPrice,spareWordPrice;
    private String sourcePage;
	private AdRequest adRequest;
	/**
	 * Opened in onCreate only after the app-state check passes, so it stays null when onCreate
	 * returns early; onDestroy checks for that.
	 */
	SharedPreferences prefs;
	
	//Tracking Inapp purchase
	private Boolean pendingBaseLanguageBuy=false;
	/**
	 * These flags, together with pendingBaseLanguageBuy above, are raised by the matching buy
	 * button. The android.test.purchased branches read them to decide which offer the test product
	 * stands for.
	 */
	private Boolean pendingRemoveAdsBuy=false;
	private Boolean pendingWordsBuy=false;
	private Boolean pendingTargetBuy=false;
	private Boolean pendingGlobalBuy=false;
	/**
	 * Editor on the preferences file, used in onCreate to raise the interstitial visit counter.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	// Debug tag, for logging
	private final String logTag = "InApp";
	// Product currently being purchased
	private String productId;
	// (arbitrary) request code for the purchase flow

	private final int purchaseRequestCode = 10001;

	/**
	 * Names of all languages from LanguageDatabase. After a global purchase or restore, each name
	 * is passed to the package unlocker and to the base language loader; an empty list leaves only
	 * the begin and end calls.
	 */
	ArrayList<String> selectedLanguages = new ArrayList<String>();
	
	/**
	 * Holds the upgradeCallFor intent extra, or 0 when the extra is absent.
	 */
	private int upgradeSource = 0;
		
	/**
	 * Created only for non-premium users whose visit counter has reached 2, so it can be null in
	 * onBackPressed and onDestroy.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Visit count after this visit's increment; an ad is created here and shown on exit only at 2
	 * or more.
	 */
	private int interstitialCounter = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A state of 0 sends the user through AppConfig.restartApp and finishes without building
		// any UI, which leaves every field null.
		AppConfig.checkAppState();
		if (AppConfig.appState == 0) {
			AppConfig.restartApp(this);
			finish();
		} else {
			prefs = getApplicationContext().getSharedPreferences(
					"com.seltavik.ld.lang.german.myPref", 0);
			setContentView(R.layout.activity_upgrade_hindi);
			Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
			labels = getLabels();
			// When this flag is set, the toolbar title is drawn in a font asset chosen by
			// AppConfig.baseLanguageId. Id 45 loads the TTF_Punjabi asset, 37 loads TTF_Oriya, and
			// any other id keeps Typeface.DEFAULT.
			boolean toCheckForBase = prefs.getBoolean("to_check_ttf_for_base",
					false);
			if (toCheckForBase) {
				Typeface tfToUse = Typeface.DEFAULT;
				if (AppConfig.baseLanguageId == 45) {
					tfToUse = Typeface.createFromAsset(getAssets(),
							getString(R.string.TTF_Punjabi));
				} else if (AppConfig.baseLanguageId == 37) {
					tfToUse = Typeface.createFromAsset(getAssets(),
							getString(R.string.TTF_Oriya));
				}

				// The span covers the whole title, from 0 to its length. The spanned title is set
				// on the action bar after setupToolbar, so it is the last title applied.
				SpannableStringBuilder title = new SpannableStringBuilder(
						labels.get("lblInAppTitle"));

				title.setSpan(new CustomTypefaceSpan("", tfToUse), 0, title.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				setupToolbar(
						labels.get("lblInAppTitle"),
						true, toolbar);
				getSupportActionBar().setTitle(title);
			} else {
				setupToolbar(
						labels.get("lblInAppTitle"),
						true, toolbar);

			}

			// Loaded once here; the unlock loops in both billing listeners iterate this list.
			selectedLanguages = LanguageDatabase
					.getInstance(PremiumActivity.this).getAllLanguageNames();

			SharedPreferences MyPrefs = getSharedPreferences(
					"com.seltavik.ld.lang.german.myPref", 0);
			prefsEditor = MyPrefs.edit();
			// The counter is read, incremented, committed and read again, so interstitialCounter
			// holds the stored value after this visit. A first visit moves 0 to 1 and loads no ad;
			// the second moves 1 to 2 and loads one.
			interstitialCounter = MyPrefs.getInt("for_inapp_interstitial_counter", 0);	//for showing interstitial on user exit
			prefsEditor.putInt("for_inapp_interstitial_counter",++interstitialCounter);
			prefsEditor.commit();
			interstitialCounter = MyPrefs.getInt("for_inapp_interstitial_counter", 0);
			boolean premium = MyPrefs.getBoolean("isPremium", false);
			
			// Premium users never get the ad. Others have it loaded here so it can be ready by the
			// time onBackPressed runs.
			if(!premium && interstitialCounter >= 2){
				interstitialAd = new InterstitialAd(PremiumActivity.this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.adMobInterstitialId));
				adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
				
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed(); 
						// Closing the ad ends this page, because onBackPressed shows the ad
						// instead of finishing.
						PremiumActivity.this.finish();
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
				});
			}

			singleTargetMessage = ((TextView) findViewById(R.id.message_single_target));
			wordMessage = ((TextView) findViewById(R.id.message_word));
			globalMessage = ((TextView) findViewById(R.id.message_global));

			singleTargetUnlock = ((LinearLayout) findViewById(R.id.single_target_unlock));
			wordsUnlock = ((LinearLayout) findViewById(R.id.words_unlock));
			globalUnlock = ((LinearLayout) findViewById(R.id.global_unlock));

	        singleTargetTitle = ((TextView)findViewById(R.id.title_single_target));
			wordTitle = ((TextView)findViewById(R.id.title_word));
	        globalTitle = ((TextView)findViewById(R.id.title_global));

			singleTargetBuyButton = ((Button) findViewById(R.id.single_target_buy));
			wordBuyButton = ((Button) findViewById(R.id.word_buy));
			globalBuyButton = ((Button) findViewById(R.id.global_buy));

			singleTargetPriceView = ((TextView)findViewById(R.id.single_target_price));
			wordPriceView = ((TextView)findViewById(R.id.word_price));
			globalPriceView = ((TextView)findViewById(R.id.global_price));

			baseLanguageName = MyPrefs.getString("base_language_name", null);
			setBaseText(PremiumActivity.this,singleTargetTitle, labels.get("lblUnlockLanguage"));
			setBaseText(PremiumActivity.this,wordTitle, labels.get("lblWordsInappTitle"));
			setBaseText(PremiumActivity.this,globalTitle, labels.get("lblFullAppInappTitle"));
			setBaseText(PremiumActivity.this,singleTargetMessage,
					labels.get("lblUnlockTarget"));
			setBaseText(PremiumActivity.this,wordMessage,
					labels.get("lblWordsUnlockMsg"));
			setBaseText(PremiumActivity.this,globalMessage,
					labels.get("lblFullAppMsg"));

			// A stored rate of 0 or less, including the 0.0 default when nothing is stored, is
			// reset to 1.0 with the dollar symbol.
			currencyPrice = MyPrefs.getFloat("currencyPrice", 0.0f);
			currencySymbol = MyPrefs.getString("currencySymbol", "");

			if (currencyPrice <= 0) {
				currencyPrice = 1.0f;
				currencySymbol = currencySymbolDefault;
			}
            // The pattern keeps at most two decimals and drops trailing zeros. At rate 1.0 the
            // single-target price is "$0.99"; at rate 80 it is 0.99 * 80 = 79.2, shown as the
            // symbol followed by 79.2. The default locale's decimal separator is used.
            DecimalFormat df = new DecimalFormat("###.##");
            singleTargetPrice = currencySymbol + df.format(0.99 * currencyPrice);
			fullAppPrice = currencySymbol + df.format(7.99 * currencyPrice);
			wordPrice = currencySymbol + df.format(1.99 * currencyPrice);
	        globalPrice = currencySymbol + df.format(2.49 * currencyPrice);
            spareWordPrice = currencySymbol +  df.format(1.99 * currencyPrice);

			singleTargetPriceView.setText(singleTargetPrice);
			wordPriceView.setText(wordPrice);
            globalPriceView.setText(globalPrice);

			sourcePage = getIntent().getStringExtra("fromPage");

			// isPremium marks the remove-ads product as owned, so the word offer is disabled and
			// dimmed to half opacity. isTargetPurchased does the same for the single-target offer,
			// and the global offer always stays enabled.
			boolean isPurchasedRemoveAds = MyPrefs.getBoolean("isPremium",
					false);
			if (isPurchasedRemoveAds) {
				wordBuyButton.setEnabled(false);
				wordsUnlock.setAlpha(0.5f);
			}
			boolean isPurchasedTarget = MyPrefs.getBoolean("isTargetPurchased",
					false);
			if (isPurchasedTarget) {
				singleTargetBuyButton.setEnabled(false);
				singleTargetUnlock.setAlpha(0.5f);
            }

			// An absent fromPage extra becomes an empty string before onStart passes sourcePage to
			// analytics.
			if (sourcePage == null) {
				sourcePage = "";
			}

			upgradeSource = getIntent().getIntExtra(
					"upgradeCallFor", 0);


			
			 String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	        

			billingHelper = new IabHelper(this, base64EncodedPublicKey);

			billingHelper.enableDebugLogging(false); // debug logging off

			Log.d(logTag, "Starting setup.");
			// Setup runs asynchronously. A failure only shows the in-app problem alert, and the
			// buy buttons below are wired either way.
			billingHelper
					.startSetup(new IabHelper.OnSetupFinishedListener() {

						public void onIabSetupFinished(IabResult result) {
							Log.d(logTag, "Setup finished.");

							if (!result.isSuccess()) {
								// Oh noes, there was a problem.
								showInAppProblem();
								return;
							}

							// IAB is fully set up.
							Log.d(logTag, "Setup successful.");

						}
					});

			// Buy button
			singleTargetBuyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every buy button follows the same path. With a network, it records
					// productId, raises its pending flag, disables itself so it cannot be tapped
					// again during the query, and queries the inventory for that one product.
					// Without a network it shows the internet alert, and any exception shows the
					// generic error alert.
					try {
						if (AppConfig.isNetworkAvailable(PremiumActivity.this)) {
							AnalyticsHelper.getInstance(PremiumActivity.this)
									.logEvent("Unlock Now button clicked.");
							productId = "com.seltavik.ld.lang.convert_base_language";
							System.out.println("pkg Id = " + productId);
							pendingBaseLanguageBuy = true;
							singleTargetBuyButton.setEnabled(false);
							Log.d(logTag, "Quering Inventory");

							List<String> productIds = new ArrayList<String>();
							productIds.add(productId);
							billingHelper.queryInventoryAsync(true, productIds,
									inventoryListener);

						} else {
							AppConfig.showAlert(labels
									.get("msgInternetErrorAlert"),
									PremiumActivity.this);
						}
					} catch (Exception e) {
						AppConfig.showAlert(getString(R.string.msg_error),
								PremiumActivity.this);
					}
				}
			});

			wordBuyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (AppConfig.isNetworkAvailable(PremiumActivity.this)) {
							AnalyticsHelper.getInstance(PremiumActivity.this)
									.logEvent("Unlock Now button clicked.");
							// The remove-ads product sits behind the word offer's button.
							productId = "com.seltavik.ld.lang.removeads";
							System.out.println("pkg Id = " + productId);
							pendingRemoveAdsBuy = true;

							wordBuyButton.setEnabled(false);

							Log.d(logTag, "Quering Inventory");

							List<String> productIds = new ArrayList<String>();
							productIds.add(productId);
							billingHelper.queryInventoryAsync(true, productIds,
									inventoryListener);

						} else {
							AppConfig.showAlert(labels
									.get("msgInternetErrorAlert"),
									PremiumActivity.this);
						}
					} catch (Exception e) {
						AppConfig.showAlert(getString(R.string.msg_error),
								PremiumActivity.this);
					}
				}
			});
			globalBuyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (AppConfig.isNetworkAvailable(PremiumActivity.this)) {
							AnalyticsHelper.getInstance(PremiumActivity.this)
									.logEvent("Unlock Now button clicked.");

							// The global premium product; completing it also sets the remove-ads
							// and target-purchase flags.
							productId = "com.seltavik.ld.lang.global_premium";
							System.out.println("pkg Id = " + productId);
							pendingGlobalBuy = true;

							globalBuyButton.setEnabled(false);

							Log.d(logTag, "Quering Inventory");

							List<String> productIds = new ArrayList<String>();
							productIds.add(productId);
							billingHelper.queryInventoryAsync(true, productIds,
									inventoryListener);

						} else {
							AppConfig.showAlert(labels
									.get("msgInternetErrorAlert"),
									PremiumActivity.this);
						}
					} catch (Exception e) {
						AppConfig.showAlert(getString(R.string.msg_error),
								PremiumActivity.this);
					}
				}
			});

		}
	}

	@Override
	protected void onStart() {
		// Analytics is initialized before logging that the premium page was opened, tagged with
		// the fromPage source. Any failure is printed so that super.onStart still runs.
		try {
			AnalyticsHelper.getInstance(this).initialize(this);
			AnalyticsHelper.getInstance(PremiumActivity.this).logContentSelect(
					"Premium Page", sourcePage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AnalyticsHelper.getInstance(PremiumActivity.this).logEventWithParams(
					"Premium Page", null);
			AnalyticsHelper.getInstance(this).setupAnalytics(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Runs after queryInventoryAsync from a buy button and reads the shared productId, so it acts
	 * on the offer tapped most recently. A failed query only shows the problem alert. An owned
	 * product brings up a restore dialog instead of a second charge. Otherwise the purchase flow
	 * launches with request code 10001, and its result arrives through onActivityResult.
	 */
	IabHelper.OnInventoryQueryListener inventoryListener = new IabHelper.OnInventoryQueryListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(logTag, "Querying inventory finished.");

			if (result.isFailure()) {
				showInAppProblem();
			} else {
				Log.d(logTag, "Querying inventory was successful.");

				if (inventory.hasPurchase(productId)) {
					AlertDialog alert = new AlertDialog.Builder(
							PremiumActivity.this).setMessage(
							labels.get("msgInAppRestoreAlert"))
							.setCancelable(false)
							.setPositiveButton(
									labels.get("lblOkAlert"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// Confirming restores the product by writing the same
											// preference flags as a fresh purchase, then restarts
											// the app at SplashActivity.
											SharedPreferences shared = getSharedPreferences(
													"com.seltavik.ld.lang.german.myPref", 0);
											SharedPreferences.Editor editor = shared
													.edit();
											int i;
											// Global premium sets all four unlock flags and
											// commits them before unlocking. Every language name
											// then goes through GlobalPackageUnlocker and
											// BaseLanguageLoader, each bracketed by begin and end
											// calls.
											if (productId
													.equals("com.seltavik.ld.lang.global_premium")) {
												editor.putBoolean(
														"to_check_inapp_for_global_package",
														true);
												editor.putBoolean("isPremium",
														true);
												editor.putBoolean(
														"to_check_remove_ads_inapp",
														true);
												editor.putBoolean(
														"isTargetPurchased",
														true);
												editor.commit();
											GlobalPackageUnlocker pu = new GlobalPackageUnlocker(
														PremiumActivity.this);
												pu.begin(PremiumActivity.this);
												for (int j = 0; j < selectedLanguages
														.size(); j++) {
													pu.addPackage(selectedLanguages
															.get(j));
												}
												pu.end(PremiumActivity.this);
                                                BaseLanguageLoader loader = new BaseLanguageLoader(
														PremiumActivity.this);
												loader.begin(PremiumActivity.this);
												for (i = 0; i < selectedLanguages
														.size(); i++) {
													loader.setLanguage(selectedLanguages
															.get(i));
												}
												loader.end(PremiumActivity.this);
											} else if (productId
													.equals("com.seltavik.ld.lang.convert_base_language")) {

												// The target language becomes the id looked up for
												// "ENGLISH" and the default language the id for
												// "MANDARIN"; after that the three target-purchase
												// flags are committed.
												LanguageDatabase
														.getInstance(
																PremiumActivity.this)
														.setTargetLanguage(
																LanguageDatabase
																		.getInstance(
																				PremiumActivity.this)
																		.getLanguageIdByName(
																				"ENGLISH"),
																PremiumActivity.this);
												LanguageDatabase
														.getInstance(
																PremiumActivity.this)
														.setDefaultLanguage(
																LanguageDatabase
																		.getInstance(
																				PremiumActivity.this)
																		.getLanguageIdByName(
																				"MANDARIN"),
																PremiumActivity.this);

												editor.putBoolean(
														"isTargetPurchased",
														true);
												editor.putBoolean(
														"calling_for_target_language",
														true);
												editor.putBoolean(
														"calling for base language",
														true);
												editor.commit();

											} else if (productId
													.equals("com.seltavik.ld.lang.removeads")) {
												editor.putBoolean("isPremium",
														true);
												editor.putBoolean(
														"to_check_remove_ads_inapp",
														true);
												editor.commit();
											} else if (productId
													.equals("android.test.purchased")) {
												if (pendingGlobalBuy) {
													editor.putBoolean(
															"to_check_inapp_for_global_package",
															true);
													editor.putBoolean(
															"isPremium", true);
													editor.putBoolean(
															"to_check_remove_ads_inapp",
															true);
													editor.putBoolean(
															"isTargetPurchased",
															true);
													editor.commit();
												GlobalPackageUnlocker pu = new GlobalPackageUnlocker(
															PremiumActivity.this);
													pu.begin(PremiumActivity.this);
													for (int k = 0; k < selectedLanguages
															.size(); k++) {
														pu.addPackage(selectedLanguages
																.get(k));
													}
													pu.end(PremiumActivity.this);
                                                    BaseLanguageLoader loader = new BaseLanguageLoader(
															PremiumActivity.this);
													loader.begin(PremiumActivity.this);
													for (int k = 0; k < selectedLanguages
															.size(); k++) {
														loader.setLanguage(selectedLanguages
																.get(k));
													}
													loader.end(PremiumActivity.this);
												} else if (pendingBaseLanguageBuy) {
													LanguageDatabase
															.getInstance(
																	PremiumActivity.this)
															.setTargetLanguage(
																	LanguageDatabase
																			.getInstance(
																					PremiumActivity.this)
																			.getLanguageIdByName(
																					"ENGLISH"),
																	PremiumActivity.this);
													LanguageDatabase
															.getInstance(
																	PremiumActivity.this)
															.setDefaultLanguage(
																	LanguageDatabase
																			.getInstance(
																					PremiumActivity.this)
																			.getLanguageIdByName(
																					"MANDARIN"),
																	PremiumActivity.this);

													editor.putBoolean(
															"isTargetPurchased",
															true);
													editor.putBoolean(
															"calling_for_target_language",
															true);
													editor.putBoolean(
															"calling for base language",
															true);
													editor.commit();

												} else if (pendingRemoveAdsBuy) {
													editor.putBoolean(
															"isPremium", true);
													editor.putBoolean(
															"to_check_remove_ads_inapp",
															true);
													editor.commit();
												}
											}
											// SplashActivity starts with CLEAR_TOP and NEW_TASK
											// and this page finishes, so the app reloads from the
											// splash screen with the new flags.
											Intent mIntent = new Intent()
													.setClass(
															PremiumActivity.this,
															SplashActivity.class);
											mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(mIntent);
											PremiumActivity.this.finish();
										}
									})
							.setNegativeButton(
									labels.get("lblCancelAlert"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Declining the restore closes the page without
											// writing any flag.
											dialog.cancel();
											PremiumActivity.this.finish();
										}
									}).show();
					
				// The message view and buttons are read from the dialog after show(), so fonts are
				// applied to the visible dialog. Fonts follow the same 45 and 37 rule as the
				// toolbar; for other ids tfToUse stays null, which setTypeface treats as the
				// default face.
				TextView textView = (TextView) alert.findViewById(android.R.id.message);
					textView.setGravity(Gravity.CENTER);
				Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
				Typeface tfToUse = null;
				if (prefs.getBoolean("to_check_ttf_for_base",
						false)) {
					if (AppConfig.baseLanguageId == 45) {
						tfToUse = Typeface.createFromAsset(getAssets(),
								getString(R.string.TTF_Punjabi));
					} else if (AppConfig.baseLanguageId == 37) {
						tfToUse = Typeface.createFromAsset(getAssets(),
								getString(R.string.TTF_Oriya));
					}
					textView.setTypeface(tfToUse);
					btnPositive.setTypeface(tfToUse);
					btnNegative.setTypeface(tfToUse);
				} else {
					// Without the font flag, the texts are reset to the normal style of the
					// default face.
					textView.setTypeface(null, Typeface.NORMAL);
					btnPositive.setTypeface(null, Typeface.NORMAL);
					btnNegative.setTypeface(null, Typeface.NORMAL);
				}

					alert.show();

				} else {

					Log.d(logTag, "Launching purchase flow.");

					billingHelper.launchPurchaseFlow(
							PremiumActivity.this,
							productId, purchaseRequestCode, purchaseListener);
				}
			}
		}
	};

	/**
	 * Shared by setup, inventory query and purchase failures; it shows the msgInAppProblem label
	 * as an alert.
	 */
	void showInAppProblem() {
		AppConfig.showAlert(this.labels.get("msgInAppProblem"), this);
	}

	// Callback for when a purchase is finished
	IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
		// Called by IabHelper after handleActivityResult processes the purchase result. A failure
		// prints the result and shows the problem alert. A SKU that differs from productId does
		// nothing and leaves the page open. A match writes the same flags and runs the same
		// unlocks as the restore dialog, then restarts at SplashActivity.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				System.out.println("Result :- " + result);
				showInAppProblem();
				return;
			} else {
				if (purchase.getSku().equals(productId)) {

					SharedPreferences shared = getSharedPreferences(
							"com.seltavik.ld.lang.german.myPref", 0);
					SharedPreferences.Editor editor = shared.edit();

					int i;
					if (productId.equals("com.seltavik.ld.lang.global_premium")) {
						editor.putBoolean("to_check_inapp_for_global_package",
								true);
						editor.putBoolean("isPremium", true);
						editor.putBoolean("to_check_remove_ads_inapp", true);
						editor.putBoolean("isTargetPurchased", true);
						editor.commit();
                        GlobalPackageUnlocker pu = new GlobalPackageUnlocker(
								PremiumActivity.this);
						pu.begin(PremiumActivity.this);
						for (i = 0; i < selectedLanguages.size(); i++) {
							pu.addPackage(selectedLanguages.get(i));
						}
						pu.end(PremiumActivity.this);
                        BaseLanguageLoader loader = new BaseLanguageLoader(
								PremiumActivity.this);
						loader.begin(PremiumActivity.this);
						for (i = 0; i < selectedLanguages.size(); i++) {
							loader.setLanguage(selectedLanguages.get(i));
						}
						loader.end(PremiumActivity.this);
					} else if (productId
							.equals("com.seltavik.ld.lang.convert_base_language")) {

						LanguageDatabase.getInstance(PremiumActivity.this)
								.setTargetLanguage(
										LanguageDatabase.getInstance(
                                                PremiumActivity.this)
												.getLanguageIdByName("ENGLISH"),
                                                PremiumActivity.this);
                        LanguageDatabase.getInstance(PremiumActivity.this)
								.setDefaultLanguage(
										LanguageDatabase.getInstance(
                                                PremiumActivity.this)
												.getLanguageIdByName("MANDARIN"),
                                                PremiumActivity.this);

						editor.putBoolean("isTargetPurchased", true);
						editor.putBoolean("calling_for_target_language", true);
						editor.putBoolean("calling for base language", true);
						editor.commit();

					} else if (productId.equals("com.seltavik.ld.lang.removeads")) {
						editor.putBoolean("isPremium", true);
						editor.putBoolean("to_check_remove_ads_inapp", true);
						editor.commit();
					} else if (productId.equals("android.test.purchased")) {
						// As in the restore dialog, the pending flags decide which offer the test
						// product completes, checked in the same order.
						if (pendingGlobalBuy) {
							editor.putBoolean(
									"to_check_inapp_for_global_package", true);
							editor.putBoolean("isPremium", true);
							editor.putBoolean("to_check_remove_ads_inapp", true);
							editor.putBoolean("isTargetPurchased", true);
							editor.commit();
                            GlobalPackageUnlocker pu = new GlobalPackageUnlocker(
									PremiumActivity.this);
							pu.begin(PremiumActivity.this);
							for (int m = 0; m < selectedLanguages.size(); m++) {
								pu.addPackage(selectedLanguages.get(m));
							}
							pu.end(PremiumActivity.this);
                            BaseLanguageLoader loader = new BaseLanguageLoader(PremiumActivity.this);
							loader.begin(PremiumActivity.this);
							for (int m = 0; m < selectedLanguages.size(); m++) {
								loader.setLanguage(selectedLanguages.get(m));
							}
							loader.end(PremiumActivity.this);
						} else if (pendingBaseLanguageBuy) {

							LanguageDatabase.getInstance(PremiumActivity.this)
									.setTargetLanguage(
											LanguageDatabase.getInstance(
                                                    PremiumActivity.this)
													.getLanguageIdByName(
                                                            "ENGLISH"),
                                            PremiumActivity.this);
                            LanguageDatabase.getInstance(PremiumActivity.this)
									.setDefaultLanguage(
											LanguageDatabase.getInstance(
                                                    PremiumActivity.this)
													.getLanguageIdByName(
                                                            "MANDARIN"),
                                            PremiumActivity.this);

							editor.putBoolean("isTargetPurchased", true);
							editor.putBoolean("calling_for_target_language",
									true);
							editor.putBoolean("calling for base language", true);
							editor.commit();

						} else if (pendingRemoveAdsBuy) {
							editor.putBoolean("isPremium", true);
							editor.putBoolean("to_check_remove_ads_inapp", true);
							editor.commit();
						}
					}
					Intent mIntent = new Intent().setClass(PremiumActivity.this, SplashActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
					PremiumActivity.this.finish();
				}

			}
		}
	};

	// We're being destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate handed back to SplashActivity before setting anything up
		if (prefs == null) {
			return;
		}

		// Users without the remove-ads flag get a fresh ad load on the way out; any exception from
		// it is printed and ignored, and the billing helper is still disposed.
		boolean premiumEnabled = prefs.getBoolean("to_check_remove_ads_inapp",
				false);
		if (!premiumEnabled) {
			try {
				interstitialAd.loadAd(adRequest);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		Log.d(logTag, "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Purchase-flow results go to the billing helper, which reports them to purchaseListener.
		// Only results it does not claim reach the superclass.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	@Override
	public void onBackPressed() {
		// For non-premium users at a counter of 2 or more, a loaded ad is shown and the stored
		// counter resets to 0; the page then closes from onAdClosed. If the ad has not loaded, the
		// stored counter rises once more, so a stored 2 becomes 3, and the page closes. Premium
		// users and earlier visits simply finish.
		SharedPreferences MyPrefs = prefs;
		SharedPreferences.Editor editor = MyPrefs.edit();
		boolean premiumEnabled = MyPrefs.getBoolean("isPremium",false);
		
		if(!premiumEnabled) {							//if user has purchased not shown ad
			if(interstitialCounter >= 2){
				try {
					if (interstitialAd != null) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							editor.putInt("for_inapp_interstitial_counter",0);
							editor.commit();
						} else {
							interstitialCounter = MyPrefs.getInt("for_inapp_interstitial_counter", 0);
							editor.putInt("for_inapp_interstitial_counter", ++interstitialCounter);
							editor.commit();
							PremiumActivity.this.finish();
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

}
