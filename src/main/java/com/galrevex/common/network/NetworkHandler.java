/*
 * One shared instance runs every request and stats hit on a single worker thread, so feeds load in
 * call order and never overlap. makeRequest broadcasts START_PROGRESS_BAR for most requests. On
 * the worker it then fetches the URL, parses the XML into nested Hashtables with readElement, and
 * stores the result in the page classes' static fields according to the request number. Back on
 * the main thread it records the request number and broadcasts success or failure. setContext must
 * run before the first request, since both the progress and the result broadcasts go through
 * mContext.
 */
package com.galrevex.common.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the provider's feeds one request at a time on a background thread, fills the pages with
 * them and broadcasts NETWORK_REQUEST_COMPLETE or NETWORK_REQUEST_ERROR.
 */
public class NetworkHandler {
	public static String Market_URL = "";
	/**
	 * Base address of the city search that request 12 queries.
	 */
	public static String Lookup_URL = "";
	/**
	 * The menu item being opened, set by the click listeners. Request 4 copies the feed's strings
	 * into it and uses it as the page's data.
	 */
	public static Hashtable<String, Object> selectedMenuItemHash;
	public static Hashtable<String, Object> weatherMenuItemHash;

	private static NetworkHandler mInstance;
	/**
	 * A single worker orders all network work, so a stats hit queued behind a request waits for
	 * it.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private Context mContext;
	/**
	 * Written on the main thread just before each result broadcast. It stays -1 until a request
	 * finishes.
	 */
	private int requestToProcess = -1;
	private String lastError = "";
	/**
	 * Set by a click, overwritten by a loaded feed that has stats_url, and cleared by hitStatsURL.
	 */
	private String statsUrl;

