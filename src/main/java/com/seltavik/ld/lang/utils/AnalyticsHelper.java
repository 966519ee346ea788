/*
 * Wraps one FirebaseAnalytics object behind a lazily created singleton. getInstance must run
 * first, because it fetches the analytics object that the logging methods read from a static
 * field.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class AnalyticsHelper {

	private static AnalyticsHelper instance = null;



	private AnalyticsHelper() {

	}
	private static FirebaseAnalytics analytics;
	/**
	 * Only the first call's context is used to obtain the analytics object. Later calls return the
	 * existing helper and ignore their context.
	 */
	public static AnalyticsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsHelper();
			analytics = FirebaseAnalytics.getInstance(context);
		}
		return instance;
	}

	public void initialize(Context context) {

	}
	public void logEvent(String category) {
		try {
			Bundle bundle = new Bundle();
			// Spaces become underscores, so "Daily Quiz" is logged as Daily_Quiz with an empty
			// bundle. Any failure, including a null category, is printed and swallowed.
			String eventName = category.replaceAll(" ", "_");
			analytics.logEvent(eventName, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logContentSelect(String type, String name) {
		try {
			Bundle bundle = new Bundle();
			// The same name fills both the item id and the item name.
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID,  name);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void logEventWithParams(String eventName, Map<String, String> params) {
	}
	
	public void trackScreen(String screenName) {
	}
	
	public void setupAnalytics(Context context) {
		
	}
}
