package com.galrevex.common.network;

import android.content.Intent;
import android.net.Uri;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

/**
 * Shares stories through Facebook's share page in the browser, which signs the user in.
 */
public class FacebookHandler {
	private static String fbAppID = "";

	public static void setFBAppID(String id) {
		fbAppID = id;
	}

	public static void postOnFacebook() {
		// Shares share_link, not link. Both parameters are URL-encoded, and an unset app ID is
		// sent empty.
		Uri uri = Uri.parse("https://www.facebook.com/dialog/share").buildUpon().appendQueryParameter("app_id", fbAppID).appendQueryParameter("href", (String) StoryPage.pageData.get("share_link")).build();
		Globals.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
