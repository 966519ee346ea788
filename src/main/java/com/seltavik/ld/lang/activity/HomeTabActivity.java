package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.CategoryListFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.listener.OnItemSelectedListener;
import com.seltavik.ld.lang.listener.OnNavigationListener;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.AppHelper;

import java.util.HashMap;

/**
 * Tablet home screen. The category list sits in the left holder, and language or word lists go in
 * the right holder.
 */
public class HomeTabActivity extends HomeActivity implements
OnItemSelectedListener, OnNavigationListener {

	public View transparentView;
	private Fragment languageFragment;
	private Fragment categoryFragment;
	private Fragment wordFragment;
	private FragmentTransaction transaction;
	private FragmentTransaction rightTransaction;
	private ProgressDialog progressDialog;
	private Button languageButton;
	private Button categoryButton;
	private LinearLayout titleLayout;
	private TextView titleText;
	private Bundle fragmentArgs;
	private HashMap<String, String> labels;
	private LoadTabTask loadTask;
	private FloatingActionButton fab;

	public HomeTabActivity() {
		super(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.verifyLicense();
		// With license status 0 the screen closes before any layout is set.
		if (AppConfig.licenseStatus == 0) {
			AppConfig.showLicenseError(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_home);

		hideMenuItems=true;
		super.setupNavigation();

		labels = getLabels();

		transparentView = findViewById(R.id.transparent_view_tab);
		transparentView.setVisibility(View.GONE);
		transparentView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

		//Added Floating Action Button
		fab = (FloatingActionButton) findViewById(R.id.fab);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);

		languageButton = (Button) findViewById(R.id.btn_language);
		languageButton.setText(labels.get("lblLanguages"));
		categoryButton = (Button) findViewById(R.id.btn_category);
		titleText = (TextView) findViewById(R.id.tv_title);
		categoryButton.setText(labels.get("lblCategories"));
		fragmentArgs = new Bundle();
		
		// When the flag is set, the whole action bar title uses a typeface from assets chosen by
		// activeLanguageId. Ids 45 and 37 use the fonts named in resources, and any other id uses
		// the default.
		if(prefs.getBoolean("to_check_ttf_for_base", false)){
	    	Typeface titleFont = null;

	    	if(AppConfig.baseLanguageId == 45){
	    		titleFont	= Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
	    	}
	    	else if(AppConfig.baseLanguageId == 37){
	    		titleFont	= Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
	    	}else{
	    		titleFont = Typeface.DEFAULT;
	    	} 
	    	
	    	String pkgName = prefs.getString("pkgName", "");
	    	SpannableStringBuilder title = new SpannableStringBuilder(pkgName);
	    	// An empty pkgName gives a zero-length span.
	    	title.setSpan(new CustomTypefaceSpan("", titleFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    	getSupportActionBar().setTitle(title);
	    	
	    }else{
	    	getSupportActionBar().setTitle(prefs.getString("pkgName", ""));
	    }
		showCategoryList();

		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryButton
				.setBackgroundResource(R.drawable.tab_selected);
				languageButton
				.setBackgroundResource(R.drawable.tab_unselected);
				AppConfig.showView(titleLayout);
				// Each click starts a new task, and loadTask always points at the latest one.
				// onPreExecute runs inside execute(), so progressDialog is already the new dialog
				// when the listener is attached.
				loadTask = new LoadTabTask(0);
				loadTask.execute();
				progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						loadTask.cancel(true);
					}
				});
			}
		});

		languageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				languageButton
				.setBackgroundResource(R.drawable.tab_selected);
				categoryButton
				.setBackgroundResource(R.drawable.tab_unselected);
				AppConfig.showView(titleLayout);
				loadTask = new LoadTabTask(1);
				loadTask.execute();
				progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						loadTask.cancel(true);

					}
				});
			}
		});

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeTabActivity.this, GameActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
			}

		});
	}

	//Function to show or hide floating action button
	public void setFabVisible(Boolean shouldVisible){
		if(shouldVisible){
			fab.show();
		}else{
			fab.hide();
		}
	}

	@Override
	protected void onStart() {
		try{
			AnalyticsHelper.getInstance(this).initialize(this);
			AnalyticsHelper.getInstance(this).logEvent("Home tab page");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			AppHelper.getInstance(this).logMessage("Home tab page");
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try{
			AnalyticsHelper.getInstance(this).trackScreen("Home tab page");
			AnalyticsHelper.getInstance(this).setupAnalytics(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onLanguageSelected(int langId, String language,
			String languageCode) {
		// The left half of the title is always the fixed text "English(EN)".
		titleText.setText("English"+"(EN)"+"-"+language+"("+languageCode+")");
		showLanguageFragment(false, langId, language, languageCode);
	}

	@Override
	public void onCategorySelected(int catId, String lblCategory) {
		titleText.setText(lblCategory);
		showWordFragment(catId, lblCategory);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showCategoryList() {
		categoryFragment = new CategoryListFragment();
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.holder_left, categoryFragment);
		transaction.commit();
	}

	private void showLanguageFragment(final Boolean isParent, final int selLangId,
			final String language, final String selLangCode) {

		languageFragment = new LanguageListFragment();
		// Each fragment gets its own Bundle, so a later call does not change an earlier fragment's
		// arguments.
		fragmentArgs = new Bundle();
		fragmentArgs.putBoolean("isParent", isParent);
		fragmentArgs.putInt("selLangId", selLangId);
		fragmentArgs.putString("language", language);
		fragmentArgs.putString("selLangCode", selLangCode);
		languageFragment.setArguments(fragmentArgs);

		// Parent lists replace the left holder, and all others replace the right holder.
		if (isParent) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.holder_left, languageFragment);
			transaction.commit();
		} else {
			rightTransaction = getSupportFragmentManager().beginTransaction();
			rightTransaction.replace(R.id.holder_right, languageFragment);
			rightTransaction.commit();
		}

	}

	private void showWordFragment(int catId, String lblCategory) {
		wordFragment = new WordListFragment();
		fragmentArgs = new Bundle();
		fragmentArgs.putInt("categoryId", catId);
		fragmentArgs.putString("categoryName", lblCategory);
		wordFragment.setArguments(fragmentArgs);
		rightTransaction = getSupportFragmentManager().beginTransaction();
		rightTransaction.replace(R.id.holder_right, wordFragment);
		rightTransaction.commit();
	}

	private class LoadTabTask extends AsyncTask<Void, Void, Void> {
		int tabIndex;

		public LoadTabTask(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment transactions run here, on the main thread.
			loadTab();
			finishLoading(result);
		}

		@Override
		protected void onPreExecute() {
			// Back cancels the dialog, which also cancels the task through the listener set on
			// click. Touches outside the dialog do not.
			progressDialog = ProgressDialog
					.show(HomeTabActivity.this,
							null,
							labels.get("msgDataLoading"),
							true);

			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		protected Void loadTab(Void... params) {
			// Index 0, sent by the category button, puts the language list on the left and
			// category 1's words on the right. Any other index restores the category list.
			if (tabIndex == 0) {
				showLanguageFragment(true, -1, "", "");
				showWordFragment(1, "");
			} else {
				showCategoryList();
			}
			return null;
		}

		protected void finishLoading(Void result) {
			progressDialog.dismiss();
			AppConfig.hideView(titleLayout);
		}
	}
}
