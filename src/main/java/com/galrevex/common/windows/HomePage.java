package com.galrevex.common.windows;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The provider's bootstrap feed: its station, banner, weather, default icons and the items of
 * the options menu.
 */
public class HomePage {
	public static Hashtable<String, Object> affl_info = new Hashtable<String, Object>();
	public static String link;
	public static String temp_f = "";
	/**
	 * Null until the home feed loads. SMSPostActivity posts to it.
	 */
	public static String sms_share_url;
	public static Bitmap banner;
	/** The weather icon */
	public static Bitmap icon;
	public static Bitmap folder;
	public static Bitmap video;
	public static Bitmap content;
	/**
	 * Replaced as a whole by each home load (request 0).
	 */
	public static Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();

	/**
	 * @return the options menu's item with that guid, or null
	 */
	public static Hashtable<String, Object> guidTableGet(String guid) {
		for (Hashtable<String, Object> item : items) {
			// The first item with that guid wins. guid must not be null.
			if (guid.equals(item.get("guid"))) {
				return item;
			}
		}
		return null;
	}
}
