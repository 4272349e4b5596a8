package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The about feed: sections, each with a header and its items.
 */
public class AboutPage {
	public static Vector<Hashtable<String, Object>> sections = new Vector<Hashtable<String, Object>>();
	/** The item tapped last, for the about dialog */
	public static String selectedSection = "";
	public static String selectedLabel = "";

	public static Vector<String> getHeaders() {
		Vector<String> headers = new Vector<String>();
		for (Hashtable<String, Object> section : sections) {
			// The headers keep the feed's order. A section without a header gives null.
			headers.add((String) section.get("header"));
		}
		return headers;
	}

	public static String[] getItemLabelsForSection(String header) {
		Vector<Hashtable<String, Object>> items = getItems(header);
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			// Labels keep the items' order, so a label's index is its item's index.
			labels[i] = (String) items.get(i).get("label");
		}
		return labels;
	}

	/**
	 * @return the item, or null when the section holds none with that label
	 */
	public static Hashtable<String, Object> getItemInSectionWithLabel(String header, String label) {
		for (Hashtable<String, Object> item : getItems(header)) {
			// label must not be null.
			if (label.equals(item.get("label"))) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Vector<Hashtable<String, Object>> getItems(String header) {
		for (Hashtable<String, Object> section : sections) {
			// The first section with that header wins.
			if (header.equals(section.get("header"))) {
				return (Vector<Hashtable<String, Object>>) section.get("item");
			}
		}
		// An unknown header gives a new empty list.
		return new Vector<Hashtable<String, Object>>();
	}
}
