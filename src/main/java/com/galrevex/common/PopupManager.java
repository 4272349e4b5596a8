package com.galrevex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings.TextSize;

import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.StoryPage;

import java.util.Hashtable;

/**
 * Builds the dialogs that ScreenManager asks for.
 */
public class PopupManager {

	/**
	 * Lets the reader pick the story's text size; the choice is saved and the story reloaded
	 */
	public static Dialog createFontSelector(final Activity act) {
		final TextSize[] sizes = TextSize.values();
		String[] names = new String[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			// For example, LARGEST becomes "Largest".
			names[i] = sizes[i].name().charAt(0) + sizes[i].name().substring(1).toLowerCase();
		}
		// The rows follow the order of TextSize.values(), so which indexes sizes directly and the
		// ordinal preselects the current size.
		return new AlertDialog.Builder(act).setTitle("Font Size").setSingleChoiceItems(names, StoryPage.webviewTextSize.ordinal(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StoryPage.saveFontPreference(sizes[which]);
				dialog.dismiss();
				// The reload is broadcast after the size is saved, so the story picks up the new
				// size.
				act.sendBroadcast(new Intent("RELOAD_STORY"));
			}
		}).create();
	}

	/**
	 * Shows the text of the About item that was tapped last
	 */
	public static Dialog createAboutDialog(Activity act) {
		// Relies on selectedSection and selectedLabel naming an existing item.
		Hashtable<String, Object> item = AboutPage.getItemInSectionWithLabel(AboutPage.selectedSection, AboutPage.selectedLabel);
		// Only the lowercase "<br>" becomes a line break. Other tags stay as they are.
		String text = ((String) item.get("body")).replaceAll("<br>", "\n");
		return new AlertDialog.Builder(act).setTitle(AboutPage.selectedLabel).setMessage(text).setPositiveButton("OK", null).create();
	}
}
