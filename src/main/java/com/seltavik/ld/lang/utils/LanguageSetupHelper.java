/*
 * Downloads the interface texts for the base language, prepares the user's category list, then
 * restarts the splash screen. startSetup runs only when online or when texts are already stored.
 * Its background step saves the texts and sets preference flags. The post-execute step reads one
 * of those flags to choose between applying the base language and showing an error that closes the
 * activity. Because the flags live in the shared preference file, a flag left true by an earlier
 * run also counts as success.
 */
package com.seltavik.ld.lang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.mandarin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageSetupHelper {
	Context context ;
	private ProgressDialog progressDialog ;
	private SharedPreferences prefs; 
	private HttpFetcher httpClient;
	private SharedPreferences.Editor editor;


	public LanguageSetupHelper(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		// The progress dialog is created here, so the context must be able to show dialogs. It
		// must also be an Activity for the error path that closes the screen, since that path
		// casts it.
		progressDialog = new ProgressDialog(context);
	}
	
	@SuppressLint("StaticFieldLeak") public void startSetup() {
		if (AppConfig.isNetworkAvailable(context) || !UserDataStore.getInstance(context).isStringValuesEmpty()) {
			new AsyncTask<Void, Void, Void>() {



				@Override
				protected void onPreExecute() {

					// Back can dismiss the dialog but touching outside cannot. Dismissing it does
					// not stop the background request.
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("loading.......");
					progressDialog.show();
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... arg0) {

					final ArrayList<HashMap<String,String>> messages = new ArrayList<HashMap<String,String>>();
					try {
						httpClient = new HttpFetcher();

						String reply = httpClient
								.fetch("http://lang-service.example/qna/get/language/?format=json&framework=ld&app_id=YOUR_APP_ID&lang_code="

										+ LanguageDatabase.getInstance(context).getLanguageCode(AppConfig.baseLanguageId));


						if (reply != null && reply.length() > 0) {
							JSONObject jsonObject = new JSONObject(reply);
							try{
								JSONObject messagesObject = jsonObject.getJSONObject("messages");
								// The texts sit under "messages" in an array named by the
								// lowercase base language code; each element's key and text become
								// a one-entry map.
								JSONArray array = messagesObject.optJSONArray(LanguageDatabase.getInstance(context).getLanguageCode(AppConfig.baseLanguageId).toLowerCase());

								if(array!=null){

									for (int i = 0; i < array.length(); i ++) {
										HashMap<String,String> data = new HashMap<String, String>();
										JSONObject jObj = array.getJSONObject(i);
										data.put(jObj.optString("key").toString(), jObj.optString("text").toString());
										messages.add(data);
									}
									System.out.println("size of arrayList "+ messages.size());

									// Success stores every text and sets the flag that
									// onPostExecute checks, with changeDefaultLanguageCalled reset
									// to false.
									UserDataStore.getInstance(context).storeStringValues(messages);
									editor = prefs.edit();
									editor.putBoolean("to_check_first_base_language_translation", true);
									editor.putBoolean("changeDefaultLanguageCalled", false);
									editor.commit();
								} else {
									// A reply without the language's array clears all three flags,
									// so the post-execute step reports failure. An empty reply or
									// a parse error leaves the flags as they were.
									editor = prefs.edit();
									editor.putBoolean("to_check_first_base_language_translation", false);
									editor.putBoolean("changeDefaultLanguageCalled", false);
									editor.putBoolean("to_check_language_selected", false);
									editor.commit();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}



				@Override
				protected void onPostExecute(Void result) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					// On success the categories are prepared first, the language is then marked
					// selected, and SplashActivity is started as a new task that clears the
					// activities above it.
					if (prefs.getBoolean("to_check_first_base_language_translation", false)) {
						applyBaseLanguage();
						prefs.edit().putBoolean("to_check_language_selected", true).apply();
						
						Intent aIntent = new Intent().setClass(context, SplashActivity.class);
						aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
						context.startActivity(aIntent);
						
					} else {
						showMessage("Unable to download Language messages, please try again!", true);
					}
				}

			}.execute();
		} else {
			showMessage("Requires internet connectivity. Please try again later.", false);
		}
	}
	
	/**
	 * Pressing OK always stores isExit as true. The context is cast to Activity and finished only
	 * when finishActivity is set, so the offline message leaves the screen open.
	 */
	private void showMessage(String message, final boolean finishActivity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(message);
		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				editor = prefs.edit();
				editor.putBoolean("isExit", true);
				editor.commit();
				if (finishActivity) {
					((Activity)context).finish();
				}
			}
		});
		ad.show();
	}
	
	private void applyBaseLanguage() {
		// When no categories are stored yet, every localized super category for the saved base
		// language name is inserted.
		if (UserDataStore.isUserCategoryEmpty("user_category")) {
			System.out.println(" base lang  : "+prefs.getString("base_language_name", ""));
			ArrayList<ContentCategory> superCategories =
					 LanguageDatabase.getInstance(context).getSuperCategoriesLocalized(prefs.getString("base_language_name", ""));
			UserDataStore.getInstance(context).insertUserCategories(superCategories);
			System.out.println("list size category "+ superCategories.size());
		} else {
			ArrayList<UserCategory> userCategories = UserDataStore.getInstance(context).getUserCategories();
			ArrayList<ContentCategory> superCategories = LanguageDatabase.getInstance(context).getSuperCategoriesLocalized(prefs.getString("base_language_name", ""));
			// Otherwise categories are merged by id. A stored one with status 0 is deactivated in
			// the language database, a stored active one is left alone, and an unknown one is
			// inserted with its own status and 1. For stored {1: status 0, 2: status 1} and super
			// categories {1, 2, 3}, category 1 is deactivated, 2 is untouched and 3 is inserted.
			for(int i=0; i<superCategories.size(); i++) {
				// each super category is paired with the stored category of the same id
				UserCategory stored = UserCategory.findById(userCategories, superCategories.get(i).getId());
				if (stored != null) {
					if (stored.getStatus() == 0) {
						LanguageDatabase.getInstance(context).deactivateCategory(stored.getId());
					}
				} else {
					UserDataStore.getInstance(context).insertUserCategoryRow(superCategories.get(i).getId(), superCategories.get(i).getEnglishName(), superCategories.get(i).getName(), 
							superCategories.get(i).getStatus(), 1);
				}
			}
		}
	}
}
