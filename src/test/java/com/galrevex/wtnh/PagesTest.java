/*
 * Opens each kind of page from the home menu and checks what it shows and what it starts: image,
 * animation, video, about, report and settings. Intents that a page starts are read back through
 * the shadow activity, and their results are fed in with receiveResult, so no other app runs. The
 * main report test registers MediaStoreProvider to answer the page's media-store calls before the
 * camera is asked for.
 */
package com.galrevex.wtnh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.VideoPage;

import feedserver.FeedServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTest {

	@Test
	public void imagePageShowsTitleCaptionAndPicture() {
		launchHome();
		open(5, R.layout.imagepage);
		// Title and caption come from the image item in the feed; the picture is checked only for
		// having loaded.
		assertEquals("Harbor photo", text(R.id.image_title));
		assertEquals("New Haven harbor at dusk", text(R.id.image_caption));
		assertNotNull(((ImageView) activity.findViewById(R.id.image_imageview)).getDrawable());
	}

	@Test
	public void animationTogglesBetweenStillAndFrames() {
		launchHome();
		open(6, R.layout.animationpage);
		assertEquals("Radar loop", text(R.id.animation_title));
		assertEquals("The last hour of radar", text(R.id.animation_caption));
		// Before Animate is pressed, the container shows a single still bitmap.
		assertTrue(activity.findViewById(R.id.animation_container).getBackground() instanceof BitmapDrawable);
		Button button = activity.findViewById(R.id.animation_button);
		assertEquals("Animate", button.getText());
		button.performClick();
		assertEquals("Pause", button.getText());
		AnimationDrawable frames = (AnimationDrawable) activity.findViewById(R.id.animation_container).getBackground();
		// The animation item gives two frames, the first lasting 250 ms; pressing the button again
		// swaps back to the still bitmap.
		assertEquals(2, frames.getNumberOfFrames());
		assertEquals(250, frames.getDuration(0));
		button.performClick();
		assertTrue(activity.findViewById(R.id.animation_container).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void videoPlaysItsMediaAndClosesAtTheEnd() {
		launchHome();
		tap(R.id.story_list, 4);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// VideoPage is built from the intent the app started, so its layout and view ids are the
		// app's own extras, and the path checked next comes from VideoPage.pageData, which the tap
		// must have filled.
		VideoPage page = Robolectric.buildActivity(VideoPage.class, nextStarted()).setup().get();
		VideoView video = page.findViewById(R.id.video_view);
		assertEquals(FeedServer.BASE + "/video/storm.mp4", shadowOf(video).getVideoPath());
		// Calling the completion listener directly plays out the end of the video; the listener
		// never reads its player, so null is enough.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutPageListsVersionProviderAndSections() {
		launchHome();
		// This options item leads to the about page, which is awaited before anything is read.
		choose(-12);
		await(R.layout.aboutpage);
		assertEquals("1.0", text(R.id.about_versionnumber));
		assertEquals("WTNH News 8", text(R.id.about_currentProviderName));
		ViewGroup content = activity.findViewById(R.id.aboutpagecontent);
		// Child 4 is a section heading and child 5 the row under it, whose text sits in its
		// sublabel view.
		assertEquals("Contact Us", ((TextView) content.getChildAt(4)).getText());
		assertEquals("Email the newsroom", text(content.getChildAt(5), R.id.simple_item_sublabel));
		content.getChildAt(5).performClick();
		// The email is wrapped in a chooser, so the email intent itself is the EXTRA_INTENT of the
		// intent started.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "news@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello,\nI have a question.", email.getStringExtra(Intent.EXTRA_TEXT));
		// Child 7 opens a dialog instead of an activity, and its message keeps the line break from
		// the feed.
		content.getChildAt(7).performClick();
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Use of this app is free.\nStories belong to the station.", shadowOf(terms).getMessage());
	}

	/** The device's media store, which scans the file that the camera is to write */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() {
			// Returning true reports the provider as loaded; it keeps no data of its own.
			return true;
		}

		/**
		 * Answers every call by turning the path it is given into a file Uri under EXTRA_STREAM;
		 * the other methods return null or zero.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void reportPageSendsWhatTheUserRecords() {
		// Registering before launch lets the report page's media-store calls reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Telephony is declared so that the call button can appear; the count of seven below
		// includes it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launchHome();
		open(7, R.layout.myreportpage);
		ViewGroup buttons = activity.findViewById(R.id.myreportpagelayout);
		assertEquals(7, buttons.getChildCount());
		// Child 1 records video, and the content Uri it returns goes straight into the tip email
		// as its stream, inside a chooser as on the about page.
		buttons.getChildAt(1).performClick();
		IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
		shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/5")));
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "tips@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Story tip from the WTNH app", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("content://media/video/5"), email.getParcelableExtra(Intent.EXTRA_STREAM));
		// Child 2 takes a photo with EXTRA_OUTPUT set to MyReportPage's file; an OK result that
		// carries no data still attaches that file's Uri.
		buttons.getChildAt(2).performClick();
		IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(8002, photo.requestCode);
		assertEquals(MyReportPage.getContentUri(), photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// getFilePath joins the station folder with the media prefix and "photo.jpg", so here the
		// folder is "wtnh" and the prefix "wtnh_report_".
		assertTrue(MyReportPage.getFilePath().endsWith("/wtnh/wtnh_report_photo.jpg"));
		shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
		assertEquals(MyReportPage.getContentUri(), ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		// Child 3 picks an image from the gallery; clearing the started intents first shows that a
		// cancelled pick starts no email.
		buttons.getChildAt(3).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent());
		assertNull(nextStarted());
		buttons.getChildAt(6).performClick();
		// The last child dials the report item's phone number.
		assertEquals("tel:203-555-0108", nextStarted().getDataString());
	}

	@Test
	public void reportPageOffersNoCallWithoutPhoneNumber() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launchHome();
		choose(3);
		ViewGroup buttons = activity.findViewById(R.id.myreportpagelayout);
		// The report opened from the options menu has one child fewer, and its last child, 5,
		// sends the tip email.
		assertEquals(6, buttons.getChildCount());
		buttons.getChildAt(5).performClick();
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "tips@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void orientationChoiceIsSavedAndAppliedAtTheNextStart() {
		launchHome();
		choose(-13);
		ViewGroup layout = activity.findViewById(R.id.settingspage_spinner_layout);
		// The orientation spinner is the layout's last child, and it starts at position 0, the
		// saved default.
		Spinner spinner = (Spinner) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(1);
		idle();
		// Selecting 1 saves portrait and applies it at once, after one idle for the selection to
		// be handled.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		controller.pause().stop().destroy();
		// Aging the stop past the threshold makes the second launchHome a fresh start, so the
		// portrait seen afterwards comes from the saved preference.
		WTNH.stoppedTime -= WTNH.STOPPED_THRESHOLD;
		launchHome();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		choose(-13);
		layout = activity.findViewById(R.id.settingspage_spinner_layout);
		// The settings page opened again shows the saved choice in its spinner.
		assertEquals(1, ((Spinner) layout.getChildAt(layout.getChildCount() - 1)).getSelectedItemPosition());
	}
}
