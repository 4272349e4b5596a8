package com.galrevex.common.windows;

import java.util.Hashtable;

/**
 * The image on show: its feed, and its picture under "image:content".
 */
public class ImagePage {
	/**
	 * One static table for the whole app, so only one image page's data is held at a time.
	 */
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
}
