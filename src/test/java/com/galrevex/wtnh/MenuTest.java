/*
 * Drives the home menu as a user would: rows of each item type, the options menu, the back key
 * through the page stack, the refresh and weather buttons, the ad banner, stats hits, a failed
 * request and a relaunch. Each test begins with launchHome, so the page stack holds only the home
 * page when it starts.
 */
package com.galrevex.wtnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import feedserver.FeedServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

	@Test
	public void listItemsOpenByType() {
		launchHome();
		open(1, R.layout.story);
		// currentStory holds the index of the opened story, 1 here for the list's second row.
		assertEquals(1, StoryPage.currentStory);
		back();
		open(5, R.layout.imagepage);
		back();
		open(6, R.layout.animationpage);
		back();
		open(7, R.layout.myreportpage);
		assertEquals("203-555-0108", MyReportPage.contactPhone);
		back();
		tap(R.id.story_list, 4);
		// The video item starts a separate activity, so the test waits for its intent instead of a
		// screen change.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent video = nextStarted();
		assertEquals(VideoPage.class.getName(), video.getComponent().getClassName());
		assertEquals(R.id.video_view, video.getIntExtra("VideoViewID", 0));
		tap(R.id.story_list, 8);
		// No wait is needed here, because the link item's view intent has already started when the
		// tap returns.
		assertEquals("http://www.example.com/", nextStarted().getDataString());
		tap(R.id.story_list, 3);
		// This row pushes a second MenuPage once its feed loads; tapping its first row returns
		// that row's view for the title check.
		await(() -> PageManager.getStackSize() == 2);
		assertEquals("Town budget passes", text(tap(R.id.story_list, 0), R.id.text_title));
	}

	@Test
	public void optionsMenuOpensHomeItemsByGuid() {
		launchHome();
		// Item 1 has an icon and item 2 has none, while item 6 is found only in the More submenu.
		assertNotNull(item(1).getIcon());
		assertNull(item(2).getIcon());
		assertNotNull(item(ScreenManager.MENU_ITEM_MORE).getSubMenu().findItem(6));
		assertNotNull(item(ScreenManager.MENU_ITEM_SELECT_PROVIDER));
		choose(2);
		await(() -> PageManager.getStackSize() == 2);
		assertEquals(FeedServer.BASE + "/feeds/news.xml", PageManager.getCurrentPage().pageData.get("link"));
		choose(3);
		// The report screen shows at once, before its stats hit reaches the server, so the hit is
		// awaited after the check.
		assertEquals(R.layout.myreportpage, ScreenManager.getCurrentScreenId());
		await(() -> server.statsHits.contains("page=report"));
		back();
		choose(ScreenManager.MENU_ITEM_EXIT);
		// One idle lets the exit choice run before isFinishing is read.
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyReturnsThroughThePages() {
		launchHome();
		open(3, R.layout.menupage);
		await(() -> PageManager.getStackSize() == 2);
		open(0, R.layout.story);
		back();
		// Back from the story returns to the submenu without popping the stack, because a story is
		// not a page on it.
		assertEquals(R.layout.menupage, ScreenManager.getCurrentScreenId());
		assertEquals(2, PageManager.getStackSize());
		back();
		assertEquals(1, PageManager.getStackSize());
		assertFalse(activity.isFinishing());
		// On the last page popCurrentPage refuses, so this back finishes the activity, and the
		// stack ends up empty.
		back();
		assertTrue(activity.isFinishing());
		assertEquals(0, PageManager.getStackSize());
	}

	@Test
	public void bannerRefreshesAndOpensWeather() {
		launchHome();
		ListAdapter before = ((ListView) activity.findViewById(R.id.story_list)).getAdapter();
		activity.findViewById(R.id.refresh_button).performClick();
		// Refreshing keeps the stack at one page but replaces the adapter, so a new adapter shows
		// that the reload has landed.
		await(() -> ((ListView) activity.findViewById(R.id.story_list)).getAdapter() != before);
		assertEquals(1, PageManager.getStackSize());
		activity.findViewById(R.id.weatherbug_button).performClick();
		await(() -> PageManager.getStackSize() == 2);
		// The page pushed is the shared weather item itself, compared by identity, and once it is
		// open the button has no click listener left.
		assertTrue(PageManager.getCurrentPage().pageData == NetworkHandler.weatherMenuItemHash);
		assertNull(shadowOf((View) activity.findViewById(R.id.weatherbug_button)).getOnClickListener());
	}

	@Test
	public void adShowsAndOpensItsLink() {
		launchHome();
		ImageButton ad = activity.findViewById(R.id.adbanner_imagebutton);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(ad.getDrawable());
		ad.performClick();
		assertEquals(FeedServer.BASE + "/feeds/home.xml?from=ad&slot=1", nextStarted().getDataString());
	}

	@Test
	public void statsHitsReachTheServer() {
		launchHome();
		// Only the home hit is awaited; the bootstrap hit must already be recorded by then.
		await(() -> server.statsHits.contains("page=home"));
		assertTrue(server.statsHits.contains("page=bootstrap"));
	}

	@Test
	public void failedRequestShowsTheError() throws Exception {
		launchHome();
		// With the server stopped the refresh fails, and the dialog's message must match the
		// handler's last error.
		server.stop();
		try {
			activity.findViewById(R.id.refresh_button).performClick();
			await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
			assertEquals(NetworkHandler.getInstance().getLastError(), message);
			assertTrue(message.startsWith("Unable to load the news"));
		} finally {
			// The static server is shared by the class, so it is restarted in finally, keeping the
			// feeds reachable for later tests even when an assertion fails.
			server = new FeedServer().start();
		}
	}

	@Test
	public void relaunchShowsTheSameScreenWithinThreeMinutes() {
		launchHome();
		open(1, R.layout.story);
		controller.pause().stop().destroy();
		launch();
		// Within the stop threshold the relaunch restores the story screen, its webview included,
		// instead of the splash.
		assertEquals(R.layout.story, ScreenManager.getCurrentScreenId());
		assertNotNull(activity.findViewById(R.id.story_webview));
		controller.pause().stop().destroy();
		// Moving stoppedTime back by STOPPED_THRESHOLD makes the stop look that much older, so the
		// next launch starts fresh with the splash and reloads home.
		WTNH.stoppedTime -= WTNH.STOPPED_THRESHOLD;
		launch();
		assertEquals(R.layout.stationsplash, ScreenManager.getCurrentScreenId());
		awaitHome();
	}
}
