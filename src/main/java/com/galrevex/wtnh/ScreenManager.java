/*
 * ScreenManager decides which layout the single shared Activity shows and fills it with data that
 * the page classes hold in static fields. changeScreen records the layout id, sets the content
 * view and calls the matching layout method. Those methods wire taps either to NetworkHandler
 * requests, to ActionListener listeners or to intents. setupMenu and respondToMenuItem build and
 * handle the options menu for whichever screen mCurrentScreen names, createDialog builds the
 * Activity's managed dialogs by id, and handleBackKey walks the PageManager stack. The Activity,
 * the current screen id, the refreshing and backPressed flags and the ad link are static, so every
 * instance shares them, and an Activity must be set before any layout method runs.
 */
package com.galrevex.wtnh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.PopupManager;
import com.galrevex.common.Resources;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;
import com.opp.simpletwitteractivity.SimpleTwitterActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScreenManager {

	/**
	 * Static, so the constructor and setActivity replace the Activity for every instance; all view
	 * lookups below go through the one most recently set.
	 */
	private static Activity mActivity;
	/**
	 * Layout resource id last passed to changeScreen; refresh, relaunch, setupMenu and
	 * handleBackKey all branch on it.
	 */
	private static int mCurrentScreen;

	/**
	 * Initial value of oldOrientation, meaning no orientation has been recorded yet.
	 */
	public static final int SCREEN_ORIENTATION_DUMMY = -5000;
	/**
	 * Link opened when the ad banner is tapped. layoutAdBanner writes it on the UI thread and
	 * AdCall writes it on a worker thread; the click listener reads it only at tap time, so the
	 * latest writer decides where a tap goes.
	 */
	private static String site_url = null;

	
	/**
	 * Outside changeScreen this is always true; changeScreen sets it to its argument for the
	 * duration of one layout and then resets it. So layout methods see false only during a fresh
	 * (non-refresh) load.
	 */
	public static boolean refreshing = true;
	/**
	 * Set by handleBackKey just before it returns to the menu page; layoutMenuPage reads it to
	 * skip the stored ad and then clears it, so it affects exactly one layout.
	 */
	public static boolean backPressed = false;

	Handler tempHandler = new Handler();

	/**
	 * Public constructor
	 * 
	 * @param act
	 */
	public ScreenManager(Activity act) {
		mActivity = act;
	}
	
	/**
	 * Swaps the shared Activity that every later findViewById, dialog and intent call uses.
	 */
	public void setActivity(Activity act) {
		mActivity = act;
	}

	/**
	 * Common function to setup the banner header bar
	 */
	private void layoutBanner() {
		// Default banner: refresh button hidden and disabled, weather button listener attached.
		layoutBanner(false, true);
	}

	/**
	 * Configure the banner at the top of the screen
	 * @param showRefresh flag to show and enable the refresh button
	 * @param showWeather flag to attach the weather button click listener
	 */
	private void layoutBanner(boolean showRefresh, boolean showWeather) {
		// The current content view must contain the refresh, weather, logo, icon and temperature
		// views; findViewById returns null otherwise and the calls below throw.
		final ImageButton ib = (ImageButton) mActivity.findViewById(R.id.refresh_button);
		// The button is hidden without being removed: it stops taking clicks and gets image alpha
		// 0 and a transparent background, so it still takes its space in the banner.
		if (!showRefresh) {
			ib.setClickable(false);
			ib.setAlpha(0);
			ib.setBackgroundColor(Color.TRANSPARENT);
		} else {
			ib.setOnClickListener(ActionListener.RefreshButtonClickListener);
			ib.setClickable(true);
		}
		final View weatherbug = mActivity.findViewById(R.id.weatherbug_button);
		// With showWeather false no listener is set here, so on a freshly inflated layout the
		// weather button does nothing when tapped.
		if (showWeather) {
			weatherbug.setOnClickListener(ActionListener.WeatherBugClickListener);
		}

		// The logo, weather icon and temperature are read from HomePage statics on every call, so
		// each screen shows the values current at the time of layout.
		ImageView iv = (ImageView) mActivity.findViewById(R.id.station_logo);
		iv.setImageBitmap(HomePage.banner);

		iv = (ImageView) mActivity.findViewById(R.id.weather_icon);
		iv.setImageBitmap(HomePage.icon);

		TextView tv = (TextView) mActivity.findViewById(R.id.weather_temp_f);
		tv.setText(HomePage.temp_f);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * Set up the content of the splash screen
	 */
	private void layoutSplashScreen() {
		ImageView splash = (ImageView) mActivity.findViewById(R.id.station_splash_screen);
		// The drawable is chosen from the orientation at the moment of layout; a later rotation is
		// only reflected if the splash screen is laid out again.
		int orientation = mActivity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splash.setImageResource(R.drawable.station_splash_landscape);
		} else {
			splash.setImageResource(R.drawable.station_splash_portrait);
		}
		splash.setVisibility(View.GONE);
		splash.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets up the "select a new city" page
	 */
	private void layoutSelectProviderCityPage() {
		TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
		hint.setText(mActivity.getString(R.string.MNP_Help_Text));
		EditText search_edittext = (EditText) mActivity.findViewById(R.id.search_edittext);

		// See if this is a new load of the page, or a refresh
		if (!refreshing) {
			SelectProviderPage.searchCityString = "";
		}
		search_edittext.setText(SelectProviderPage.searchCityString);
		search_edittext.addTextChangedListener(new Searcher());
		search_edittext.requestFocus();

		// Fills the list from whatever provider_cities holds now, which may still be the result of
		// an earlier search.
		updateCitiesList();
	}

	/**
	 * Rebuilds the city list from SelectProviderPage.provider_cities and wires two request paths:
	 * tapping a row sends request 13 with that row's zip code, and the compass button sends
	 * request 13 with the current latitude and longitude.
	 */
	private void updateCitiesList() {
		ArrayList<String> cityList = new ArrayList<String>();
		TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
		// The hint is shown only while there are no cities; once results exist, both the hint and
		// the GPS error are hidden.
		if (hint != null) {
			if (SelectProviderPage.provider_cities.length > 0) {
				hint.setVisibility(View.GONE);
				TextView error = (TextView) mActivity.findViewById(R.id.gps_error);
				error.setVisibility(View.GONE);
			} else {
				hint.setVisibility(View.VISIBLE);
			}
		}

		// Each entry is copied unchanged; CityListArrayAdapter splits it into zip code and city
		// text when a row is drawn.
		for (int i = 0; i < SelectProviderPage.provider_cities.length; i++) {
			cityList.add(SelectProviderPage.provider_cities[i]);
		}
		final ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
		CityListArrayAdapter adapter = new CityListArrayAdapter(mActivity, R.layout.city_list_item, R.id.city_state, cityList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The zip code is read back from the row's TextView, which CityListArrayAdapter
				// filled, rather than from the list data.
				TextView zipcode = (TextView) view.findViewById(R.id.zipcode);
				// The keyboard is closed before the request so it does not stay over the results
				// that follow.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mActivity.findViewById(R.id.search_edittext).getWindowToken(), 0);
				NetworkHandler.getInstance().makeRequest(13, NetworkHandler.Market_URL + "?zipcode=" + zipcode.getText());
			}
		});

		final ImageButton compass = (ImageButton) mActivity.findViewById(R.id.compass_button);
		compass.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mActivity.findViewById(R.id.search_edittext).getWindowToken(), 0);
				TextView error = (TextView) mActivity.findViewById(R.id.gps_error);
				// Coordinates are compared as text: if either one is exactly "0", there is taken
				// to be no location fix, the GPS error shows and no request is sent.
				if (SelectProviderPage.getCurrentLatitude().equals("0") || SelectProviderPage.getCurrentLongitude().equals("0")) {
					error.setVisibility(View.VISIBLE);
				} else {
					NetworkHandler.getInstance().makeRequest(13, NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() + "&lng=" + SelectProviderPage.getCurrentLongitude());
					error.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Set up the "Select a new station" page content
	 */
	private void layoutSelectProviderStationPage() {
		// With no stations loaded, no adapter or listener is installed and the list stays as the
		// layout defines it.
		if ((SelectProviderPage.provider_stations != null) && (SelectProviderPage.provider_stations.size() > 0)) {
			final ListView lv = (ListView) mActivity.findViewById(R.id.station_list);
			StationArrayAdapter adapter = new StationArrayAdapter(mActivity, R.layout.station_item, R.id.text_station, SelectProviderPage.provider_stations);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// StationArrayAdapter adds names in the same order as provider_stations, so
					// the row position indexes straight into that list.
					Hashtable<String, Object> selectedHash = SelectProviderPage.provider_stations.get(position);
					// The page stack is emptied before the new station loads, so handleBackKey
					// cannot step back into pages of the previous provider.
					PageManager.clearPageStack();
					// The station link is saved as the bootstrap URL and also used right away for
					// request 0.
					SelectProviderPage.setBootstrapUrl((String) selectedHash.get("link"));
					NetworkHandler.getInstance().makeRequest(0, (String) selectedHash.get("link"));
				}
			});
		}
	}

	/**
	 * Layout the bottom-screen banner of the page
	 * @param image ad image to show
	 * @param url site opened when the ad is tapped
	 */
	private void layoutAdBanner(Bitmap image, String url) {
		ImageButton adButton = (ImageButton) mActivity.findViewById(R.id.adbanner_imagebutton);
		try {
			// The URL is stored before the listener is attached; the listener reads site_url at
			// tap time, so a later AdCall result replaces the link of this same button.
			site_url = url;
			adButton.setBackgroundColor(Color.TRANSPARENT);
			adButton.setImageBitmap(image);
			adButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						// A null link makes a tap do nothing.
						if (site_url != null) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							Uri uri = Uri.parse(site_url);
							i.setData(uri);
							// If no app can handle the view intent, startActivity throws; the
							// exception is printed and the tap is otherwise ignored.
							mActivity.startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A null image leaves the button's visibility as it was, so it shows only once an
			// image arrives.
			if (image != null) {
				adButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			if (adButton != null) {
				adButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Async call to load the ad found at ad_url
	 * 
	 * @param ad_url
	 */
	private void makeAdCall(String ad_url) {
		// AsyncTask runs the download off the UI thread; onPostExecute then applies the result on
		// the UI thread.
		new AdCall().execute(ad_url);
	}

	/**
	 * Fetches the ad markup, picks out its link and image, and shows it in the ad banner
	 */
	private class AdCall extends AsyncTask<String, Void, Bitmap> {

		protected void onPreExecute() {

		}

		/**
		 * Downloads the ad markup at url[0] and slices out the first href value as the link and
		 * the first src value as the image address, turning &amp; into &. Example: a page
		 * containing <a href="go?a=1&amp;b=2"><img src="pic.png"> gives site_url "go?a=1&b=2" and
		 * loads "pic.png" as the bitmap.
		 */
		@Override
		protected Bitmap doInBackground(String... url) {
			Bitmap adBitmap = null;
			try {
				String adData = NetworkHandler.getInstance().hitUrl(url[0]);
				// site_url is written here on the worker thread, before the image fetch, so it is
				// updated even if the image download then fails.
				site_url = adData.substring(adData.indexOf("href=\"") + 6, adData.indexOf("\"", adData.indexOf("href=\"") + 7)).replaceAll("&amp;", "&");
				String img = adData.substring(adData.indexOf("src=\"") + 5, adData.indexOf("\"", adData.indexOf("src=\"") + 5)).replaceAll("&amp;", "&");
				adBitmap = NetworkHandler.getInstance().getBitmapFromURL(img);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return adBitmap;
		}

		/**
		 * A null image still reaches layoutAdBanner, which then installs site_url but does not
		 * make the button visible.
		 */
		protected void onPostExecute(Bitmap image) {
			layoutAdBanner(image, site_url);
		}
	}

	private void layoutSettingsPage() {
		// The spinner is created in code and appended to a container; changeScreen always inflates
		// the settings layout afresh, so only one spinner ends up in that container.
		Spinner orientationSpinner = new Spinner(mActivity);

		// The option index is the orientation value: 0 means free rotation and 1 means locked
		// portrait, and the listener passes this index to SettingsPage.setOrientation.
		String[] options = { "Free (Based on Device-Orientation)", "Locked (Always Portrait)" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		orientationSpinner.setAdapter(adapter);
		// getCurrentOrientation must return 0 or 1 to match an entry in options.
		orientationSpinner.setSelection(SettingsPage.getCurrentOrientation());

		LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.settingspage_spinner_layout);
		ll.addView(orientationSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		orientationSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	/**
	 * Create our story page
	 */
	private void layoutStoryPage() {
		// Fills the story screen: banner, optional ad, then the generated HTML loaded into the
		// WebView.
		layoutBanner();
		if ((StoryPage.pageData.get("story:adimage") != null) && (StoryPage.pageData.get("story:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) StoryPage.pageData.get("story:adimage");
			String siteurl = (String) StoryPage.pageData.get("story:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		if (StoryPage.pageData.get("stats_url") != null) {
		}
		// The HTML is generated for the running SDK level, which getSdkInt resolves.
		String body = StoryPage.generatePageContent(getSdkInt());
		WebView wv = (WebView) mActivity.findViewById(R.id.story_webview);
		// JavaScript is enabled so the page scripts run, and the script interface can be reached
		// where it is registered.
		wv.getSettings().setJavaScriptEnabled(true);
		StoryPage.StoryMediaJavaScriptInterface smjsi = new StoryPage.StoryMediaJavaScriptInterface(mActivity);
		// MyWebChromeClient confirms any script alert silently instead of showing it.
		wv.setWebChromeClient(new MyWebChromeClient());
		if (getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) // older platforms open all public methods to scripts
			wv.addJavascriptInterface(smjsi, "storypage");
		wv.loadData(body, "text/html", "utf-8");
		// The text size is applied after the content is loaded, using the value stored in
		// StoryPage.webviewTextSize.
		wv.getSettings().setTextSize(StoryPage.webviewTextSize);
	}

	/**
	 * Sets up the banner, ad and item list of the current menu page
	 */
	private void layoutMenuPage() {
		// Lays out the page at the top of PageManager's stack: the banner, an optional ad and one
		// list row per item.
		MenuPage currentPage = PageManager.getCurrentPage();

		// The weather page keeps the refresh button but leaves the weather button without a
		// listener. equals compares the page data by contents against the weather item hash.
		if (NetworkHandler.weatherMenuItemHash != null && currentPage.pageData.equals(NetworkHandler.weatherMenuItemHash)) {
			layoutBanner(true, false);
		} else {
			layoutBanner(true, true);
		}
		// The stored ad is shown only on a fresh load. On a refresh it is skipped, and after a
		// back press handleBackKey has already started an AdCall for the page's ad_url.
		if ((currentPage.pageData.get("menu:adimage") != null) && (currentPage.pageData.get("menu:siteurl") != null) && !refreshing && !backPressed) {
			Bitmap bitmap = (Bitmap) currentPage.pageData.get("menu:adimage");
			String siteurl = (String) currentPage.pageData.get("menu:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		// Cleared here so backPressed affects only the one layout that follows the back key.
		backPressed = false;
		if (currentPage.pageData.get("stats_url") != null) {
		}

		// With no items, the list is not bound, but the banner and ad above have already been set.
		if ((currentPage.items == null) || (currentPage.items.size() <= 0)) {
			return;
		}
		ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
		ListView lv = (ListView) mActivity.findViewById(R.id.story_list);
		for (int i = 0; i < currentPage.items.size(); i++) {
			@SuppressWarnings("unchecked")
			Hashtable<String, Object> tempObj = (Hashtable<String, Object>) currentPage.items.get(i).clone();
			// Items without an icon get a default by type: "menu" gets HomePage.folder, "video"
			// gets HomePage.video and any other type gets HomePage.content. If that bitmap is
			// null, no icon is set and StoryArrayAdapter falls back to the folder icon. itemtype
			// must be present.
			if (!tempObj.containsKey("icon")) {
				String itemtype = (String) tempObj.get("itemtype");
				if (itemtype.equals("menu")) {
					if (HomePage.folder != null) {
						tempObj.put("icon", HomePage.folder);
					}
				} else if (itemtype.equals("video")) {
					if (HomePage.video != null) {
						tempObj.put("icon", HomePage.video);
					}
				} else {
					if (HomePage.content != null) {
						tempObj.put("icon", HomePage.content);
					}
				}
			}
			list.add(tempObj);
		}
		StoryArrayAdapter adapter = new StoryArrayAdapter(mActivity, R.layout.story_item, R.id.text_title, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(ActionListener.MenuStoryClickListener);
	}

	/**
	 * Drawables for the current animation page. Each layoutAnimationPage call resets them, and the
	 * button listener reads them at tap time.
	 */
	AnimationDrawable mMovie = null;
	BitmapDrawable mBitmap = null;

	private void layoutAnimationPage() {
		layoutBanner();

		// Animation state is reset on every layout, so the page always opens stopped with no
		// stored pause time.
		AnimationPage.movieIsAnimating = false;
		AnimationPage.moviePauseTime = 0;
		mMovie = null;
		mBitmap = null;

		if ((AnimationPage.pageData.get("animation:adimage") != null) && (AnimationPage.pageData.get("animation:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) AnimationPage.pageData.get("animation:adimage");
			String siteurl = (String) AnimationPage.pageData.get("animation:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		// The optional content2 bitmap is the still frame shown while the animation is not
		// running.
		if (AnimationPage.pageData.get("animation:content2") != null) {
			mBitmap = new BitmapDrawable((Bitmap) AnimationPage.pageData.get("animation:content2"));
		}

		TextView title = (TextView) mActivity.findViewById(R.id.animation_title);
		title.setText((String) AnimationPage.pageData.get("title"));
		TextView caption = (TextView) mActivity.findViewById(R.id.animation_caption);
		caption.setText((String) AnimationPage.pageData.get("image_caption"));

		// Without animation content, the button keeps its layout text and gets no listener.
		if (AnimationPage.pageData.get("animation:content") != null) {
			mMovie = (AnimationDrawable) AnimationPage.pageData.get("animation:content");
			mMovie.setVisible(true, true);
			mMovie.setOneShot(false);

			Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
			// This always reads "Animate" here, because movieIsAnimating was just set to false
			// above.
			animateButton.setText(AnimationPage.movieIsAnimating ? "Pause" : "Animate");
			// The still bitmap is shown if there is one; otherwise the stopped animation drawable
			// is the background.
			if (mBitmap != null) {
				mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
			} else {
				mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
			}

			animateButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnimationPage.movieIsAnimating = !AnimationPage.movieIsAnimating;

					Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
					animateButton.setText(AnimationPage.movieIsAnimating ? "Pause" : "Animate");

					// Starting calls stop first, so the animation restarts from its first frame.
					// The background is reassigned because it may currently be the still bitmap.
					if (AnimationPage.movieIsAnimating) {
						mMovie.stop();
						mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
						mMovie.start();
					} else {
						// Pausing stops the animation. Without a still bitmap, the animation
						// drawable stays as the background at the frame where it stopped.
						mMovie.stop();
						if (mBitmap != null) {
							mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Holds SCREEN_ORIENTATION_DUMMY until video playback completes, when the completion listener
	 * sets it to 0.
	 */
	int oldOrientation = SCREEN_ORIENTATION_DUMMY;
	/**
	 * Plays the path stored under media:content in VideoPage.pageData with a media controller
	 * anchored to the video view. Playback starts at once, and when it ends the screen returns to
	 * the menu page as a fresh load.
	 */
	private void layoutVideoPage() {
		VideoView vv = (VideoView) mActivity.findViewById(R.id.video_view);
		vv.setVideoPath((String) VideoPage.pageData.get("media:content"));

		MediaController vvMediaController = new MediaController(mActivity) {
		};
		
		MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				oldOrientation = 0;
				// Passing false makes changeScreen inflate the menu layout again, with the
				// fresh-load ad rules.
				changeScreen(R.layout.menupage, false);
			}
			
		};
		vv.setOnCompletionListener(ocl);
		vv.setMediaController(vvMediaController);
		// The anchor is set after the controller is attached, so its controls are placed relative
		// to the video view.
		vvMediaController.setAnchorView(vv);
		vv.requestFocus();
		vv.start();
	}
	
	/**
	 * Configures layout for the image page
	 */
	private void layoutImagePage() {
		// Fills the image screen from ImagePage.pageData: banner, optional ad, title, caption and
		// picture.
		layoutBanner();

		if ((ImagePage.pageData.get("image:adimage") != null) && (ImagePage.pageData.get("image:siteurl") != null)) {
			Bitmap bitmap = (Bitmap) ImagePage.pageData.get("image:adimage");
			String siteurl = (String) ImagePage.pageData.get("image:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}

		TextView title = (TextView) mActivity.findViewById(R.id.image_title);
		TextView caption = (TextView) mActivity.findViewById(R.id.image_caption);
		ImageView image = (ImageView) mActivity.findViewById(R.id.image_imageview);

		// The title and caption are made visible only when their keys exist; otherwise they keep
		// the visibility set in the layout.
		if (ImagePage.pageData.containsKey("title")) {
			title.setText((String) ImagePage.pageData.get("title"));
			title.setVisibility(View.VISIBLE);
		}
		if (ImagePage.pageData.containsKey("image_caption")) {
			caption.setText((String) ImagePage.pageData.get("image_caption"));
			caption.setVisibility(View.VISIBLE);
		}
		if (ImagePage.pageData.get("image:content") != null) {
			Bitmap bitmap = (Bitmap) ImagePage.pageData.get("image:content");
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Configures the layout for the "About" page
	 */
	private void layoutAboutPage() {
		// Fills the about screen: the app version and current provider first, then one header row
		// per AboutPage section followed by one inflated row per item label.
		LinearLayout aboutContent = (LinearLayout) mActivity.findViewById(R.id.aboutpagecontent);

		TextView versionLabel = (TextView) mActivity.findViewById(R.id.about_versionlabel);
		versionLabel.setBackgroundColor(0xFF1A1A1A);
		versionLabel.setTextColor(Color.WHITE);
		TextView versionNumber = (TextView) mActivity.findViewById(R.id.about_versionnumber);
		versionNumber.setTextColor(0xFF2A2A2A);
		try {
			// The version name comes from the installed package; if it cannot be read, the version
			// view keeps its layout text.
			PackageInfo myInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionNumber.setText(myInfo.versionName);
		} catch (Exception e) {
			// Unable to grab version name
		}

		TextView providerLabel = (TextView) mActivity.findViewById(R.id.about_currentProviderLabel);
		providerLabel.setBackgroundColor(0xFF1A1A1A);
		providerLabel.setTextColor(Color.WHITE);
		TextView providerName = (TextView) mActivity.findViewById(R.id.about_currentProviderName);
		providerName.setTextColor(0xFF2A2A2A);
		// The provider name is read from HomePage.affl_info under affl_name.
		providerName.setText((String) HomePage.affl_info.get("affl_name"));

		// Sections are added in the order of AboutPage.getHeaders(), and each section's rows
		// follow its header in the order of getItemLabelsForSection.
		for (int i = 0; i < AboutPage.getHeaders().size(); i++) {
			final String header = AboutPage.getHeaders().elementAt(i);
			String[] items = AboutPage.getItemLabelsForSection(header);
			TextView headerView = new TextView(mActivity);
			headerView.setBackgroundColor(0xFF1A1A1A);
			headerView.setTextColor(Color.WHITE);
			headerView.setText(header);
			aboutContent.addView(headerView);
			for (int position = 0; position < items.length; position++) {
				// header and label are captured per row, so each click listener looks up its own
				// item.
				final String label = items[position];
				Hashtable<String, Object> currentHash = AboutPage.getItemInSectionWithLabel(header, label);
				View itemView = mActivity.getLayoutInflater().inflate(R.layout.simple_list_item, null);
				((TextView)itemView.findViewById(R.id.simple_item_label)).setText(label);
				// Rows that have action_label show it as a sublabel; the click listener sends
				// email only for these rows.
				if (currentHash.containsKey("action_label")) {
					TextView sublabel = (TextView)itemView.findViewById(R.id.simple_item_sublabel);
					sublabel.setText((String)currentHash.get("action_label"));
				}
				
				itemView.setClickable(true);
				itemView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The item is looked up again at tap time rather than reusing currentHash
						// from layout time.
						Hashtable<String, Object> selectedChild = AboutPage.getItemInSectionWithLabel(header, label);
						// The chosen section and label are stored in AboutPage statics before any
						// dialog is shown, so the code handling the tap can read which row it was.
						AboutPage.selectedSection = header;
						AboutPage.selectedLabel = label;
						if (selectedChild.containsKey("action_label")) {
							String emailAddress = "";
							try {
								// A missing or unreadable email_addr falls back to an empty
								// address.
								emailAddress = ((String) selectedChild.get("email_addr")).trim();
							} catch (Exception e) {
								emailAddress = "";
							}
							String label = (String) selectedChild.get("label");
							String[] to = { emailAddress };
							String subject = (String) selectedChild.get("subject");
							// body is required here; each <br> in it becomes a newline in the
							// email text.
							String text = ((String) selectedChild.get("body")).replaceAll("<br>", "\n");
							EmailHandler.email_Label_To_Subject_Text(label, to, subject, text);
						} else {
							// Removing the managed dialog first makes showDialog call
							// createDialog(2) again, so the about dialog is rebuilt for this row
							// instead of a cached one being reused.
							mActivity.removeDialog(2);
							mActivity.showDialog(2);
						}
					}
				});
				aboutContent.addView(itemView);
			}
		}
	}

	private void layoutMyReportPage() {
		// Adds the report buttons in code: record, photo, saved image, saved video and email, plus
		// a call button when a phone number is set and the device has telephony.
		layoutBanner();
		if (MyReportPage.pageData.get("title") != null) {
			((TextView) mActivity.findViewById(R.id.myreportpage_title)).setText(((String) MyReportPage.pageData.get("title")));
		}
		LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.myreportpagelayout);
		final Button RecordVideo = new Button(mActivity);
		RecordVideo.setText("Record Video");
		RecordVideo.setOnClickListener(ActionListener.RecordVideoClickListener);

		final Button TakePhoto = new Button(mActivity);
		TakePhoto.setText("Take Photo");
		TakePhoto.setOnClickListener(ActionListener.TakePhotoClickListener);

		final Button SelectFromGallery = new Button(mActivity);
		SelectFromGallery.setText("Select a video/image from the Gallery");
		SelectFromGallery.setOnClickListener(ActionListener.SelectFromGalleryClickListener);

		final Button SelectImageFromGallery = new Button(mActivity);
		SelectImageFromGallery.setText("Select a saved Image");
		SelectImageFromGallery.setOnClickListener(ActionListener.SelectImageFromGalleryClickListener);

		final Button SelectVideoFromGallery = new Button(mActivity);
		SelectVideoFromGallery.setText("Select a saved Video");
		SelectVideoFromGallery.setOnClickListener(ActionListener.SelectVideoFromGalleryClickListener);

		final Button SendEmail = new Button(mActivity);
		SendEmail.setText("Send Email");
		// The recipient is captured at layout time from MyReportPage.contactEmail, which
		// respondToMenuItem sets from the ureport item's link.
		final String[] to = { MyReportPage.contactEmail };
		SendEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EmailHandler.email_Label_To_Subject_Text("Report a story", to, mActivity.getString(R.string.EmailSubjectLine), "");
			}
		});

		final Button CallNewsroom = new Button(mActivity);
		CallNewsroom.setText("Call Newsroom");
		CallNewsroom.setOnClickListener(ActionListener.CallNewsroomClickListener);
		ll.addView(RecordVideo);
		ll.addView(TakePhoto);
		ll.addView(SelectImageFromGallery);
		ll.addView(SelectVideoFromGallery);
		ll.addView(SendEmail);
		// The call button needs both a non-empty contactPhone and telephony support as reported by
		// getTelephony.
		if (MyReportPage.contactPhone.length() > 0) {
			if(getTelephony(mActivity)) {
			ll.addView(CallNewsroom);
		}
			
		}
	}

	/**
	 * Re-lays out the current screen as a refresh: the menu page keeps its existing views, while
	 * every other screen is still inflated again.
	 */
	public void refresh() {
		changeScreen(mCurrentScreen, true);
	}
	
	/**
	 * Re-lays out the current screen as a fresh load: the layout is inflated again and the search
	 * text and ad rules reset.
	 */
	public void relaunch() {
		changeScreen(mCurrentScreen, false);
	}


	/**
	 * Facade - to change the screen to the selected view
	 * @param viewID new view to switch to 
	 */
	public void changeScreen(int viewID) {
		changeScreen(viewID, false);
	}

	public static int getCurrentScreenId() {
		return mCurrentScreen;
	}

	/**
	 * Change the current screen to the specified view
	 * @param viewID new view to switch to
	 * @param tRefreshing true if the current view id is being refreshed
	 */
	public void changeScreen(int viewID, boolean tRefreshing) {
		// The id is recorded even if no case matches; an unknown id then leaves the displayed
		// views untouched but changes what setupMenu and handleBackKey act on.
		mCurrentScreen = viewID;
		refreshing = tRefreshing;
		// atSplash ends up true only for the splash layout.
		Globals.atSplash = false;

		switch (viewID) {
		case R.layout.aboutpage:
			mActivity.setContentView(viewID);
			layoutAboutPage();
			break;
		case R.layout.animationpage:
			mActivity.setContentView(viewID);
			layoutAnimationPage();
			break;
		case R.layout.imagepage:
			mActivity.setContentView(viewID);
			layoutImagePage();
			break;
		case R.layout.menupage:
			// A menu page refresh reuses the existing view tree, and layoutMenuPage rebinds its
			// list and banner in place.
			if (!refreshing) {
				mActivity.setContentView(viewID);
			}
			layoutMenuPage();
			break;
		case R.layout.myreportpage:
			mActivity.setContentView(viewID);
			layoutMyReportPage();
			break;
		case R.layout.selectprovidercitypage:
			mActivity.setContentView(viewID);
			layoutSelectProviderCityPage();
			break;
		case R.layout.selectproviderstationpage:
			mActivity.setContentView(viewID);
			layoutSelectProviderStationPage();
			break;
		case R.layout.settingspage:
			mActivity.setContentView(viewID);
			layoutSettingsPage();
			break;
		case R.layout.stationsplash:
			Globals.atSplash = true;
			mActivity.setContentView(viewID);
			layoutSplashScreen();
			break;
		case R.layout.story:
			mActivity.setContentView(viewID);
			layoutStoryPage();
			break;
		}
		// Reset after the layout, so refreshing reads false only while a fresh layout is in
		// progress.
		refreshing = true;
	}
	
	/**
	 * Called to setup the sub menu item for the current screen
	 * @param menu
	 * @return true if the menu was set up
	 */
	public boolean setupMenu(Menu menu) {
		// The menu is cleared and rebuilt on each call, so its entries always match the current
		// screen and story position.
		menu.clear();
		if (mCurrentScreen == R.layout.story) {
			// Built-in entries use negative ids from the constants below, so they never clash with
			// the positive guids used for HomePage items; respondToMenuItem tells them apart by
			// sign.
			MenuItem item = menu.add(Menu.NONE, STORY_ITEM_PREVIOUS, 0, "Previous");
			item.setIcon(Resources.getDrawable(getClass(), "arrow_left.png"));
			// Previous is disabled on the first story, and Next on the last one as counted by
			// storyitems.size().
			if (StoryPage.currentStory == 0) {
				item.setEnabled(false);
			}
			item = menu.add(Menu.NONE, STORY_ITEM_NEXT, 0, "Next");
			item.setIcon(Resources.getDrawable(getClass(), "arrow_right.png"));
			MenuPage currentPage = PageManager.getCurrentPage();
			if (StoryPage.currentStory == ((currentPage.storyitems.size()) - 1)) {
				item.setEnabled(false);
			}

			boolean showShareMenu = false;
			// Sharing is offered only if share_content contains the character "1" anywhere; for
			// example, "0,1" shows it and "0" does not.
			if ((StoryPage.pageData.get("share_content") != null) && (((String) StoryPage.pageData.get("share_content")).indexOf("1") != -1)) {
				showShareMenu = true;
			}
			if (showShareMenu) {
				SubMenu shareMenu = menu.addSubMenu(Menu.NONE, STORY_ITEM_SHARE, 0, "Share");
				shareMenu.setIcon(Resources.getDrawable(getClass(), "share.png"));
				shareMenu.setHeaderTitle("Share this story via...");
				shareMenu.add(0, SHARE_ITEM_EMAIL, 0, "Email");
				// Facebook and Twitter need a share_link. SMS also needs a non-empty
				// HomePage.sms_share_url and telephony support.
				if (StoryPage.pageData.get("share_link") != null) {
					shareMenu.add(0, SHARE_ITEM_FACEBOOK, 0, "Facebook");
					shareMenu.add(0, SHARE_ITEM_TWITTER, 0, "Twitter");
					if(HomePage.sms_share_url!=null && HomePage.sms_share_url.length()>0){
					    if (getTelephony(mActivity)) {
						shareMenu.add(0, SHARE_ITEM_SMS, 0, "SMS");
					    }
					}

				}
			}
			item = menu.add(Menu.NONE, STORY_ITEM_REFRESH, 0, "Refresh");
			item.setIcon(Resources.getDrawable(getClass(), "refresh.png"));
			item = menu.add(Menu.NONE, STORY_ITEM_FONT, 0, "Font");
			item.setIcon(Resources.getDrawable(getClass(), "font.png"));
		} else if (mCurrentScreen == R.layout.menupage) {
			SubMenu moreMenu = menu.addSubMenu(Menu.NONE, MENU_ITEM_MORE, 2, "More");
			moreMenu.setIcon(Resources.getDrawable(getClass(), "more.png"));
			// Counts top-level entries: the first five items of type menu, ureport or web go on
			// the main menu, and everything after them goes under More. With seven menu items,
			// five are top level and two go under More.
			int menuCount = 0;
			for (int i = 0; i < HomePage.items.size(); i++) {
				Hashtable<String, Object> menuItemData = HomePage.items.elementAt(i);
				String itemType = (String) menuItemData.get("itemtype");
				String name = (String) menuItemData.get("title");
				// Every item needs an icon value; its dashes become underscores to form the
				// resource name, and a name that fails to load leaves the item without an icon.
				String iconFile = ((String) menuItemData.get("icon")).replaceAll("-", "_");
				// The guid becomes the menu item id and must parse as an int; respondToMenuItem
				// routes an id to HomePage only when it is positive.
				int guid = Integer.parseInt((String) menuItemData.get("guid"));
				Drawable iconDrawable = null;
				if ((itemType.equals("menu") || itemType.equals("ureport") || itemType.equals("web")) && (menuCount < 5)) {
					if ((iconFile != null) && (iconFile.length() > 0)) {
						try {
							iconDrawable = Resources.getDrawable(getClass(), iconFile);
						} catch (Exception e) {
							// Unable to load icon
						}
					}
					MenuItem item = menu.add(Menu.NONE, guid, 1, name);
					if (iconDrawable != null) {
						item.setIcon(iconDrawable);
					}
					menuCount++;
				} else {
					moreMenu.add(Menu.NONE, guid, 1, name);
				}
			}
			// Settings, About and Exit always follow the HomePage items in More; Select News
			// Provider appears only when Globals.multipleProviders is set.
			moreMenu.add(Menu.NONE, MENU_ITEM_SETTINGS, 2, "Settings");
			if (Globals.multipleProviders) {
				moreMenu.add(Menu.NONE, MENU_ITEM_SELECT_PROVIDER, 2, "Select News Provider");
			}
			moreMenu.add(Menu.NONE, MENU_ITEM_ABOUT, 2, "About");
			moreMenu.add(Menu.NONE, MENU_ITEM_EXIT, 3, "Exit");
			return true;
		}

		// Other screens end with an empty menu but still return true.
		return true;
	}

	/**
	 * Respond to the selected options menu item
	 * @param item selected menu item
	 * @return always true
	 */
	public boolean respondToMenuItem(MenuItem item) {
		// Positive ids are HomePage guids from setupMenu; zero and negative ids go to the constant
		// switch below.
		if (item.getItemId() > 0) {
			// The id is turned back into its string form to look up the item in HomePage's guid
			// table.
			String guid = "" + item.getItemId();
			Hashtable<String, Object> selectedHash = HomePage.guidTableGet(guid);
			String URL = (String) selectedHash.get("link");
			String itemType = (String) selectedHash.get("itemtype");
			int requestType = -1;
			// A menu item stores a clone of its data as the selected item and loads its link with
			// request 4. A ureport item configures the report page and switches to it directly. A
			// web item opens its link in a browser. Any other type does nothing.
			if (itemType.equals("menu")) {
				NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>) selectedHash.clone();
				requestType = 4;
			} else if (itemType.equals("ureport")) {
				if (selectedHash.containsKey("phone") && (selectedHash.get("phone") != null)) {
					// The phone number is trimmed; when it is missing, contactPhone becomes empty,
					// which keeps the call button off the report page.
					MyReportPage.contactPhone = ((String) selectedHash.get("phone")).trim();
				} else {
					MyReportPage.contactPhone = "";
				}
				MyReportPage.pageData = (Hashtable<String, Object>) selectedHash.clone();
				MyReportPage.contactEmail = ((String) selectedHash.get("link"));
				NetworkHandler.getInstance().setStatsUrl(((String) selectedHash.get("stats_url")));
				// setStatsUrl is called before the HIT_STATS_URL broadcast, so the new stats
				// address is already stored when the broadcast goes out.
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));

				changeScreen(R.layout.myreportpage);
				return true;
			} else if (itemType.equals("web")) {
				NetworkHandler.getInstance().setStatsUrl(((String) selectedHash.get("stats_url")));
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));
				try {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					Uri uri = Uri.parse((String) selectedHash.get("link"));
					i.setData(uri);
					mActivity.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the menu branch sets requestType, so web and unknown types send no request
			// here.
			if (requestType > -1) {
				NetworkHandler.getInstance().makeRequest(requestType, URL);
			}
		} else {
			MenuPage currentPage;
			switch (item.getItemId()) {
			case MENU_ITEM_ABOUT:
				String URL = mActivity.getString(R.string.about_url);
				NetworkHandler.getInstance().makeRequest(9, URL);
				break;
			case MENU_ITEM_SETTINGS:
				changeScreen(R.layout.settingspage);
				break;
			case MENU_ITEM_SELECT_PROVIDER:
				changeScreen(R.layout.selectprovidercitypage);
				break;
			case MENU_ITEM_EXIT:
				mActivity.sendBroadcast(new Intent("QUIT_APP"));
				break;
			case STORY_ITEM_PREVIOUS:
				currentPage = PageManager.getCurrentPage();
				// Moves back one story and loads its link with request 3; at index 0 nothing
				// happens.
				if (StoryPage.currentStory > 0) {
					StoryPage.currentStory = StoryPage.currentStory - 1;
					URL = (String) currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
					NetworkHandler.getInstance().makeRequest(3, URL);
				}
				break;
			case STORY_ITEM_NEXT:
				currentPage = PageManager.getCurrentPage();
				// The upper bound comes from getCountForType("story"), while setupMenu disables
				// Next by storyitems.size().
				if (StoryPage.currentStory < (currentPage.getCountForType("story") - 1)) {
					StoryPage.currentStory = StoryPage.currentStory + 1;
					URL = (String) currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
					NetworkHandler.getInstance().makeRequest(3, URL);
				}
				break;
			case STORY_ITEM_SHARE:
				// Choosing Share only opens its submenu; the share choices are handled in their
				// own cases.
				break;
			case STORY_ITEM_FONT:
				// Opens managed dialog 1, which createDialog builds as the font selector.
				mActivity.showDialog(1);
				break;
			case STORY_ITEM_REFRESH:
				currentPage = PageManager.getCurrentPage();
				// Reloads the current story's link with request 3.
				URL = (String) (currentPage.storyitems.elementAt(StoryPage.currentStory)).get("link");
				NetworkHandler.getInstance().makeRequest(3, URL);
				break;
			case SHARE_ITEM_EMAIL:
				EmailHandler.emailStory();
				break;
			case SHARE_ITEM_FACEBOOK:
				FacebookHandler.postOnFacebook();
				break;
			case SHARE_ITEM_TWITTER:
				// The Twitter activity receives the app's key and secret strings and a status
				// built from the story title and share_link.
				Intent intent = new Intent(mActivity, SimpleTwitterActivity.class);
				intent.putExtra("twitter_oauth_key", mActivity.getString(R.string.Twitter_Key));
				intent.putExtra("twitter_oauth_secret", mActivity.getString(R.string.Twitter_Secret_Key));
				intent.putExtra("twitter_status", TwitterHandler.formatTweet((String) (StoryPage.pageData.get("title")), (String) StoryPage.pageData.get("share_link")));

				mActivity.startActivity(intent);
				break;
			case SHARE_ITEM_SMS:
				Intent smsIntent = new Intent(mActivity, SMSPostActivity.class);
				mActivity.startActivity(smsIntent);	
				break;
			}
		}
		return true;
	}

	/**
	 * Builds the Activity's managed dialogs by id: 1 is the font selector, 2 the about dialog, 3 a
	 * loading spinner, 4 a prompt about a changed location, and 5 a high-resolution story image.
	 * Any other id returns null.
	 */
	public Dialog createDialog(int id) {
		switch (id) {
		case 1:
			return PopupManager.createFontSelector(mActivity);
		case 2:
			return PopupManager.createAboutDialog(mActivity);
		case 3:
			ProgressDialog processingDialog = new ProgressDialog(mActivity) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
				}

				@Override
				protected void onStop() {
					super.onStop();
				}

			};
			processingDialog.setMessage("Please wait while loading...");
			processingDialog.setIndeterminate(true);
			// The loading dialog cannot be cancelled, so the back key does not dismiss it.
			processingDialog.setCancelable(false);
			return processingDialog;
		case 4:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("Your location has changed. Would you like to select a new News Provider?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// If both coordinates parse to 0, request 12 is sent with an empty URL;
					// otherwise request 13 asks for providers near the position. Coordinate text
					// that is not numeric makes parseDouble throw.
					if ((Double.parseDouble(SelectProviderPage.getCurrentLatitude()) == 0) && (Double.parseDouble(SelectProviderPage.getCurrentLongitude()) == 0)) {
						NetworkHandler.getInstance().makeRequest(12, "");
					} else {
						NetworkHandler.getInstance().makeRequest(13, NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() + "&lng=" + SelectProviderPage.getCurrentLongitude());
					}
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choosing No reloads the provider from Globals.news_provider_bootstrap_url.
					NetworkHandler.getInstance().makeRequest(0, Globals.news_provider_bootstrap_url);
				}
			});
			return builder.create();
		case 5:
			// onStop broadcasts HIDE_LARGER_IMAGE, so every way of closing this dialog sends that
			// broadcast.
			final Dialog ret = new Dialog(mActivity) {
				protected void onStop() {
					super.onStop();
					mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
				}
			};
			ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView iv = new ImageView(mActivity);
			iv.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String) StoryPage.pageData.get("media:hires")));
			final ImageButton ib = new ImageButton(mActivity);
			// The image is downloaded inside createDialog, so the dialog is only returned once
			// getBitmapFromURL has finished.
			ib.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String) StoryPage.pageData.get("media:hires")));
			// The button background is made fully transparent so only the image is visible, and
			// tapping anywhere on the image closes the dialog.
			ib.setBackgroundColor(0x00FFFFFF);
			ib.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ret.dismiss();
					mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
				}
			});
			ret.addContentView(ib, params);
			return ret;
		}
		return null;
	}

	/**
	 * Check to see what screen we're on and go back to the previous one
	 * @param event
	 * @return true if the back key was handled
	 */
	public boolean handleBackKey(KeyEvent event) {
		// Key-up events are reported as handled with no action; all navigation happens on the
		// other key actions.
		boolean retVal = false;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			retVal = true;
		} else {
			try {
				// The station list goes back to the city search page.
				if (mCurrentScreen == R.layout.selectproviderstationpage) {
					changeScreen(R.layout.selectprovidercitypage);
					retVal = true;
				} else {
					// With an empty page stack, the Activity finishes.
					if (PageManager.getStackSize() == 0) {
						mActivity.finish();
						retVal = true;
					} else if (mCurrentScreen != R.layout.menupage) {
						MenuPage currentPage = PageManager.getCurrentPage();
						if (currentPage.pageData.get("ad_url") != null) {
							makeAdCall((String) currentPage.pageData.get("ad_url"));
						}
						backPressed = true;
						changeScreen(R.layout.menupage, false);
						retVal = true;
					} else {
						// On the menu page, the top page is popped and the page beneath is shown;
						// if nothing could be popped, the stack is cleared and the Activity
						// finishes.
						if (PageManager.popCurrentPage()) {
							MenuPage currentPage = PageManager.getCurrentPage();
							if (currentPage.pageData.get("ad_url") != null) {
								makeAdCall((String) currentPage.pageData.get("ad_url"));
							}
							backPressed = true;
							changeScreen(R.layout.menupage, false);
							retVal = true;
						} else {
							PageManager.clearPageStack();
							mActivity.finish();
							retVal = true;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	/**
	 * Returns null for a null movie; otherwise returns a view that draws the movie centred and
	 * redraws itself continuously, looping by elapsed time.
	 */
	private View getViewContainingMovie(Movie movie) {
		View retVal = null;

		if (movie != null) {
			retVal = new View(mActivity) {
				private Movie mMovie = movie;
				private long movieStart = 0;

				@Override
				protected void onDraw(Canvas canvas) {
					canvas.drawColor(0xCCCCCC);
					setBackgroundColor(Color.TRANSPARENT);
					long now = android.os.SystemClock.uptimeMillis();
					// While paused, and on the first draw, movieStart follows the current time, so
					// the frame shown stays at moviePauseTime within the loop.
					if (movieStart == 0 || !AnimationPage.movieIsAnimating) {
						movieStart = now;
					}
					if (mMovie != null) {
						int dur = mMovie.duration();
						// A reported duration of 0 is replaced by 1000 ms so the modulo below
						// never divides by zero.
						if (dur == 0) {
							dur = 1000;
						}
						// The frame time is elapsed time plus the stored pause offset, wrapped to
						// the duration. Example: dur 2000, moviePauseTime 500 and 2700 ms since
						// movieStart give (2700 + 500) % 2000 = 1200.
						int relTime = (int) ((now - movieStart + AnimationPage.moviePauseTime) % dur);
						mMovie.setTime(relTime);
						mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2, (getHeight() - mMovie.height()) / 2);
						// Invalidating on every draw schedules the next frame, so the view keeps
						// animating.
						invalidate();
					}
				}
			};
		}

		return (retVal);
	}

	private static int getSdkInt() {
		// Build.VERSION.SDK_INT was added in API level 4, so on release 1.5 the constant 3 is
		// returned and SDK_INT is read only inside the helper.
		return Build.VERSION.RELEASE.startsWith("1.5") ? HelperInternal.SDK_1_5 : HelperInternal.getSdkIntInternal();
	}

	private static class HelperInternal {
		private static final int SDK_1_5 = 3;

		private static int getSdkIntInternal() {
			return Build.VERSION.SDK_INT;
		}
	};

	// Custom Listeners
	class Searcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();

			// Four or more characters store the text and send search request 12, showing the list
			// and hiding the hint and GPS error. An empty field hides the list and shows the hint.
			// One to three characters change nothing; for example, "Aus" sends nothing and "Aust"
			// searches.
			if (text.length() >= 4) {
				ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
				lv.setVisibility(View.VISIBLE);
				TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
				hint.setVisibility(View.GONE);
				TextView error = (TextView) mActivity.findViewById(R.id.gps_error);
				error.setVisibility(View.GONE);
				// The text is saved in SelectProviderPage, where layoutSelectProviderCityPage
				// restores it on a refresh.
				SelectProviderPage.searchCityString = text;
				NetworkHandler.getInstance().makeRequest(12, "");
			} else if (text.length() < 1) {
				ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
				lv.setVisibility(View.GONE);
				TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
				hint.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	class CityListArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> objectList;

		public CityListArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
			super(context, resource, textViewResourceId, objects);
			objectList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each entry holds a zip code before "###" and the city text after the last "#". For
			// example, "10001###NY#New York, NY" shows zip code "10001" and city "New York, NY".
			// An entry without "###" makes substring throw.
			View view = super.getView(position, convertView, parent);
			String data = objectList.get(position);
			String zipcode = data.substring(0, data.indexOf("###"));
			String city_state = data.substring(data.lastIndexOf("#") + 1);

			TextView tv = (TextView) view.findViewById(R.id.city_state);
			tv.setText(city_state);

			tv = (TextView) view.findViewById(R.id.zipcode);
			tv.setText(zipcode);
			return view;
		}
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alerts are confirmed immediately and reported as handled, so no alert dialog appears
			// and the script continues.
			result.confirm();
			return true;
		}

	}

	class StationArrayAdapter extends ArrayAdapter<String> {
		public ArrayList<Hashtable<String, Object>> objectList;

		public StationArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Hashtable<String, Object>> objectList) {
			// The adapter's own entries are the affl_name strings, added in the same order as
			// objectList, so a row position indexes both.
			super(context, resource, textViewResourceId);
			this.objectList = objectList;
			for (int i = 0; i < objectList.size(); i++) {
				add((String) (objectList.get(i).get("affl_name")));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// A station without an icon has its image cleared, so a recycled row does not keep an
			// earlier station's icon.
			if (objectList.get(position).get("icon") == null) {
				try {
					ImageView iv = (ImageView) view.findViewById(R.id.icon);
					iv.setImageBitmap(null);
				} catch (Exception e) {
				}
			} else {
				try {
					ImageView iv = (ImageView) view.findViewById(R.id.icon);
					iv.setImageBitmap((Bitmap) (objectList.get(position).get("icon")));
				} catch (Exception e) {
				}
			}

			if (objectList.get(position).get("city") != null) {
				try {
					TextView tv = (TextView) view.findViewById(R.id.text_location);
					String city = (String) objectList.get(position).get("city");
					String state = (String) objectList.get(position).get("st_abbr");
					// Example: city "Austin" with st_abbr "TX" shows "Austin, TX".
					tv.setText(city + ", " + state);
				} catch (Exception e) {
				}
			} else {
				try {
					TextView tv = (TextView) view.findViewById(R.id.text_location);
					// Stations without a city get an empty location line, so a recycled row does
					// not keep an earlier station's text.
					tv.setText("");
				} catch (Exception e) {
				}
			}
			return view;
		}

	}

	class StoryArrayAdapter extends ArrayAdapter<String> {
		public ArrayList<Hashtable<String, Object>> objectList;

		public StoryArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Hashtable<String, Object>> objectList) {
			// The adapter's own entries are the item titles, in the same order as objectList, so a
			// row position indexes both.
			super(context, resource, textViewResourceId);
			this.objectList = objectList;
			for (int i = 0; i < objectList.size(); i++) {
				add((String) (objectList.get(i).get("title")));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Items that still have no icon after layoutMenuPage's defaults show HomePage.folder.
			if (objectList.get(position).get("icon") == null) {
				try {
					ImageView iv = (ImageView) view.findViewById(R.id.icon);
					iv.setImageBitmap(HomePage.folder);
				} catch (Exception e) {
				}
			} else {
				try {
					ImageView iv = (ImageView) view.findViewById(R.id.icon);
					iv.setImageBitmap((Bitmap) (objectList.get(position).get("icon")));
				} catch (Exception e) {
				}
			}
			if (objectList.get(position).get("publish_dttime") != null) {
				try {
					TextView tv = (TextView) view.findViewById(R.id.text_date);
					String text = (String) objectList.get(position).get("publish_dttime");
					// The publish time is shown exactly as stored; items without one get empty
					// text, so a recycled row does not keep an earlier date.
					tv.setText(text);
				} catch (Exception e) {
				}
			} else {
				try {
					TextView tv = (TextView) view.findViewById(R.id.text_date);
					tv.setText("");
				} catch (Exception e) {
				}
			}
			return view;
		}

	}

	// Method to check whether the device has telephony
	public final boolean getTelephony(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Telephony feature check is not available before API level 5
		if (getSdkInt() < Build.VERSION_CODES.ECLAIR)
			return true;
		// Below ECLAIR this returns true, so phone-dependent options stay available there; from
		// ECLAIR on, the package manager's feature list decides.
		return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	// Settings Page Menu Options
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos is the spinner index, 0 for free rotation and 1 for locked portrait, in the
			// order of the options in layoutSettingsPage.
			SettingsPage.setOrientation(pos);
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	}

	/**
	 * Every built-in menu id is negative so it never matches a positive HomePage guid;
	 * respondToMenuItem relies on this sign split to route selections.
	 */
	private static final int SHARE_ITEM_EMAIL = -60;
	private static final int SHARE_ITEM_FACEBOOK = -61;
	private static final int SHARE_ITEM_TWITTER = -62;
	private static final int SHARE_ITEM_SMS = -63;
	private static final int STORY_ITEM_SHARE = -47;
	private static final int STORY_ITEM_PREVIOUS = -45;
	private static final int STORY_ITEM_NEXT = -46;
	public static final int MENU_ITEM_MORE = -14;
	private static final int MENU_ITEM_SETTINGS = -13;
	private static final int MENU_ITEM_ABOUT = -12;
	public static final int MENU_ITEM_SELECT_PROVIDER = -16;
	public static final int MENU_ITEM_EXIT = -15;
	private static final int STORY_ITEM_REFRESH = -48;
	private static final int STORY_ITEM_FONT = -49;
	
}
