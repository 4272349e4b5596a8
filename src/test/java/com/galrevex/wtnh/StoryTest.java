/*
 * Robolectric tests of the story screen. They check the story's HTML and the larger image, paging
 * through stories with previous, next and refresh, and that a chosen font size survives a
 * relaunch. They also check sharing by email, Facebook, Twitter and SMS, and which share items the
 * menu offers for each story and device. Each test opens the first story from the home screen and
 * drives menu items by the ids below. It then waits on StoryPage's static fields, such as pageData
 * and currentStory, or on what the local server recorded.
 */
package com.galrevex.wtnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.windows.StoryPage;
import com.opp.simpletwitteractivity.SimpleTwitterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StoryTest extends AppTest {
	/**
	 * Menu item ids, passed to choose and item to press an entry or look it up.
	 */
	static final int PREVIOUS = -45, NEXT = -46, SHARE = -47, REFRESH = -48, FONT = -49;
	static final int EMAIL = -60, FACEBOOK = -61, TWITTER = -62, SMS = -63;

	private void openStory(int position) {
		launchHome();
		open(position, R.layout.story);
	}

	/**
	 * Turns the device's telephony feature on or off, which decides whether the SMS share item
	 * exists.
	 */
	private void telephony(boolean present) {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, present);
	}

	@Test
	public void storyShowsItsTextAndTheLargerImage() {
		openStory(0);
		WebView page = activity.findViewById(R.id.story_webview);
		// The loaded data is decoded first so the assertions can match plain markup and text.
		String html = Uri.decode(shadowOf(page).getLastLoadData().data);
		assertTrue(html.contains("<h2>Storm closes shoreline roads</h2>"));
		assertTrue(html.contains("Dec 12, 2026 6:05 PM"));
		assertTrue(html.contains("50% more rain than forecast flooded roads from #1 Shore Rd"));
		assertTrue(html.contains("src=\"http://localhost:8765/images/story.png\" onclick=\"storypage.showLargerImage()\""));
		((StoryPage.StoryMediaJavaScriptInterface) shadowOf(page).getJavascriptInterface("storypage")).showLargerImage();
		// Lets queued UI work run so the dialog opened by the JavaScript call is showing before it
		// is checked.
		idle();
		Dialog larger = ShadowDialog.getLatestDialog();
		assertTrue(larger.isShowing());
		((ViewGroup) larger.findViewById(android.R.id.content)).getChildAt(0).performClick();
		idle();
		assertFalse(larger.isShowing());
	}

	@Test
	public void previousNextAndRefreshMoveThroughTheStories() {
		openStory(0);
		assertFalse(item(PREVIOUS).isEnabled());
		choose(NEXT);
		// The next story loads asynchronously, so the test waits for its title instead of
		// asserting at once.
		await(() -> "Yale wins the Game".equals(StoryPage.pageData.get("title")));
		assertEquals(1, StoryPage.currentStory);
		choose(NEXT);
		await(() -> "New bridge opens in Hartford".equals(StoryPage.pageData.get("title")));
		assertFalse(item(NEXT).isEnabled());
		assertTrue(item(PREVIOUS).isEnabled());
		// Refresh of the last story keeps currentStory at 2 but replaces pageData, so the test
		// compares by identity against this captured reference.
		Object shown = StoryPage.pageData;
		choose(REFRESH);
		await(() -> StoryPage.pageData != shown);
		assertEquals(2, StoryPage.currentStory);
		choose(PREVIOUS);
		await(() -> "Yale wins the Game".equals(StoryPage.pageData.get("title")));
	}

	@Test
	public void fontSizeIsAppliedSavedAndRestored() {
		openStory(0);
		choose(FONT);
		// The font dialog's items follow TextSize's order, so LARGEST's ordinal picks that entry.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(TextSize.LARGEST.ordinal());
		idle();
		assertEquals(TextSize.LARGEST, ((WebView) activity.findViewById(R.id.story_webview)).getSettings().getTextSize());
		controller.pause().stop().destroy();
		// Resetting the static to NORMAL after destroying the activity means the later LARGEST can
		// only come from the saved setting.
		StoryPage.webviewTextSize = TextSize.NORMAL;
		// Moves the recorded stop time back by the threshold, as if the app had been stopped that
		// long before the relaunch.
		WTNH.stoppedTime -= WTNH.STOPPED_THRESHOLD;
		launch();
		assertEquals(TextSize.LARGEST, StoryPage.webviewTextSize);
		awaitHome();
	}

	@Test
	public void shareByEmailFacebookAndTwitter() {
		openStory(0);
		choose(EMAIL);
		// The started intent carries the email intent inside EXTRA_INTENT.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("WTNH News 8: Storm closes shoreline roads", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body begins with the story's feed URL and a blank line, then the story text.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:8765/feeds/story1.xml\n\nHigh tide and 50% more rain"));
		choose(FACEBOOK);
		Uri facebook = nextStarted().getData();
		assertEquals("http://www.example.com/storm", facebook.getQueryParameter("href"));
		assertEquals("0", facebook.getQueryParameter("app_id"));
		choose(TWITTER);
		Intent twitter = nextStarted();
		assertEquals(SimpleTwitterActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals("WTNH: Storm closes shoreline roads http://www.example.com/storm", twitter.getStringExtra("twitter_status"));
	}

	@Test
	public void smsPostsTheStoryToTheProvider() {
		openStory(0);
		telephony(true);
		choose(SMS);
		// Runs the SMS activity from the intent the menu started. Its form holds the phone field
		// first and the send button second.
		SMSPostActivity sms = Robolectric.buildActivity(SMSPostActivity.class, nextStarted()).setup().get();
		LinearLayout form = (LinearLayout) ((ViewGroup) sms.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("203 555 0100");
		form.getChildAt(1).performClick();
		assertTrue(sms.isFinishing());
		// The server stores the form-decoded body, so the phone number keeps its spaces.
		await(() -> server.smsPosts.contains("phone=203 555 0100&message=WTNH: Storm closes shoreline roads http://www.example.com/storm"));
	}

	@Test
	public void shareMenuFollowsTheStoryAndTheDevice() {
		openStory(0);
		telephony(false);
		assertNotNull(item(TWITTER));
		assertNull(item(SMS));
		choose(NEXT);
		await(() -> "Yale wins the Game".equals(StoryPage.pageData.get("title")));
		// The second story offers no share menu at all. The third offers email but not Facebook.
		assertNull(item(SHARE));
		choose(NEXT);
		await(() -> "New bridge opens in Hartford".equals(StoryPage.pageData.get("title")));
		assertNotNull(item(EMAIL));
		assertNull(item(FACEBOOK));
	}
}
