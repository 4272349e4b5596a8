package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.TextSize;

import com.galrevex.common.Globals;

import java.util.Hashtable;

/**
 * The story on show, its place among the menu page's stories, and the reader's text size.
 */
public class StoryPage {
	private static final String FONT_SIZE = "font_size";

	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	public static int currentStory = 0;
	public static TextSize webviewTextSize = TextSize.NORMAL;

	public static void loadFontPreference() {
		// The saved name must be a TextSize constant, as saveFontPreference writes it. Any other
		// name makes valueOf throw.
		webviewTextSize = TextSize.valueOf(Globals.getPreferences().getString(FONT_SIZE, TextSize.NORMAL.name()));
	}

	public static void saveFontPreference(TextSize size) {
		webviewTextSize = size;
		Globals.getPreferences().edit().putString(FONT_SIZE, size.name()).commit();
	}

	/**
	 * @param sdk the device's SDK level
	 * @return the story as HTML: title, date, picture (tapping it asks for the larger one) and text
	 */
	public static String generatePageContent(int sdk) {
		// The values are appended as they are, without HTML escaping. A missing title, date or
		// text becomes empty.
		StringBuilder html = new StringBuilder("<html><body><h2>").append(getText("title")).append("</h2><p><i>").append(getText("publish_dttime")).append("</i></p>");
		if (pageData.get("media:content") != null) {
			html.append("<img width=\"100%\" src=\"").append(pageData.get("media:content")).append('"');
			// The tap handler is added only when there is a larger picture, so showLargerImage is
			// never asked for one that is absent.
			if (pageData.get("media:hires") != null) {
				html.append(" onclick=\"storypage.showLargerImage()\"");
			}
			html.append('>');
		}
		// The escaping covers the whole page, with "%" done first so the "%" in "%23" and "%3F" is
		// not escaped again. For example, "50% off?" becomes "50%25 off%3F".
		String page = html.append(getText("description")).append("</body></html>").toString();
		// From KitKat on, WebView reads loadData's text as a URL, so these must be escaped.
		return sdk >= Build.VERSION_CODES.KITKAT ? page.replace("%", "%25").replace("#", "%23").replace("?", "%3F") : page;
	}

	private static String getText(String key) {
		// A missing key gives "", so "null" is never written into the page. A value that is not a
		// String throws ClassCastException.
		return pageData.get(key) == null ? "" : (String) pageData.get(key);
	}

	/**
	 * Called by the story's script as "storypage"
	 */
	public static class StoryMediaJavaScriptInterface {
		private Activity mActivity;

		public StoryMediaJavaScriptInterface(Activity act) {
			mActivity = act;
		}

		/**
		 * On newer SDK levels only methods with this annotation can be called from the page's
		 * script.
		 */
		@JavascriptInterface
		public void showLargerImage() {
			mActivity.sendBroadcast(new Intent("SHOW_LARGER_IMAGE"));
		}
	}
}
