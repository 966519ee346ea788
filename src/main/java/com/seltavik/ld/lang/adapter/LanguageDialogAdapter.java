/*
 * Shows a lock on each row that GlobalPackageUnlocker reports as locked, and greys out the row
 * matching AppConfig.targetLanguageId. After a click the adapter chooses a path from these checks
 * in order: the full-package flag, isTargetPurchased together with this language being unlocked,
 * the language's own unlock state, whether an alert audio package is stored, and how old that
 * package is. After any of these paths the hosting activity is finished, so the context passed in
 * must be an Activity.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.GlobalPackageUnlocker;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseActivity;
import com.seltavik.ld.lang.activity.PremiumActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog list of languages. A click stores the row as the target language, then either restarts
 * through SplashActivity or opens PremiumActivity.
 */
public class LanguageDialogAdapter extends BaseAdapter{
	
	private ArrayList<LanguageItem> languages;
	private Context context;
	private LayoutInflater inflater;
	private ActionBarHomeActivity homeActivity;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	/**
	 * Forwarded unchanged as the fromPage extra whenever PremiumActivity is opened.
	 */
	private String fromPage;
	private GlobalPackageUnlocker purchaseHelper ; 

	
	public LanguageDialogAdapter(ArrayList<LanguageItem> languages,Context context, String fromPage){
		this.context = context;
		this.languages = languages;
		this.fromPage = fromPage;
        // Started once per adapter, before any row asks isUnlocked in getView or onClick.
        purchaseHelper = new GlobalPackageUnlocker(context);
        purchaseHelper.begin(context);
		//load purchase shared prefs
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", SplashActivity.MODE_PRIVATE);
		// One editor is kept for the adapter's life and reused by every click.
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		homeActivity = new ActionBarHomeActivity();
		// Cleared each time a dialog adapter is built; apply writes it asynchronously.
		prefsEditor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false).apply();
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return languages.get(position).getId();
	}

	@Override
	public View getView(final int  position, View convertView, ViewGroup parent) {
		
		// Because each row is inflated anew, the lock visibility, grey background and disabled
		// state below always start from the layout defaults.
		View v = inflater.inflate(R.layout.list_item_dialog,parent, false);
		TextView nameText = (TextView) v.findViewById(R.id.tv_name);
		ImageView lockImg=(ImageView) v.findViewById(R.id.lock);
		nameText.setText(toTitleCase(languages.get(position).getName()));
		// The lock shows only for names the unlocker reports as locked; unlocked rows keep the
		// layout's default visibility.
		if(!purchaseHelper.isUnlocked(languages.get(position).getName()))
		{
			lockImg.setVisibility(View.VISIBLE);
		}
		
		// setting alternate colors to items
		if(position % 2 == 1){
			v.setBackgroundResource(R.color.listcolor1);
		}else{
			v.setBackgroundResource(R.color.listcolor2);
		}

		// The current target language is greyed out and disabled, and a disabled view does not
		// fire its click listener, so it cannot be picked again.
		if(languages.get(position).getId() == AppConfig.targetLanguageId)
		{
			v.setBackgroundResource(R.color.grey);
			v.setEnabled(false);
			nameText.setTextColor(context.getResources().getColor(R.color.game_color));
		}
				
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				
				languages.get(position).setSelected(true);
				  prefsEditor.putString("target_language_name", languages.get(position).getName());
				  prefsEditor.putInt("target_language_id", languages.get(position).getId());
				  prefsEditor.putBoolean("calling_for_target_language", true);
				  // commit writes synchronously, so every later getInt of target_language_id in
				  // this listener returns the clicked row's id.
				  prefsEditor.commit();
				  notifyDataSetChanged();
               System.out.println("Language id:- "+ prefs.getInt("target_language_id", 0));
				  
 
					
					
				   // First path: the full target package flag skips all unlock checks and switches
				   // the target in LanguageDatabase at once.
				   if(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref" ,Context.MODE_PRIVATE).
							getBoolean("inapp_for_full_target_package", false))		
				   {
					   LanguageDatabase.getInstance(context).setTargetLanguage(prefs.getInt("target_language_id",0),context);
                       Intent i=new Intent().setClass(context, SplashActivity.class);
                       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       v.getContext().startActivity(i);
					   
				   }else if(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref" ,Context.MODE_PRIVATE).
						getBoolean("isTargetPurchased", false)&& 
						(purchaseHelper.isUnlocked(LanguageDatabase.getInstance(context).getLanguageName(prefs.getInt("target_language_id",0)))))
                    {

                        // Second path: isTargetPurchased counts only when this particular language
                        // is also unlocked.
                        LanguageDatabase.getInstance(context).setTargetLanguage(prefs.getInt("target_language_id",0),context);
                        Intent i=new Intent().setClass(context, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(i);
                        
                        			   
                    }else																		
					{
                      System.out.println("Not purchased till now");  
						long dateLastLaunch = System.currentTimeMillis();
					 
						 // A locked language records the choice again through a fresh editor and
						 // opens PremiumActivity, without changing the target in LanguageDatabase.
						 if(!purchaseHelper.isUnlocked(LanguageDatabase.getInstance(context).getLanguageName(prefs.getInt("target_language_id",0))))
						 {
							 Intent i=new Intent(context,PremiumActivity.class);
							 languages.get(position).setSelected(true);
							  prefsEditor = prefs.edit();
							  prefsEditor.putString("target_language_name", languages.get(position).getName());
							  prefsEditor.putInt("target_language_id", languages.get(position).getId());
							  prefsEditor.putBoolean("calling_for_target_language", true);
							  prefsEditor.commit();
			                  i.putExtra("fromPage", fromPage);
			                  v.getContext().startActivity(i);
						 }
						 else if(!UserDataStore.getInstance(context).hasAlertAudioPackage(prefs.getString("target_language_name",null)))
						 {
							 
								// The language is unlocked but no alert audio package is stored
								// for its name, so the switch happens at once.
								LanguageDatabase.getInstance(context).setTargetLanguage(prefs.getInt("target_language_id",0),context);
			                    Intent i=new Intent().setClass(context, SplashActivity.class);
			                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                    v.getContext().startActivity(i);
						 
						 }					
						else 
						{
						String dateAudioAdded =UserDataStore.getInstance(context).getAudioDate(prefs.getString("target_language_name",null));
						// Long.parseLong throws NumberFormatException if the stored date is null
						// or not numeric.
						long dateLastLaunch1 = Long.parseLong(dateAudioAdded);
						System.out.println("dateLastLaunch= "+dateLastLaunch1);
						
						// 172800000 ms is 48 hours. Example: if audio was added at time T, a click
						// at T+50 h gives linearDay >= oneDayLater, so PremiumActivity opens with
						// upgradeCallFor 2; a click at T+10 h switches the target and restarts
						// through SplashActivity.
						long oneDayLater = dateLastLaunch1 + 172800000;
						long linearDay = dateLastLaunch + 0;
				         if (linearDay >= oneDayLater)
						 {
							// This path also casts context to BaseActivity, so the host must be
							// one.
							Intent i=new Intent((BaseActivity) context,PremiumActivity.class);
			                i.putExtra("upgradeCallFor", 2);//set flag to show dialog as per need 
			                i.putExtra("fromPage", fromPage);
			                v.getContext().startActivity(i);         
						  
							 }
						 else
						 {
							 LanguageDatabase.getInstance(context).setTargetLanguage(prefs.getInt("target_language_id",0), context);
			                   Intent i=new Intent().setClass(context, SplashActivity.class);
			                   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                   v.getContext().startActivity(i);
						 }
						}

						
					}
				((Activity) context).finish();		
							
			}

		});
	
		return v;
	}
	
	 /**
	  * Capitalises the first letter of each run of ASCII letters and lower-cases the rest of the
	  * run, leaving other characters as they are. For example, "bRAZILIAN portuguese" gives
	  * "Brazilian Portuguese". A non-ASCII letter breaks a run: "françAIS" gives "FrançAis". A
	  * null name throws from matcher.
	  */
	 private static String toTitleCase(String str) {

	        StringBuffer s = new StringBuffer();

	        // Declare a Matcher object
	        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
	        while (m.find()) {
	            m.appendReplacement(
	                    s,
	                    m.group(1).toUpperCase()
	                            + m.group(2).toLowerCase());
	        }
	        return m.appendTail(s).toString();
	    } // toTitleCase()
	

}