	public static synchronized NetworkHandler getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkHandler();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		// Only the application context is kept, so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	public int getRequestToProcess() {
		return requestToProcess;
	}

	public String getLastError() {
		return lastError;
	}

	public void setStatsUrl(String url) {
		statsUrl = url;
	}

	/**
	 * Hits the stats URL that was set last, once
	 */
	public void hitStatsURL() {
		// Taking and clearing the address at once means a second call, with no new address set,
		// hits nothing.
		final String url = statsUrl;
		statsUrl = null;
		if (url == null || url.length() == 0) {
			return;
		}
		// Runs on the same worker as the requests. A failure is only printed.
		mWorker.execute(new Runnable() {
			public void run() {
				try {
					hitUrl(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a request; requests 2 and 14 only refresh the screen and show no progress dialog
	 * @param request the number WTNH's receiver switches on
	 * @param url the feed to load; 12 builds its own from Lookup_URL, 2, 10 and 14 need none
	 */
	public void makeRequest(final int request, final String url) {
		// Requests 2 and 14 only turn icon addresses into images, so they run without the progress
		// bar.
		if (request != 2 && request != 14) {
			mContext.sendBroadcast(new Intent("START_PROGRESS_BAR"));
		}
		mWorker.execute(new Runnable() {
			public void run() {
				String result = "NETWORK_REQUEST_COMPLETE";
				try {
					process(request, url);
				} catch (Exception e) {
					// Any exception from fetching, parsing or filling a page ends as
					// NETWORK_REQUEST_ERROR, with its message kept here.
					lastError = "Unable to load the news: " + e.getMessage();
					result = "NETWORK_REQUEST_ERROR";
				}
				final String action = result;
				// Told from the main thread, so that an activity starting now has its receiver.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						requestToProcess = request;
						mContext.sendBroadcast(new Intent(action));
						// Request 15 is followed by SELECT_NEWS_PROVIDER, and only when it
						// succeeded.
						if (request == 15 && action.equals("NETWORK_REQUEST_COMPLETE")) {
							mContext.sendBroadcast(new Intent("SELECT_NEWS_PROVIDER"));
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void process(int request, String url) throws Exception {
		if (request == 12) {
			// Request 12 ignores its url argument and searches by the typed city. For example,
			// "New Haven" gives Lookup_URL + "?city=New+Haven".
			url = Lookup_URL + "?city=" + URLEncoder.encode(SelectProviderPage.searchCityString, "UTF-8");
		}
		Hashtable<String, Object> feed = new Hashtable<String, Object>();
		// An empty url, as requests 2, 10 and 14 pass, skips fetching. Items is then an empty list
		// and the switch can only use data already stored.
		if (url.length() > 0) {
			XmlPullParser parser = Xml.newPullParser();
			// Keys keep their prefix, as in "media:content".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(hitUrl(url)));
			// nextTag moves onto the root's start tag, so readElement reads the root's contents.
			parser.nextTag();
			Object root = readElement(parser);
			// A feed without elements (nothing found) stays empty.
			if (root instanceof Hashtable) {
				feed = (Hashtable<String, Object>) root;
			}
			// A feed's own stats_url replaces the one the click set, ready for hitStatsURL.
			if (feed.get("stats_url") != null) {
				statsUrl = (String) feed.get("stats_url");
			}
		}
		// When the feed has no "item" list, getList puts an empty Vector there, so items is never
		// null.
		Vector<Hashtable<String, Object>> items = getList(feed, "item");
		switch (request) {
		case 0:
			// The provider's home starts the pages over, also after a fresh launch.
			PageManager.clearPageStack();
			HomePage.affl_info = feed;
			HomePage.link = (String) feed.get("link");
			HomePage.temp_f = (String) feed.get("temp_f");
			HomePage.sms_share_url = (String) feed.get("sms_share_url");
			HomePage.items = items;
			// Images are fetched here on the worker. A missing or failing address leaves the field
			// null.
			HomePage.banner = getBitmapFromURL((String) feed.get("banner"));
			HomePage.icon = getBitmapFromURL((String) feed.get("weather_icon"));
			HomePage.folder = getBitmapFromURL((String) feed.get("folder"));
			HomePage.video = getBitmapFromURL((String) feed.get("video"));
			HomePage.content = getBitmapFromURL((String) feed.get("content"));
			// A new hash is made on each home load, so the weather button follows the latest
			// feed's weather_link.
			weatherMenuItemHash = new Hashtable<String, Object>();
			weatherMenuItemHash.put("link", feed.get("weather_link"));
			weatherMenuItemHash.put("itemtype", "menu");
			break;
		case 4:
			// A page opened again (refresh) keeps its place on the stack.
			Hashtable<String, Object> pageData = selectedMenuItemHash;
			// The selection is kept only when its link is the URL being loaded. Otherwise a fresh
			// hash holding just the link is used, and it never matches the top page, so a new page
			// is pushed.
			if (pageData == null || !url.equals(pageData.get("link"))) {
				pageData = new Hashtable<String, Object>();
				pageData.put("link", url);
			}
			// Only text values are copied, so the feed's item lists don't end up in the page data.
			for (Map.Entry<String, Object> entry : feed.entrySet()) {
				if (entry.getValue() instanceof String) {
					pageData.put(entry.getKey(), entry.getValue());
				}
			}
			loadAd(pageData, "menu");
			MenuPage page = PageManager.getCurrentPage();
			// Identity decides, not equality. A refresh passes the top page's own pageData, so
			// that page is refilled in place. A tapped menu item passes a copy, so a new page is
			// pushed.
			if (page == null || page.pageData != pageData) {
				page = new MenuPage(pageData);
				PageManager.pushPage(page);
			}
			page.setItems(items);
			break;
		case 2:
			// Uses whichever page is on top when the worker reaches this request.
			loadIcons(PageManager.getCurrentPage().items);
			break;
		case 3:
			loadAd(feed, "story");
			StoryPage.pageData = feed;
			break;
		case 6:
			VideoPage.pageData = feed;
			break;
		case 7:
			// The image fetched from media:content goes under image:content, and is left out when
			// it can't be fetched.
			putBitmap(feed, "image:content", "media:content");
			loadAd(feed, "image");
			ImagePage.pageData = feed;
			break;
		case 8:
			AnimationDrawable movie = new AnimationDrawable();
			for (Hashtable<String, Object> frame : items) {
				// Each frame lasts 1000 / frameRate ms in integer division: 1000 ms at the default
				// rate of 1, and 333 ms at 3. A rate of 0 throws and fails the request.
				movie.addFrame(new BitmapDrawable(getBitmapFromURL((String) frame.get("media:content"))), 1000 / AnimationPage.frameRate);
			}
			feed.put("animation:content", movie);
			putBitmap(feed, "animation:content2", "media:content");
			loadAd(feed, "animation");
			AnimationPage.pageData = feed;
			break;
		case 9:
			// getList runs on each section so that every section holds a Vector under "item", even
			// an empty one. AboutPage casts that value to a Vector.
			Vector<Hashtable<String, Object>> sections = getList(feed, "section");
			for (Hashtable<String, Object> section : sections) {
				getList(section, "item");
			}
			AboutPage.sections = sections;
			break;
		case 12:
			String[] cities = new String[items.size()];
			for (int i = 0; i < cities.length; i++) {
				Hashtable<String, Object> city = items.get(i);
				// Each entry packs the zip before "###" and the label after it. For example,
				// zipcode 12345, city Springfield and st_abbr IL give "12345###Springfield, IL".
				cities[i] = city.get("zipcode") + "###" + city.get("city") + ", " + city.get("st_abbr");
			}
			SelectProviderPage.provider_cities = cities;
			break;
		case 13:
		case 15:
			// The stations are copied into a list of their own, apart from the feed's Vector.
			SelectProviderPage.provider_stations = new ArrayList<Hashtable<String, Object>>(items);
			break;
		case 14:
			loadIcons(SelectProviderPage.provider_stations);
			break;
		}
	}

	/**
	 * Reads an element: one that holds only text gives that text, one that holds elements gives
	 * a Hashtable in which each of those that hold elements in turn is listed under its name.
	 */
	@SuppressWarnings("unchecked")
	private static Object readElement(XmlPullParser parser) throws Exception {
		// The element is created only at the first child element. An element holding only text
		// returns that text trimmed, and an empty element returns "".
		Hashtable<String, Object> element = null;
		StringBuilder text = new StringBuilder();
		// The loop stops at this element's own END_TAG, because each nested element's end tag is
		// consumed by its recursive call.
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (element == null) {
					element = new Hashtable<String, Object>();
				}
				String name = parser.getName();
				Object child = readElement(parser);
				// A text-only child is stored as a String, and a repeated name keeps the last one.
				// Element children collect in a Vector under their name, so two <item> elements
				// give a list of two.
				if (child instanceof String) {
					element.put(name, child);
				} else {
					getList(element, name).add((Hashtable<String, Object>) child);
				}
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Text between child elements is dropped once the element has any children.
		return element != null ? element : text.toString().trim();
	}

	@SuppressWarnings("unchecked")
	private static Vector<Hashtable<String, Object>> getList(Hashtable<String, Object> element, String name) {
		// A String stored under the name is replaced by an empty Vector.
		if (!(element.get(name) instanceof Vector)) {
			element.put(name, new Vector<Hashtable<String, Object>>());
		}
		return (Vector<Hashtable<String, Object>>) element.get(name);
	}

	/**
	 * Replaces each item's icon address by its image
	 */
	private void loadIcons(List<Hashtable<String, Object>> items) {
		for (Hashtable<String, Object> item : items) {
			// Only string addresses are loaded, so icons already turned into a Bitmap aren't
			// fetched again. An icon that fails to load stays a string.
			if (item.get("icon") instanceof String) {
				putBitmap(item, "icon", "icon");
			}
		}
	}

	private void putBitmap(Hashtable<String, Object> data, String key, String urlKey) {
		Bitmap bitmap = getBitmapFromURL((String) data.get(urlKey));
		if (bitmap != null) {
			data.put(key, bitmap);
		}
	}

	/**
	 * Fetches the page's ad snippet and puts its image and link under prefix:adimage and
	 * prefix:siteurl
	 */
	private void loadAd(Hashtable<String, Object> data, String prefix) {
		// Data without an ad_url gets no ad keys.
		if (data.get("ad_url") == null) {
			return;
		}
		try {
			String adData = hitUrl((String) data.get("ad_url"));
			// indexOf plus the length of href=" or src=" points at the value's first character,
			// and the value ends at the next quote. With &amp; turned back into &,
			// href="a?x=1&amp;y=2" gives the siteurl a?x=1&y=2.
			int href = adData.indexOf("href=\"") + 6;
			int src = adData.indexOf("src=\"") + 5;
			data.put(prefix + ":siteurl", adData.substring(href, adData.indexOf("\"", href)).replaceAll("&amp;", "&"));
			data.put(prefix + ":adimage", getBitmapFromURL(adData.substring(src, adData.indexOf("\"", src)).replaceAll("&amp;", "&")));
		} catch (Exception e) {
			// A failure here is only printed and doesn't fail the request.
			e.printStackTrace();
		}
	}

	/**
	 * SMSPostActivity also uses this to post with the same timeouts and identifying headers.
	 */
	HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// These timeouts keep a stalled server from holding the single worker, and every request
		// queued behind it, forever.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("CLIENTID", Globals.CLIENTID);
		connection.setRequestProperty("X_BUNDLE_ID", Globals.X_BUNDLE_ID);
		connection.setRequestProperty("X_BUNDLE_VERSION", Globals.X_BUNDLE_VERSION);
		return connection;
	}

	private InputStream open(String url) throws IOException {
		HttpURLConnection connection = openConnection(url);
		// Any final status other than 200 fails with the URL and code. That message ends up in
		// lastError.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		return connection.getInputStream();
	}

	/**
	 * @return the text at the URL
	 */
	public String hitUrl(String url) throws IOException {
		InputStream in = open(url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at the end of the stream. The bytes are decoded as UTF-8,
		// whatever charset the server names.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * @return the image at the URL, or null when it can't be had
	 */
	public Bitmap getBitmapFromURL(String url) {
		try {
			// Any failure gives null: a null or malformed URL, an error status, or data
			// decodeStream can't decode.
			return BitmapFactory.decodeStream(open(url));
		} catch (Exception e) {
			return null;
		}
	}
}
