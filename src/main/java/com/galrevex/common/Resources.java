package com.galrevex.common;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Images packaged beside the app's classes, loaded by file name.
 */
public class Resources {

	/**
	 * @param cls class whose package holds the image
	 * @param name file name of the image
	 * @return the image, or null when there is no such file
	 */
	public static Drawable getDrawable(Class<?> cls, String name) {
		// The name is resolved inside cls's package unless it starts with "/".
		InputStream in = cls.getResourceAsStream(name);
		return in == null ? null : Drawable.createFromStream(in, name);
	}
}
