/*
 * Finds the download address of a purchased package and installs the package in the background.
 * When online, it reports the purchase with the device id and gets a URL from a signed request. It
 * then fetches that URL and reads the text of an item element from the XML reply. That text is
 * passed to downloadPackage, together with a cache key derived from the package name and the given
 * download token.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.seltavik.ld.lang.common.AppConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class PurchasedPackageTask extends AsyncTask<Integer, Integer, Void> {
	private Context appContext;
	private String androidId;
	boolean forceUpdate = false;
	private String cacheKey;
	private String packageName;
	private HttpFetcher httpClient;
	private String packageData;
	private String downloadToken;
	private HashMap<String, String> messages;
	private ArrayList<String> messageKeys;

	public PurchasedPackageTask(Context context, String packageName, String downloadTokenStr, boolean forceUpdate) {
		// The cache key is "pkg_iLP_" plus the package name with a fixed prefix removed; a name
		// without that prefix is appended whole.
		this.cacheKey = "pkg_iLP_" + packageName.replace("com.mediaagility.valleyoflanguages.", "");
		this.downloadToken = downloadTokenStr;
		appContext = context;
		this.packageName = packageName;
		this.forceUpdate = forceUpdate;
		messages = new HashMap<String, String>();
		messageKeys = new ArrayList<String>();
		messageKeys.add("msgInternetErrorAlert");
		messages = UserDataStore.getInstance(context).getStringValues(messageKeys);
	}

	@Override
	protected Void doInBackground(Integer... params) {
		if (AppConfig.isNetworkAvailable(appContext)) {
			androidId = Settings.Secure.getString(appContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String urlParameters =
					"&UUID=" + androidId+
							"&platform=android&productid=" + packageName+
							"&purchasestatus=1";
			httpClient = new HttpFetcher();


			String result = "";
			try {
				String itemsUrl = httpClient.fetchSigned("http://content.example/packagedownloads", urlParameters, "sample-user", "YOUR_PASSWORD");

				result = httpClient.fetch(itemsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xpp.setInput(new StringReader(result));

				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {


					if (eventType == XmlPullParser.START_TAG) {

						// Each item element overwrites packageData, so the last one in the reply
						// is kept. With no item, or a failed fetch, packageData stays null.
						if (xpp.getName().equals("item")) {
							packageData = xpp.nextText();
						}
					}
					eventType = xpp.next();
				}

			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

		} else {
			AppConfig.showAlert(messages.get("msgInternetErrorAlert"), appContext);
		}
		// Connectivity is checked again before downloading, and any exception from the download is
		// discarded without a trace.
		if (AppConfig.isNetworkAvailable(appContext)) {
			try {
				AppConfig.downloadPackage(appContext, packageData, cacheKey, packageName, true, forceUpdate, downloadToken);
			} catch(Exception e) {}
		} else {
			AppConfig.showAlert(messages.get("msgInternetErrorAlert"), appContext);
		}
		return null;
	}
}
