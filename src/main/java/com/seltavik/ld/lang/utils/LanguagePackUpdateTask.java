/*
 * Checks for a newer language pack and installs it. The constructor gathers what the request
 * needs: alert texts, the language's translated name from the active language list, the registry
 * package key and code, and the installed version. doInBackground then sends a two-step key
 * request. When the service reports an update, applyUpdate checks the returned token, builds the
 * download URL, downloads the pack and records the new version. The language name is lowercased
 * once, and every lookup uses that form.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.common.LanguagePackDb;
import com.seltavik.ld.lang.common.LanguageRegistry;
import com.seltavik.ld.lang.model.LanguageInfo;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LanguagePackUpdateTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private boolean forceUpdate;
	private HashMap<String, String> messages;
	private ArrayList<String> messageKeys;
	private String localLangName;
	private final SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private String delimiter = "~~";
	private String token = "";
	private String updateUrl;
	private String localVersion;
	private String remoteVersion;
	private boolean updateAvailable;
	private String languageCode;
	private String requestParams;
	private String downloadParams;
	private LanguagePackDb packDb;
	private String languageName;
	private LanguageInfo languageInfo;
	private String languageKey;
	private String packageId;
	private ArrayList<LanguageItem> packs;
	private String fileName;
	
	public LanguagePackUpdateTask(Context context, String languageName, boolean forceUpdate) {
		this.context = context;
		this.languageName = languageName.toLowerCase();
		this.forceUpdate = forceUpdate; 
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		messages = new HashMap<String, String>();
		messageKeys = new ArrayList<String>();
		messageKeys.add("lblOkAlert");
		messageKeys.add("lblAudioUpdateMsg");
		messageKeys.add("lblAppRateReminder");
		messageKeys.add("msgInternetErrorAlert");
		messageKeys.add("msgError");
		messages = UserDataStore.getInstance(context).getStringValues(messageKeys);
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		packs = new ArrayList<LanguageItem>();
		packs = LanguageDatabase.loadActiveLanguages(context,
				"pkg_iLP_ldprodlangpkg" ,
				AppConfig.baseLanguageName);

		// The pack whose name equals languageName, ignoring case and spaces, supplies
		// localLangName. If several match, the last one wins; if none match, localLangName stays
		// null.
		for(int i=0; i<packs.size(); i++ ){
			System.out.println("extracting lang name : " +  this.languageName+  " "+  packs.get(i).getName() + " "+ packs.get(i).getTranslation());
			if (packs.get(i).getName().toLowerCase().replace(" ", "").
					equalsIgnoreCase(this.languageName.toLowerCase().replace(" ", "")))
				localLangName = packs.get(i).getTranslation();
		}

		LanguageRegistry.getInstance(context);
		languageInfo = LanguageRegistry.languages.get(this.languageName.replaceAll(" ", ""));
		// A missing registry entry throws here; the exception is caught and languageKey and
		// languageCode stay null.
		try {
			languageKey = languageInfo.getPackageKey();
			languageCode = languageInfo.getLanguageCode();

		} catch (Exception e) {
			e.printStackTrace();
		}
		packDb = new LanguagePackDb(context);
		packDb.open(context);
		packageId = "com.seltavik.language.pack." + this.languageName.replaceAll(" ", "");
		localVersion = packDb.getVersion(this.languageName.toLowerCase());
		if (localVersion == null || localVersion.equalsIgnoreCase("")) {
			localVersion = "0.0";
		}
		System.out.println("new url2:-" + this.languageName + " - " + localVersion);
		// The check request carries the package id, the installed version (0.0 when none is
		// recorded) and a client key built from the package key.
		requestParams = "act=getkey&packageId=" + packageId + "&version=" + localVersion + "&clientKey=" + 
				AppConfig.buildClientKey(languageKey, "secret");
		downloadParams = "act=download&packageId=" + packageId + "&token=";

	}
	
	@Override
	protected Void doInBackground(Void... params) {
		String result = "";
		HttpFetcher httpClient = new HttpFetcher();
		try {
			// The first fetch yields a URL, and fetching that URL yields the JSON reply. A failure
			// in either step leaves result empty, so no update is applied.
			result = httpClient.fetch(httpClient.fetch("http://content.example/packagedownloads?" + requestParams));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("new url2:-" + result);
		if (result != null) {
			try {
				if (!result.equalsIgnoreCase("")) {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					// Only status "false" signals an update; the token, remote version and file
					// name are taken from that same reply.
					if (status != null && status.equalsIgnoreCase("false")) {
						updateAvailable = true;
						token = json.optString("token");
						remoteVersion = json.optString("version");
						fileName = json.optString("fileName");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (updateAvailable) {
			applyUpdate();
		}
		return null;
	}

	private void applyUpdate() {
		String key = null;
		String decryptAES = null;
		try {
			decryptAES = AppConfig.decrypt(token);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		String encr = null;
		String expectedKey = null;

		// The decrypted token holds "<download key>~~<language check key>".
		if (decryptAES != null && decryptAES.contains(delimiter)) {
			key = decryptAES.split(delimiter)[1].trim();
			expectedKey = AppConfig.buildClientKey(languageCode, "secret");
			encr = AppConfig.buildClientKey(decryptAES.split(delimiter)[0].trim(), "secret");
		} 
		// A download URL is built only when the second token part equals the client key made from
		// the language code. The first part, turned into a client key, becomes the download token.
		// A failed decryption or a missing delimiter leaves key null, so this check fails.
		if (key != null && expectedKey != null && key.equalsIgnoreCase(expectedKey)) {
			downloadParams = downloadParams + encr;
			updateUrl = "http://content.example/packagedownloads?" + downloadParams;
		}

		// When offline, nothing is downloaded and the stored version is left unchanged. The alert
		// text comes from the strings loaded in the constructor.
		if (AppConfig.isNetworkAvailable(context)) {

			try {
				System.out.println(" localLangName :" + localLangName);
				AppConfig.downloadPackage(context, updateUrl, languageName, packageId, false, forceUpdate, localLangName);
				// the new version is recorded only once it is installed, so a failed download is retried
				if (packDb.hasVersion(languageName.toLowerCase())) {
					packDb.updateVersion(languageName.toLowerCase(), remoteVersion);
				} else {
					packDb.insertVersion(languageName.toLowerCase(), remoteVersion);
				}
				// The version row is keyed by the lowercase name: it is updated if present and
				// inserted on first install, and the database is refreshed after either case.
				packDb.refresh(context);
				System.out.println("new url2:-" + languageName + " - " + remoteVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppConfig.showAlert(messages.get("msgInternetErrorAlert"), context);
		}

	}

}
