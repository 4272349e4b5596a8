package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of the provider's items; pageData holds the item that opened it and the feed's own
 * values.
 */
public class MenuPage {
	public Hashtable<String, Object> pageData;
	public Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();
	/** The items that are stories, in order, for Previous and Next */
	public Vector<Hashtable<String, Object>> storyitems = new Vector<Hashtable<String, Object>>();

	/**
	 * Keeps the given table itself, not a copy, so later changes to it show on this page.
	 */
	public MenuPage(Hashtable<String, Object> pageData) {
		this.pageData = pageData;
	}

	/**
	 * Both lists are replaced, never edited in place, so storyitems always matches the items set
	 * last. An item with no "itemtype" is never a story.
	 */
	public void setItems(Vector<Hashtable<String, Object>> newItems) {
		Vector<Hashtable<String, Object>> stories = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> item : newItems) {
			if ("story".equals(item.get("itemtype"))) {
				stories.add(item);
			}
		}
		storyitems = stories;
		items = newItems;
	}

	/**
	 * The match is exact and case-sensitive. itemType must not be null, and an item with no type
	 * never counts.
	 */
	public int getCountForType(String itemType) {
		int count = 0;
		for (Hashtable<String, Object> item : items) {
			if (itemType.equals(item.get("itemtype"))) {
				count++;
			}
		}
		return count;
	}
}
