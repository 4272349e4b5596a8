/*
 * The start. Robolectric is the app's host here: this starts the feed stand-in, launches WTNH,
 * lets it load and prints what the screen shows. Where WTNH opens the provider search, it types
 * a city, picks it and then the first station, as a user would, printing each screen.
 * Run it as the README says; the plain test run leaves it out.
 */
package com.galrevex.wtnh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		FeedServer server = new FeedServer().start();
		// Granted before the build, so WTNH's setup already holds both permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		WTNH activity = Robolectric.buildActivity(WTNH.class).setup().get();
		show(activity, "WTNH launched");
		// The search steps run only when WTNH opened on the city search page. Otherwise only the
		// first screen is printed.
		if (ScreenManager.getCurrentScreenId() == R.layout.selectprovidercitypage) {
			((EditText) activity.findViewById(R.id.search_edittext)).setText("New Haven");
			show(activity, "typed \"New Haven\"");
			click((ListView) activity.findViewById(R.id.citylist));
			show(activity, "picked the first city");
			click((ListView) activity.findViewById(R.id.station_list));
			show(activity, "picked the first station");
		}
		server.stop();
	}

	private static void click(ListView list) {
		// Clicks row 0 with a view that the adapter makes on the spot, so the row does not need to
		// be laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/**
	 * Lets the app load for three seconds, then prints its screen
	 */
	private static void show(WTNH activity, String title) throws InterruptedException {
		// 30 rounds of 100 ms gives 3 s. Idling runs what the network worker posted to the main
		// looper, and sleeping gives the worker time to run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder screen = new StringBuilder("\n=== " + title + " ===\n");
		print(activity.getWindow().getDecorView(), screen);
		// Only the latest dialog is checked, and only while it still shows.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			screen.append("[dialog] ").append(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).append('\n');
		}
		System.out.print(screen);
	}

	private static void print(View view, StringBuilder out) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows come from the adapter rather than from child views, so rows off screen print
			// too. A list without an adapter prints nothing.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				print(list.getAdapter().getView(i, null, list), row);
				// Each row goes on one line, with its texts joined by " | ".
				out.append("  * ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof WebView) {
			// Prints the HTML that was loaded last, decoded, with the tags replaced by spaces and
			// the whitespace collapsed.
			out.append(android.net.Uri.decode(shadowOf((WebView) view).getLastLoadData().data).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			ImageView image = (ImageView) view;
			// The content description is used when there is one. Otherwise the size is shown, as
			// in "[image 32x32]".
			out.append('[').append(image.getContentDescription() != null ? image.getContentDescription() : "image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()).append("]\n");
		}
	}
}
