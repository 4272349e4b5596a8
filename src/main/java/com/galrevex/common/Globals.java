package com.galrevex.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values the whole app shares: the running activity and what WTNH reads from its resources at
 * start.
 */
public class Globals {
	/**
	 * Every intent and dialog goes through this, so it must be the activity on screen.
	 */
	public static Activity activity;
	public static String AppName = "";
	public static String CLIENTID = "";
	public static String X_BUNDLE_ID = "";
	public static String X_BUNDLE_VERSION = "";
	public static boolean atSplash = false;
	public static boolean multipleProviders = false;
	public static String news_provider_bootstrap_url = "";
	public static String startupLatitude = "0";
	public static String startupLongitude = "0";

	public static void setActivity(Activity act) {
		activity = act;
	}

	/**
	 * The app's saved settings: provider, positions, font size and orientation
	 */
	public static SharedPreferences getPreferences() {
		// Reads through activity, so setActivity must have run first.
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
