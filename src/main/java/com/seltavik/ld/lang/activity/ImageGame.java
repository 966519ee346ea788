package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.fragment.ImageChallengeFragment;
import com.seltavik.ld.lang.fragment.ImageQuizFragment;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;

import java.util.HashMap;

/**
 * Hosts either the image challenge or the image quiz fragment, chosen by an intent extra.
 */
public class ImageGame extends ActionBarHomeActivity{
	
	private Fragment gameFragment;
	private HashMap<String, String> labels;
	private FragmentTransaction transaction;
	private String toolbarTitle;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        HomeActivity.instance.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).edit();
			
		AppConfig.verifyLicense();
		AppConfig.verifyLicense();
		
    	// With license status 0 the screen closes before any layout is set.
    	if (AppConfig.licenseStatus == 0) {
			AppConfig.showLicenseError(this);
			finish();
			return;
		}
    	setContentView(R.layout.activity_scramble);
		labels = getLabels();

		loadBannerAd(this,R.id.adViewLayout,R.id.adView,R.id.adViewRevMobBanner);
		
        int selectedCategory = getIntent().getIntExtra("selCategory", 0);
        
        // Only selCategory 1 picks the challenge. Any other value, including a missing extra that
        // defaults to 0, picks the quiz.
        if(selectedCategory == 1){
        	gameFragment = new ImageChallengeFragment();		//if category is 1: selected game is image challenge
			transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rl_fragment, gameFragment);
            toolbarTitle = labels.get("lblVisualRoundQuiz")+" "+labels.get("lblGameCategoryChallenge");
            transaction.commit();
        }else{
        	gameFragment = new ImageQuizFragment();			//else selected game is image quiz
			transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rl_fragment, gameFragment); 
            toolbarTitle = labels.get("lblVisualRoundQuiz");
            transaction.commit();
        }
        
        // Setting ToolBar
    	Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
    	// The toolbar is set up last because its title is chosen in the branch above.
    	setupToolbar(toolbarTitle, true, toolbar);
    }
	
	@Override
	protected void onStart() {
		try{
			AnalyticsHelper.getInstance(this).initialize(this);

			AnalyticsHelper.getInstance(this).logEvent("Image game game/challenge");

		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try{
			AnalyticsHelper.getInstance(this).trackScreen("Image game game/challenge");
		    AnalyticsHelper.getInstance(this).setupAnalytics(this);

		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Yes finishes the screen, and No only closes the dialog,
		// which has to be answered.
		AlertDialog.Builder exitAlertDialog = new AlertDialog.Builder(ImageGame.this);
		exitAlertDialog.setMessage(labels.get("msgExit"));
		exitAlertDialog.setPositiveButton(labels.get("lblYesAlert"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});

		exitAlertDialog.setNegativeButton(labels.get("lblNoAlert"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		exitAlertDialog.setCancelable(false).show();
	}
}
