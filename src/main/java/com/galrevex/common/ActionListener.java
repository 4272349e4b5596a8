/*
 * Static listeners turn taps into work. Menu taps and the refresh and weather buttons queue
 * NetworkHandler requests, whose results come back later as broadcasts. Report buttons start
 * camera, gallery or dialer activities through Globals.activity. Every listener reads shared
 * static state, such as PageManager's current page, NetworkHandler's menu hashes and
 * MyReportPage's contact fields. Globals.activity has to be set through setActivity before any of
 * them fires.
 */
package com.galrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.StoryPage;

import java.io.File;
import java.util.Hashtable;

/**
 * The click listeners that ScreenManager hands to its views.
 */
public class ActionListener {

	/**
	 * Stores the activity in Globals, where every listener below reads it to start intents.
	 */
	public static void setActivity(Activity act) {
		Globals.setActivity(act);
	}

	/**
	 * Opens the tapped item of the current menu page by its itemtype
	 */
	public static AdapterView.OnItemClickListener MenuStoryClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuPage page = PageManager.getCurrentPage();
			// The position indexes page.items directly, so the list's adapter must show those
			// items in the same order.
			Hashtable<String, Object> item = page.items.get(position);
			String itemType = (String) item.get("itemtype");
			String link = (String) item.get("link");
			NetworkHandler net = NetworkHandler.getInstance();
			// The stats address is set before any branch runs. hitStatsURL later sends it once and
			// clears it, and a loaded feed with its own stats_url replaces it.
			net.setStatsUrl((String) item.get("stats_url"));
			if (itemType.equals("menu")) {
				// A copy is selected, so the feed strings that request 4 copies into the page data
				// don't land in this list item. Being a new object, it also makes request 4 push a
				// new page.
				NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) item.clone();
				net.makeRequest(4, link);
			} else if (itemType.equals("story")) {
				// Index among the page's story items, or -1 when the item isn't one of them.
				StoryPage.currentStory = page.storyitems.indexOf(item);
				net.makeRequest(3, link);
			} else if (itemType.equals("video")) {
				net.makeRequest(6, link);
			} else if (itemType.equals("image")) {
				net.makeRequest(7, link);
			} else if (itemType.equals("animation")) {
				net.makeRequest(8, link);
			} else if (itemType.equals("ureport")) {
				MyReportPage.pageData = (Hashtable<String, Object>) item.clone();
				MyReportPage.contactEmail = link;
				// A missing phone becomes an empty string, so the newsroom call dials a bare
				// "tel:". The item's link serves as the contact email.
				MyReportPage.contactPhone = item.get("phone") == null ? "" : ((String) item.get("phone")).trim();
				// An empty URL makes NetworkHandler fetch nothing and only broadcast completion
				// for request 10.
				net.makeRequest(10, "");
			} else if (itemType.equals("web")) {
				// Web items bypass NetworkHandler, so the stats hit is asked for by broadcast
				// before the browser opens.
				Globals.activity.sendBroadcast(new Intent("HIT_STATS_URL"));
				Globals.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
			}
		}
	};

	/**
	 * Loads the open menu page again
	 */
	public static OnClickListener RefreshButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			MenuPage page = PageManager.getCurrentPage();
			// Selecting the page's own pageData object lets request 4 find it identical to the top
			// page's data and refill that page in place, instead of pushing a new one.
			NetworkHandler.selectedMenuItemHash = page.pageData;
			NetworkHandler.getInstance().makeRequest(4, (String) page.pageData.get("link"));
		}
	};

	/**
	 * Opens the weather page that the provider's feed names
	 */
	public static OnClickListener WeatherBugClickListener = new OnClickListener() {
		public void onClick(View v) {
			// weatherMenuItemHash is built by request 0 from the home feed's weather_link.
			NetworkHandler.selectedMenuItemHash = NetworkHandler.weatherMenuItemHash;
			NetworkHandler.getInstance().makeRequest(4, (String) NetworkHandler.weatherMenuItemHash.get("link"));
		}
	};

	public static OnClickListener RecordVideoClickListener = startForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 8000);

	public static OnClickListener SelectFromGalleryClickListener = startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*, image/*"), 8001);

	public static OnClickListener SelectImageFromGalleryClickListener = startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 8001);

	public static OnClickListener SelectVideoFromGalleryClickListener = startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 8001);

	/**
	 * Takes a photo into MyReportPage's file; WTNH.onActivityResult emails it (8002)
	 */
	public static OnClickListener TakePhotoClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The folder is made first, because the camera app writes straight to the content URI
			// of this file.
			new File(MyReportPage.getFilePath()).getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, MyReportPage.getContentUri());
			Globals.activity.startActivityForResult(intent, 8002);
		}
	};

	public static OnClickListener CallNewsroomClickListener = new OnClickListener() {
		public void onClick(View v) {
			// ACTION_DIAL only opens the dialer with the number filled in. Nothing is called until
			// the user confirms.
			Globals.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MyReportPage.contactPhone)));
		}
	};

	/**
	 * @return a listener that starts the intent for the result that WTNH.onActivityResult
	 *         answers under the request code
	 */
	private static OnClickListener startForResult(final Intent intent, final int requestCode) {
		// Each listener reuses the one intent built when the class loads, so its request code
		// never changes. 8001 is shared by the three gallery pickers.
		return new OnClickListener() {
			public void onClick(View v) {
				Globals.activity.startActivityForResult(intent, requestCode);
			}
		};
	}
}
