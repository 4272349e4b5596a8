package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.galrevex.common.Globals;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Choosing the news provider: the city search, the stations found, the saved provider and the
 * device's positions. Positions are kept as text, as WTNH reads them.
 */
public class SelectProviderPage {
	/**
	 * Preference keys: the tests read and write these same names, and renaming them loses what is
	 * saved.
	 */
	private static final String BOOTSTRAP_URL = "bootstrap_url";
	private static final String LAST_LATITUDE = "last_latitude";
	private static final String LAST_LONGITUDE = "last_longitude";

	public static String searchCityString = "";
	/** "zipcode###City, ST" for each city found */
	public static String[] provider_cities = new String[0];
	public static ArrayList<Hashtable<String, Object>> provider_stations = new ArrayList<Hashtable<String, Object>>();

	public static void setActivity(Activity act) {
		Globals.setActivity(act);
	}

	public static void loadBootstrapUrl() {
		Globals.news_provider_bootstrap_url = Globals.getPreferences().getString(BOOTSTRAP_URL, "");
	}

	public static void setBootstrapUrl(String url) {
		Globals.news_provider_bootstrap_url = url;
		// commit writes synchronously, so the provider is stored before this returns.
		Globals.getPreferences().edit().putString(BOOTSTRAP_URL, url).commit();
	}

	/**
	 * @return the position saved at the last start; "1" when none is saved, as WTNH reads it
	 */
	public static String getLastLatitude() {
		// This default "1" differs from the "0" of getCurrentLatitude. With nothing saved and no
		// position known, the two values never match.
		return Globals.getPreferences().getString(LAST_LATITUDE, "1");
	}

	public static String getLastLongitude() {
		return Globals.getPreferences().getString(LAST_LONGITUDE, "1");
	}

	public static void saveLatitude(String latitude) {
		Globals.getPreferences().edit().putString(LAST_LATITUDE, latitude).commit();
	}

	public static void saveLongitude(String longitude) {
		Globals.getPreferences().edit().putString(LAST_LONGITUDE, longitude).commit();
	}

	/**
	 * @return the device's latitude; "0" when its position is not known
	 */
	public static String getCurrentLatitude() {
		Location location = getLocation();
		// String.valueOf writes the double as Java does, so 41.31 becomes "41.31".
		return location == null ? "0" : String.valueOf(location.getLatitude());
	}

	public static String getCurrentLongitude() {
		Location location = getLocation();
		return location == null ? "0" : String.valueOf(location.getLongitude());
	}

	private static Location getLocation() {
		LocationManager manager = (LocationManager) Globals.activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are asked, in the manager's order. The first one with a last
			// known fix wins, even if another's fix is newer.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// No permission to read the position
		}
		// Also reached when no enabled provider has a fix.
		return null;
	}
}
