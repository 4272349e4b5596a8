package com.galrevex.common.network;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

/**
 * Hands emails to the device's mail app.
 */
public class EmailHandler {
	private static String emailPrefix = "";

	public static void setEmailPrefix(String prefix) {
		emailPrefix = prefix;
	}

	/**
	 * Emails the open story: its title after the prefix as the subject, its link and text as the
	 * message
	 */
	public static void emailStory() {
		// The HTML is turned into plain text and follows the link after a blank line.
		String text = StoryPage.pageData.get("link") + "\n\n" + Html.fromHtml((String) StoryPage.pageData.get("description"));
		// No recipients are given, so the user adds them. The prefix runs straight into the title,
		// with no space added.
		email_Label_To_Subject_Text("Email this story", new String[0], emailPrefix + StoryPage.pageData.get("title"), text);
	}

	public static void email_Label_To_Subject_Text(String label, String[] to, String subject, String text) {
		email_Label_To_Subject_Text_AttachmentUri(label, to, subject, text, null);
	}

	/**
	 * @param label title of the chooser of mail apps
	 * @param attachment file to attach, or null
	 */
	public static void email_Label_To_Subject_Text_AttachmentUri(String label, String[] to, String subject, String text, Uri attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type limits the chooser to mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, attachment);
		}
		// The chooser opens every time, titled with label.
		Globals.activity.startActivity(Intent.createChooser(intent, label));
	}
}
