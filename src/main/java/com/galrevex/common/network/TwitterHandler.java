package com.galrevex.common.network;

/**
 * Words the tweets that SimpleTwitterActivity posts.
 */
public class TwitterHandler {
	/** Twitter's address as the resources give it; SimpleTwitterActivity signs in and posts by itself */
	private static String twitterURL = "";
	/** Format of a tweet; its arguments are the prefix, the title and the link */
	private static String twitterFormat = "%1$s %2$s %3$s";
	private static String twitterPrefix = "";

	public static void setTwitterURL(String url) {
		twitterURL = url;
	}

	public static void setTwitterFormat(String format) {
		twitterFormat = format;
	}

	public static void setTwitterPrefix(String prefix) {
		twitterPrefix = prefix;
	}

	public static String formatTweet(String title, String link) {
		// For example, "News:", "Title" and "L" give "News: Title L". The trim drops the leading
		// space when the prefix is empty. A format with more than three arguments throws.
		return String.format(twitterFormat, twitterPrefix, title, link).trim();
	}
}
