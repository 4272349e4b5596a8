package com.galrevex.common.network;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that a request failed, and why.
 */
public class NetworkDialog {

	public NetworkDialog(Activity act, String message) {
		// Shown at once from the constructor, so it must be built on the main thread.
		new AlertDialog.Builder(act).setTitle("Network Error").setMessage(message).setPositiveButton("OK", null).show();
	}
}
