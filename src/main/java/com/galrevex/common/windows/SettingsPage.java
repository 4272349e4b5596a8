/*
 * Keeps the orientation choice in the shared preferences and applies it to the activity held in
 * Globals. loadSettings reads Globals.activity, so setActivity must have run before it or
 * setOrientation.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.galrevex.common.Globals;

/**
 * The saved screen orientation: 0 follows the device, 1 keeps portrait.
 */
public class SettingsPage {
	private static final String ORIENTATION = "orientation";

	public static void setActivity(Activity act) {
		Globals.setActivity(act);
	}

	public static int getCurrentOrientation() {
		return Globals.getPreferences().getInt(ORIENTATION, 0);
	}

	public static void setOrientation(int choice) {
		Globals.getPreferences().edit().putInt(ORIENTATION, choice).commit();
		// The new choice takes effect at once instead of waiting for the next start.
		loadSettings();
	}

	/**
	 * Applies the saved orientation to the activity
	 */
	public static void loadSettings() {
		// Any value other than 1, including an unknown saved one, leaves the orientation
		// unspecified.
		Globals.activity.setRequestedOrientation(getCurrentOrientation() == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
