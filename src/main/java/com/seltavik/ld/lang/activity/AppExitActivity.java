/*
 * Shows an exit confirmation dialog with a banner ad, and reports the user's choice back to the
 * activity that started it. Button texts come from the shared label map of ActionBarHomeActivity
 * when that map exists. The Yes button sets exitConfirmed, clears
 * ActionBarHomeActivity.isAppActive and stores isExit in preferences before finishing. Both
 * buttons end in the overridden finish, which returns RESULT_OK with IS_TO_APP_EXIT holding
 * exitConfirmed. The back key is ignored unless exitConfirmed is already set.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

/**
 * Asks the user to confirm leaving the app and shows a banner ad.
 */
public class AppExitActivity extends Activity {

	private Button exitYesButton;
	private Button exitLaterButton;
	/**
	 * Set only by the Yes handler; finish reads it for the result extra and onBackPressed reads it
	 * to allow back navigation.
	 */
	private boolean exitConfirmed;
	private HashMap<String, String> labels;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private LinearLayout adContainer;
	private AdView adView;
	private AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this runs
		// before the layout is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_app_exit);
		// When this returns null, the texts from the layout stay as they are.
		this.labels = ActionBarHomeActivity.getLabels();
		this.prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Activity.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		TextView exitTitle = (TextView) findViewById(R.id.exitTitle);
		TextView exitMessage = (TextView) findViewById(R.id.exitMsg);
		exitYesButton = (Button) findViewById(R.id.exitYes);
		exitLaterButton = (Button) findViewById(R.id.exitLater);
		RelativeLayout main_parent_layout = (RelativeLayout) findViewById(R.id.main_parent_layout);

        if (labels != null) {
            exitTitle.setText("Exit");
            exitMessage.setText(this.labels.get("msgExit"));
            exitYesButton.setText(this.labels.get("lblYesAlert"));
            exitLaterButton.setText(this.labels.get("lblNoAlert"));
        }

		this.exitYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before finish is called, because the overridden finish copies it
				// into the result Intent.
				exitConfirmed = true;
				// Disabling the button keeps a second tap from running the handler and finish
				// again.
				exitYesButton.setEnabled(false);
				ActionBarHomeActivity.isAppActive = false;
				prefsEditor.putBoolean("isExit", true);
				// apply writes to disk asynchronously, so finish does not wait for the write.
				prefsEditor.apply();
				finish();
			}
		});

		this.exitLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitLaterButton.setEnabled(false);
				finish();
			}
		});

		setupAd();
	}

	/**
	 * Builds a medium-rectangle ad only when isPremium is false. The container's height is set to
	 * 0 when the user is premium, when loading fails, or when building throws, so no empty space
	 * is left in the dialog.
	 */
	public void setupAd() {
		try {
			this.adContainer=(LinearLayout)findViewById(R.id.adViewLayout);

			if(this.prefs != null){
				if(!this.prefs.getBoolean("isPremium", false)){

					this.adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					this.adContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					adContainer.removeAllViews();
					this.adView=new AdView(this);

					adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
					adView.setAdUnitId(getString(R.string.adUnitBannerId));
					adView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					adContainer.addView(adView);
					try{
						final AdRequest.Builder builder = new AdRequest.Builder();

						if (this.adView != null) {
							// check if ad is simply non-personalized specifically
							if (this.prefs.getBoolean("is_ad_non_personalized", false)) {
								// These extras are added only when the stored flag is true;
								// otherwise a default request is built.
								Bundle extras = new Bundle();
								extras.putString("npa", "1");

								builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
							}

							this.adRequest = builder.build();
						}

						adView.loadAd(this.adRequest);

						adView.setAdListener(new AdListener() {

							@Override
							public void onAdOpened() {
								super.onAdOpened();
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								// Lets the container grow to the loaded ad's size again after any
								// earlier collapse.
								adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								adContainer.requestLayout();
								adView.requestLayout();
							}

							@Override
							public void onAdFailedToLoad(int error) {
								adContainer.getLayoutParams().height = 0;
								adContainer.requestLayout();
								super.onAdFailedToLoad(error);
							}
						});
					}catch(Exception e){
						if(adContainer!=null){
							adContainer.getLayoutParams().height = 0;
							adContainer.requestLayout();
						}
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}else{
					adContainer.getLayoutParams().height = 0;
				}
			}
		}catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void finish() {
		// Every exit path goes through here, so the caller always gets RESULT_OK; IS_TO_APP_EXIT
		// is true only after Yes.
		Intent intent = new Intent();
		intent.putExtra("IS_TO_APP_EXIT", this.exitConfirmed);
		this.setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed otherwise, so the dialog can be closed only with its buttons.
		if (exitConfirmed) {
			super.onBackPressed();
		}
	}
}
