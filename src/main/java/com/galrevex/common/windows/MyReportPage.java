package com.galrevex.common.windows;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Hashtable;

/**
 * The "report a story" item: where reports are sent, and where a photo for one is kept.
 */
public class MyReportPage {
	/** The report item; its link is the newsroom's email address */
	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	public static String contactEmail = "";
	public static String contactPhone = "";
	public static String emailSubjectLine = "";
	private static String mediaPrefix = "";
	private static String stationContentFolder = "";

	public static void setMediaPrefix(String prefix) {
		mediaPrefix = prefix;
	}

	public static void setStationContentFolder(String folder) {
		stationContentFolder = folder;
	}

	public static void setEmailSubjectLine(String subject) {
		emailSubjectLine = subject;
	}

	/**
	 * @return the file Take Photo writes: the station's folder on external storage
	 */
	public static String getFilePath() {
		// With an empty folder and prefix this is "photo.jpg" straight under the storage root.
		// With folder "wtnh" and prefix "wtnh_report_" it ends in "/wtnh/wtnh_report_photo.jpg".
		return new File(new File(Environment.getExternalStorageDirectory(), stationContentFolder), mediaPrefix + "photo.jpg").getPath();
	}

	/**
	 * A file: URI of the same path, the one handed to the camera as its output, so the two must
	 * stay in step.
	 */
	public static Uri getContentUri() {
		return Uri.fromFile(new File(getFilePath()));
	}
}
