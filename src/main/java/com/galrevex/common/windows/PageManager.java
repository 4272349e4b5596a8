package com.galrevex.common.windows;

import java.util.Stack;

/**
 * The menu pages the user has opened, the one on show on top.
 */
public class PageManager {
	/**
	 * Static, so the stack outlives the activity and must be cleared for a fresh start.
	 */
	private static Stack<MenuPage> pages = new Stack<MenuPage>();

	public static int getStackSize() {
		return pages.size();
	}

	/**
	 * @return the page on show, or null before the first one loads
	 */
	public static MenuPage getCurrentPage() {
		return pages.isEmpty() ? null : pages.peek();
	}

	public static void pushPage(MenuPage page) {
		pages.push(page);
	}

	/**
	 * Goes back to the page under the current one
	 * @return false, and the page stays, when it is the last one
	 */
	public static boolean popCurrentPage() {
		// The bottom page is never popped here, and an empty stack also gives false. Only
		// clearPageStack empties it.
		if (pages.size() <= 1) {
			return false;
		}
		pages.pop();
		return true;
	}

	public static void clearPageStack() {
		pages.clear();
	}
}
