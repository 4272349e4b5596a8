package com.galrevex.common.windows;

import java.util.Hashtable;

/**
 * The animation on show: its feed, its frames under "animation:content" and its still picture
 * under "animation:content2".
 */
public class AnimationPage {
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	/** Frames a second */
	public static int frameRate = 1;
	public static boolean movieIsAnimating = false;
	public static long moviePauseTime = 0;

	public static void setFrameRate(int rate) {
		// Frames last 1000 / rate ms, so a rate of 0 makes request 8 fail, and rates above 1000
		// give 0 ms.
		frameRate = rate;
	}
}
