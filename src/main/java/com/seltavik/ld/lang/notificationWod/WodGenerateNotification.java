/*
 * Builds and posts a word-of-the-day notification. The constructor runs on the caller's thread and
 * reads the target language, the base language and any stored category from preferences. If no
 * category is stored, it picks one at random, either from the user's categories with status 1 or
 * from the super category names. doInBackground then loads the notification labels and a random
 * word from that category. onPostExecute hands that word to showNotification, which fills in the
 * message text, points a tap at SplashActivity and posts the notification under id 100.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.UserCategory;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class WodGenerateNotification extends AsyncTask<Void, Void, Void> {

	private Context context;
	private WordEntity entity;
	private SharedPreferences prefs;
	private String targetLanguageName;
	private ArrayList<String> labelKeys;
	private HashMap<String, String> labels;

	private ArrayList<String> categoryNames = null;
	private String wodCategoryName;
	private ArrayList<UserCategory> userCategories = null;

	private String baseLanguageName;

	/**
	 * Each instance logs one analytics event and makes its database reads here on the calling
	 * thread. The category is fixed before execute runs.
	 */
	WodGenerateNotification(Context context) {
		this.context = context;

		// initialize variables
		this.targetLanguageName = null;
		this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		this.targetLanguageName = prefs.getString("target_language_name", "");
		this.wodCategoryName = prefs.getString("wordOfTheDayCategoryName", "");
		this.baseLanguageName = prefs.getString("base_language_name", "");
		AnalyticsHelper.getInstance(context).logEvent("wod_notification_count");

		// An empty stored name means a category is chosen for this run only. The choice is kept in
		// this instance and never written back to preferences.
		if (wodCategoryName.equalsIgnoreCase("")) {
			if (UserDataStore.getInstance(context).tableExists("user_category")) {
				userCategories = new ArrayList<UserCategory>();
				userCategories = UserDataStore.getInstance(context).getUserCategories();

				// Only categories whose status is 1 are candidates. For example, three user
				// categories with statuses 1, 0 and 1 give two names, and each is picked with
				// probability one half.
				if (userCategories != null && userCategories.size() > 0) {

					categoryNames = new ArrayList<String>();
					for (int index = 0; index < userCategories.size(); index++) {

						if (userCategories.get(index).getStatus() == 1) {

							categoryNames.add(userCategories.get(index).getCategoryName());
						}

					}
					System.out.println("replace words : " + categoryNames.size());
					// With no category of status 1, the super category names are the candidates.
					if (categoryNames.isEmpty()) {
						categoryNames = LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
					}

					// getting random category names
					Random rand = new Random();
					// nextInt needs a positive bound, which the fallback above keeps.
					wodCategoryName = categoryNames.get(rand.nextInt(categoryNames.size()));
					System.out.println("Wodcategoryname : " + wodCategoryName);
				} else {

					// The user_category table exists but yielded no categories, so the super
					// category names are the candidates.
					categoryNames = new ArrayList<String>();
					categoryNames = LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
					Random rand = new Random();
					wodCategoryName = categoryNames.get(rand.nextInt(categoryNames.size()));
				}

			} else {
				// Without a user_category table, the super category names are the only candidates.
				categoryNames = new ArrayList<String>();
				categoryNames = LanguageDatabase.getInstance(context).getSuperCategoryEnglishNames();
				Random rand = new Random();
				wodCategoryName = categoryNames.get(rand.nextInt(categoryNames.size()));
			}

		}
	}


	@Override
	protected Void doInBackground(Void... params) {
		fetchContent();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);


		showNotification(entity);
	}


	/**
	 * Runs on the background thread and fills labels and entity, which onPostExecute reads. If
	 * getRandomWord finds nothing, entity stays null and no notification is shown.
	 */
	private void fetchContent() {


		System.out.println("notification WodGenerateNotification");
		labels = new HashMap<String, String>();
		labelKeys = new ArrayList<String>();
		labelKeys.add("msgWordOfTheDay");
		labelKeys.add("lblAppName");
		labelKeys.add("lblsettingIsCalled");
		labelKeys.add("lblSettingIn");
		labelKeys.add("lblWodNotificationMessage");

		// The returned map is keyed by the five label names above; a key with no stored value
		// reads as null later.
		labels = UserDataStore.getInstance(context).getStringValues(labelKeys);
		entity = LanguageDatabase.getInstance(context).getRandomWord(wodCategoryName, baseLanguageName, targetLanguageName);

	}


	/**
	 * Expects fetchContent to have filled labels first. A null entity only logs and posts nothing.
	 */
	public void showNotification(WordEntity entity) {


		if (entity != null) {

			if (targetLanguageName != null) {
				// The name used in the message comes from the database column for the base
				// language and the stored target language id (default 0), not from the preference
				// read in the constructor.
				targetLanguageName = LanguageDatabase.getInstance(context).getLanguageColumnValue(prefs.getString("base_language_name", ""), prefs.getInt("target_language_id", 0));
			}

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = getNotificationIcon(context);
			// The template's placeholders are literal characters, and every occurrence of each is
			// replaced. For example, "@ is # in $" with word "cat", translation "mao" and language
			// "Mandarin" gives "cat is mao in Mandarin".
			String wod = labels.get("lblWodNotificationMessage");
			String message;
			if (wod != null){

				message = wod.replace("@", entity.getWordName()).replace("#",entity.getWordTranslation()).replace("$", targetLanguageName);

			}else {
				// An English sentence is used when no template label is stored.
				message = "'" + entity.getWordName() + "' is called '" + entity.getWordTranslation() + "' in  " + targetLanguageName + "!";

			}
			Intent notificationIntent = new Intent().setClass(context, SplashActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			System.out.println("WOD word:- " + entity.getWordName() + " & id:- " + entity.getId());
			// These extras tell SplashActivity which word to open and that it came from this
			// notification.
			notificationIntent.putExtra("categoryName", "Word of the day");
			notificationIntent.putExtra("wordName", entity.getWordName());
			notificationIntent.putExtra("wordId", entity.getId());
			notificationIntent.putExtra("fromWod", true);

			// A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
			// replaces its extras. An older notification would therefore open the newest word.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Channels exist only from Android O. The channel id must match the id passed to the
			// builder below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel("Language local notification", "Speak Mandarin Daily Notification", importance);
				mChannel.setDescription("Word of the day to make you indulge in the language!");
				mChannel.enableLights(true);
				mChannel.setLightColor(ContextCompat.getColor(context, R.color.bg_action_bar));
				mChannel.enableVibration(true);
				nm.createNotificationChannel(mChannel);

			}

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context, "Language local notification")
							.setContentIntent(contentIntent)
							.setSmallIcon(icon)
							.setTicker("Speak Mandarin")
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
							.setAutoCancel(true)
							.setContentTitle(labels.get("msgWordOfTheDay"))
							.setContentText(message)
							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText("" + message));
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 100 makes each new word replace the previous notification instead of
			// adding another.
			notificationManager.notify(100, mBuilder.build());


		} else {
			System.out.println("WOD word:- word empty ");
		}
	}


	/**
	 * From Lollipop on, the dedicated drawable is used as the small icon; earlier versions use the
	 * launcher icon.
	 */
	private int getNotificationIcon(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return R.drawable.android_l_logo;
		else
			return R.mipmap.ic_launcher;
	}

}
