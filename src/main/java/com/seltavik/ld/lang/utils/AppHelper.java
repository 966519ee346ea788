/*
 * Keeps one lazily created AppHelper for the process; the context passed to getInstance is never
 * stored or used.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;

public class AppHelper {
	
	private static AppHelper instance = null;

	private AppHelper() {
		
	}
	
	public static AppHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AppHelper();
		}
		
		return instance;
	}
	
	public void logMessage(String message) {
		
	}
}
