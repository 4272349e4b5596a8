package com.galrevex.wtnh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.common.windows.PageManager;

import feedserver.FeedServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Runs WTNH against the feed stand-in, as a user on a device with a position. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * One server for all tests of a class, started before the first test and stopped after the
	 * last.
	 */
	static FeedServer server;
	ActivityController<WTNH> controller;
	WTNH activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FeedServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshDevice() {
		// Static state outlives each test, so the page stack and stoppedTime are reset to look
		// like a fresh device.
		PageManager.clearPageStack();
		WTNH.stoppedTime = 0;
		// Granted up front, so the app can read the device id and position without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Lets requests still under way end within their test */
	@After
	public void drain() {
		// 50 passes of at least 20 ms each, about a second.
		for (int i = 0; i < 50; i++) {
			idle();
		}
	}

	static void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Saves the provider as a station pick does, and puts the device at its position. */
	static void saveProvider() {
		// The same key and value that SelectProviderPage.setBootstrapUrl writes.
		preferences().edit().putString("bootstrap_url", FeedServer.BASE + "/feeds/bootstrap.xml").commit();
		locate(41.31, -72.92);
	}

	WTNH launchHome() {
		saveProvider();
		launch();
		awaitHome();
		return activity;
	}

	/** Waits for the home menu and its icons (request 2); a fresh start shows the splash until then */
	static void awaitHome() {
		// The first item's icon stays a String until its picture has loaded, so this waits for the
		// picture too.
		await(() -> ScreenManager.getCurrentScreenId() == R.layout.menupage && PageManager.getStackSize() == 1 && !(PageManager.getCurrentPage().items.get(0).get("icon") instanceof String));
	}

	void launch() {
		// setup() runs create, start, resume and visible, as a user's launch would.
		controller = Robolectric.buildActivity(WTNH.class).setup();
		activity = controller.get();
	}

	/** Lets the app work until the condition holds, and a little longer for what follows it. */
	static void await(BooleanSupplier condition) {
		// Up to 500 passes, about 10 seconds with the sleep, before the assertion fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(condition.getAsBoolean());
		// Five more passes let the work that the condition set off finish.
		for (int i = 0; i < 5; i++) {
			idle();
		}
	}

	static void await(int screen) {
		await(() -> ScreenManager.getCurrentScreenId() == screen);
	}

	static void idle() {
		// Runs what is queued on the main looper. The sleep gives background threads time to post
		// their results.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list */
	View tap(int listId, int position) {
		ListView list = activity.findViewById(listId);
		// The row is built fresh from the adapter, so rows that are not on screen can still be
		// tapped.
		View row = list.getAdapter().getView(position, null, list);
		// The position is passed as the row id too.
		list.performItemClick(row, position, position);
		return row;
	}

	/** Taps the list item and waits for the screen it opens */
	void open(int position, int screen) {
		tap(R.id.story_list, position);
		await(screen);
	}

	/** The options menu's item, in the menu WTNH prepares or in one of its submenus */
	MenuItem item(int id) {
		// A new menu on each call, so the items follow the app's state now.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			SubMenu subMenu = menu.getItem(i).getSubMenu();
			if (menu.getItem(i).getItemId() == id) {
				return menu.getItem(i);
			} else if (subMenu != null && subMenu.findItem(id) != null) {
				return subMenu.findItem(id);
			}
		}
		return null;
	}

	void choose(int id) {
		activity.onOptionsItemSelected(item(id));
	}

	void back() {
		// Both down and up are sent, so the app can act on either.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
