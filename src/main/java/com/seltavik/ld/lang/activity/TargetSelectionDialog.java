/*
 * Lets the user pick a target language to pair with the base language, which is already fixed, and
 * then restarts the app from the splash screen. onCreate filters the active language list into
 * otherLanguages, fills the texts from stored labels and builds the target popup. Picking a row in
 * that popup writes the target id, the target name and a chosen flag to shared preferences. The
 * submit handler reads those keys back and refuses a missing choice or a choice equal to the base
 * language. Otherwise it stores the target as the default, switches the language database and
 * syncs the user category rows with the localized categories before relaunching. The preferences
 * object and the static languageSwitched flag are the state shared with the rest of the app.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TargetSelectionDialog extends Activity {

	// Declaring a PopupWindow
	public PopupWindow targetLanguagePopup,baseLanguagePopup;
	
	/* Offset int for offsetting PopupWindow */
	private int baseOffset, targetOffset;
	/**
	 * Stored screen width, read from preferences in onCreate. It is 0 when the key is absent,
	 * which makes both popup offsets 0 and the popup exactly 200 pixels wide.
	 */
	private int screenWidth;
	public  LanguageItem selectedLanguage;
	/**
	 * Active languages minus the base language and English, in sorted order. The popup adapter
	 * shows this list and the row click handler indexes into it by position, so the two must stay
	 * in the same order.
	 */
	public  ArrayList<LanguageItem> otherLanguages;
	/**
	 * Keys of the localized strings this screen needs; onCreate fetches them all into labels in a
	 * single call.
	 */
	private ArrayList<String> labelKeys;
	private HashMap<String, String> labels;
	protected SharedPreferences prefs;
	public ArrayList<LanguageItem> allLanguages = null;
	private Button targetLanguageButton;
	public com.seltavik.ld.lang.adapter.LanguageListAdapter2 targetAdapter;
    private SharedPreferences.Editor editor;
    private Button baseLanguageButton,submitButton;  
    private TextView baseLanguageMessage, titleView,targetTitle; 
    private RelativeLayout targetLayout;
    private ImageView backButton;
    private ActionBarHomeActivity actionBarHelper;
    private HashMap<String, String> translations;
    private ProgressBar progressBar;
    private String pendingText = "";
    /**
     * Set to true after a successful submit. Nothing in this class resets it, so it stays true for
     * the rest of the process.
     */
    public static boolean languageSwitched = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkAppState leaves appState at 0, the app is restarted and this activity closes
        // without building any views or listeners.
        AppConfig.checkAppState();
        if (AppConfig.appState == 0) {
            AppConfig.restartApp(this);
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_target_selection);
            labels = new HashMap<String, String>();
            labelKeys = new ArrayList<String>();
            labelKeys.add("lblSettingSelectionCategory");
            labelKeys.add("lblSelectLanguage");
            labelKeys.add("msgExit");
            labelKeys.add("lblYesAlert");
            labelKeys.add("lblNoAlert");
            labelKeys.add("lblSelectTargetLanguageTitle");
            labelKeys.add("lblSelectedBaseLanguageMsg");
            labelKeys.add("lblTargetLanguageButton");
            labelKeys.add("lblSelectDiffLangMsg");
            labelKeys.add("lblSelectBothLangMsg");
            labelKeys.add("lblChangeBaseLangMsg");
            labelKeys.add("lblEditWordSubmit");
            // Replaces the empty map created above with the stored strings for the listed keys.
            // Every message and dialog text on this screen is read from this map.
            labels = UserDataStore.getInstance(getApplicationContext())
                    .getStringValues(labelKeys);
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

            translations = ActionBarHomeActivity.getLabels();
            final int width = (int) (getResources().getDisplayMetrics().widthPixels * 1.0);

            titleView = (TextView) this.findViewById(R.id.tv_title);
            progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
            baseLanguageMessage = (TextView) findViewById(R.id.tv_base_msg);
            baseLanguageButton = (Button) findViewById(R.id.btn_base_language);
            targetTitle = (TextView) findViewById(R.id.tv_target_title);
            targetLayout = (RelativeLayout) findViewById(R.id.rl_target);
            targetLanguageButton = (Button) findViewById(R.id.btn_target_language);
            submitButton = (Button) findViewById(R.id.btn_submit);
            backButton = (ImageView) findViewById(R.id.iv_back);
            // The base language is only shown here, not chosen: the button is disabled and
            // displays the stored translated name that is set further down.
            baseLanguageButton.setEnabled(false);
            actionBarHelper = new ActionBarHomeActivity();
            System.out.println("base language1 name : " + AppConfig.baseLanguageName+prefs.getString("base_language_name", ""));
            selectedLanguage = new LanguageItem();
            // Loads the active languages for the given package name and the current base language
            // name.
            allLanguages = com.seltavik.ld.lang.utils.LanguageDatabase.loadActiveLanguages(this, "pkg_iLP_ldprodlangpkg", AppConfig.baseLanguageName);
            otherLanguages = new ArrayList<LanguageItem>();
            // Every language except the base language and English can be a target
            for (int idx = 0; idx < allLanguages.size(); idx++) {
                // The base check lower-cases only the item name, so it matches only when
                // AppConfig.baseLanguageName is itself lower case. English is excluded in any case.
                if (!allLanguages.get(idx).getName().toLowerCase().equals(AppConfig.baseLanguageName) && !allLanguages.get(idx).getName().equalsIgnoreCase("english")) {
                    // Each kept language is copied into a new LanguageItem, so marking a popup row
                    // as selected changes the copy and not the entry in allLanguages.
                    otherLanguages.add(new LanguageItem(allLanguages.get(idx).getId(), allLanguages.get(idx).getName(), allLanguages.get(idx).getImage(), allLanguages.get(idx).getCode(), allLanguages.get(idx).getTranslation(), allLanguages.get(idx).getDisplayName()));
                }
            }

            // Sorting happens before the popup is built, so the adapter's row positions match this
            // order.
            Collections.sort(otherLanguages, new HomePhoneActivity.LanguageNameComparator());
            // The page title and the target heading both use the same label key.
            actionBarHelper.setBaseText(this,titleView,labels.get("lblSelectTargetLanguageTitle"));
            actionBarHelper.setBaseText(this,baseLanguageMessage,labels.get("lblSelectedBaseLanguageMsg"));
            actionBarHelper.setBaseText(this,targetTitle,labels.get("lblSelectTargetLanguageTitle"));
            actionBarHelper.setBaseText(this,targetLanguageButton,labels.get("lblTargetLanguageButton"));
            actionBarHelper.setBaseText(this,submitButton,labels.get("lblEditWordSubmit"));
            screenWidth = prefs.getInt("screenWidth", 0);

            // Must run after otherLanguages is filled and screenWidth is read: the popup's adapter
            // wraps that list and its width is derived from that number.
            targetLanguagePopup = createTargetPopup();
            baseLanguageButton.setTypeface(null, Typeface.NORMAL);
            baseLanguageButton.setText(prefs.getString("base_language_translation_name", null));

            // Horizontal drop-down offsets come from the stored width by integer division. For
            // example, a width of 700 gives an offset of 100 for the target button and 140 for the
            // target row.
            targetOffset = screenWidth / 7;
            baseOffset = screenWidth / 5;

            //Base Language Button clicking will show the PopupWindow
            baseLanguageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseLanguagePopup.showAsDropDown(v, -5, 0);
                }
            });

            // Tapping anywhere in the target row opens the same popup as the button, but shifted
            // by the larger base offset.
            targetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetLanguagePopup.showAsDropDown(v, baseOffset, 0);
                }
            });
            //Target language list selection
            targetLanguageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetLanguagePopup.showAsDropDown(v, targetOffset, 0);
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both chosen flags must be true before a choice is accepted. The base flag's
                    // key is spelled with spaces, unlike the target key, and is read exactly as
                    // written.
                    if (prefs.getBoolean("calling_for_target_language", false) && prefs.getBoolean("calling for base language", false)) {
                        // Both ids default to 0, so if neither id is stored they compare as equal
                        // and the different-language message is shown.
                        if (prefs.getInt("target_language_id", 0) == prefs.getInt("base_language_id", 0)) {

                            actionBarHelper.showMessage(TargetSelectionDialog.this,labels.get("lblSelectDiffLangMsg"));
                        } else {
                            // commit writes synchronously, so the default and first-selected ids
                            // are stored before the database is switched and the app restarts.
                            editor = prefs.edit();

                            editor.putBoolean("to_check_language_selected", true);
                            editor.putInt("default_language_id", prefs.getInt("target_language_id", 0));
                            editor.putInt("first_selected_target_lang_id", prefs.getInt("target_language_id", 0));
                            editor.commit();
                            // Switches the language database to the chosen target id, which is
                            // read back from preferences.
                            com.seltavik.ld.lang.utils.LanguageDatabase.getInstance(TargetSelectionDialog.this).setTargetLanguage(prefs.getInt("target_language_id", 0), TargetSelectionDialog.this);

                            translations = new HashMap<String,String>();

                            // Reloads every stored string into translations, passing a null key
                            // list, after the switch.
                            translations = UserDataStore.getInstance(TargetSelectionDialog.this).getStringValues(null);
                            // finish only schedules the close, so the remaining steps of this
                            // handler still run.
                            TargetSelectionDialog.this.finish();
                            if(progressBar !=null)
                            progressBar.setVisibility(View.VISIBLE);
                            languageSwitched = true;
                            // Category rows are synced before the splash screen is started, so the
                            // restarted app finds them already in place.
                            syncLanguageData();
                            Intent i = new Intent().setClass(TargetSelectionDialog.this, SplashActivity.class);
                            // CLEAR_TOP closes any activities above an existing splash instance in
                            // its task. NEW_TASK lets the start come from this activity, which is
                            // already finishing.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    } else {
                        actionBarHelper.showMessage(TargetSelectionDialog.this,labels.get("lblSelectBothLangMsg"));
                    }

                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        try {
            // Analytics exceptions are caught and printed, so a failure there does not stop
            // super.onStart from running.
            AnalyticsHelper.getInstance(this).initialize(this);
            AnalyticsHelper.getInstance(this).logEvent("Selection page");
        } catch (Exception exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // As in onStart, an analytics exception is only printed, and super.onStop still runs.
            AnalyticsHelper.getInstance(this).trackScreen("Selection page");
            AnalyticsHelper.getInstance(this).setupAnalytics(this);
        } catch (Exception exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }
        super.onStop();
    }

	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Hides the spinner that submit made visible before the activity is destroyed.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Yes closes this screen and No only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(labels.get("lblChangeBaseLangMsg"));
		builder.setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
				TargetSelectionDialog.this.finish();
			}
		});
		builder.setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}				
		});
		final AlertDialog alert = builder.show();

		// The message view and the buttons exist only after show(), so they are styled afterwards.
		// The message is centred, and the message and both buttons use the normal typeface.
		TextView textView = (TextView) alert.findViewById(android.R.id.message);

		textView.setGravity(Gravity.CENTER);
		Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		textView.setTypeface(null, Typeface.NORMAL);
		positiveButton.setTypeface(null, Typeface.NORMAL);
		negativeButton.setTypeface(null, Typeface.NORMAL);
		alert.show();
	}

	/**
	 * Builds the target language drop-down: a ListView over otherLanguages inside a focusable
	 * PopupWindow. A row click records the choice in preferences and relabels the target button.
	 */
	public PopupWindow createTargetPopup() {

		int margin;
		PopupWindow popup = new PopupWindow(this);

		// We need to create a ListView
		ListView listView = new ListView(this);

		targetAdapter = new com.seltavik.ld.lang.adapter.LanguageListAdapter2(otherLanguages, this, true);
		listView.setAdapter(targetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reopens the same preferences file used in onCreate before editing it.
                prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);


                Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // The tapped row gets a very short fade-in of 10 milliseconds.
                animation.setDuration(10);
                view.startAnimation(animation);
                // Dismiss the popup window
                targetLanguagePopup.dismiss();
                // The position indexes otherLanguages directly, because the adapter shows that
                // list in the same order.
                otherLanguages.get(position).setSelected(true);
                actionBarHelper = new ActionBarHomeActivity();
                editor = prefs.edit();

                editor.putString("target_language_name", otherLanguages.get(position).getName());
                editor.putInt("target_language_id", otherLanguages.get(position).getId());

                // This is one of the two flags that submit requires before it accepts a choice.
                editor.putBoolean("calling_for_target_language", true);

                // commit is synchronous, so the name read back for the analytics call on the next
                // line is the one just stored.
                editor.commit();
                AnalyticsHelper.getInstance(TargetSelectionDialog.this).logContentSelect("Current_Target_Language", prefs.getString("target_language_name", null));

                // Languages 37 and 45 need their own font for the button text
                String alphabet = otherLanguages.get(position).getTranslation().toString();
                if (otherLanguages.get(position).getId() == 37){
                    actionBarHelper.setScriptFontText(TargetSelectionDialog.this, targetLanguageButton, alphabet);
                }else
                    if (otherLanguages.get(position).getId() == 45) {
                        actionBarHelper.setSpecialFontText(TargetSelectionDialog.this, targetLanguageButton, alphabet);
                    } else {
                    // Resetting the typeface keeps a font set by an earlier pick of language 37 or
                    // 45 from staying on the button.
                    targetLanguageButton.setTypeface(null, Typeface.NORMAL);
                    targetLanguageButton.setText(alphabet);
                }
			}
		});
		// A focusable popup takes key input, so pressing back closes the popup first.
		popup.setFocusable(true);

		// Both branches convert half the stored width, taken as dp, into pixels. For example, a
		// width of 400 at a density of 2.0 gives 200 dp, which becomes 400 px.
		if (prefs.getInt("screenWidth", 0) >= 600) {// For tablets

			margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, screenWidth / 2,
					this.getResources().getDisplayMetrics());
		} else {// non tablets
			margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, screenWidth / 2,
					getResources().getDisplayMetrics());
		}
		// The extra 200 is added in pixels after the conversion, so the example above ends up 600
		// px wide.
		margin += 200;
		popup.setWidth(margin);
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// Just before showing the PopupWindow, we need to attach out
		//ListView...which is our content View to the PopupWindow.
		popup.setContentView(listView);

		return popup;
	}

    /**
     * Makes the user category rows match the super categories localized for the stored base
     * language name. On an empty table all of them are inserted; otherwise each one is matched by
     * id.
     */
    private void syncLanguageData() {
        // On first use the table is empty, so all localized categories are inserted in one bulk
        // call.
        if(UserDataStore.isUserCategoryEmpty("user_category")){
            System.out.println(" base lang  : " + prefs.getString("base_language_name", ""));
            ArrayList<ContentCategory> supCategoriesLocalized = com.seltavik.ld.lang.utils.LanguageDatabase.getInstance(this).
                    getSuperCategoriesLocalized(prefs.getString("base_language_name", ""));
            UserDataStore.getInstance(this).insertUserCategories(supCategoriesLocalized);

        }else{
            // Each localized category is looked up by id among the stored user categories.
            ArrayList<UserCategory> userCategoryArrayList = UserDataStore.getInstance(this).getUserCategories();
            ArrayList<ContentCategory> supCategoriesLocalized = com.seltavik.ld.lang.utils.LanguageDatabase.getInstance(this).
                    getSuperCategoriesLocalized(prefs.getString("base_language_name", ""));

            for(int i = 0; i < supCategoriesLocalized.size(); i++){
                UserCategory stored = UserCategory.findById(userCategoryArrayList, supCategoriesLocalized.get(i).getId());

                // A stored match with status 0 deactivates that category. A category with no
                // stored row is inserted as a new row.
                if(stored != null){
                    // A stored row with any status other than 0 leaves its category unchanged.
                    if(stored.getStatus() == 0)
                        com.seltavik.ld.lang.utils.LanguageDatabase.getInstance(this).deactivateCategory(stored.getId());
                }else{
                    // The new row gets the category's id, English name, localized name and status;
                    // the last argument is always 1.
                    UserDataStore.getInstance(this).insertUserCategoryRow(supCategoriesLocalized.get(i).getId(),
                            supCategoriesLocalized.get(i).getEnglishName(), supCategoriesLocalized.get(i).getName(), supCategoriesLocalized.get(i).getStatus(), 1);

                }

            }

        }
    }
}
