package com.brasanix.base.forum.android.util;

import java.util.LinkedList;

/**
 * Keeps searches from flooding the server: at most SEARCH_LIMIT searches in SEARCH_PERIOD
 * milliseconds, counted by monitorSearchAction when one has run.
 */
public class MCForumSearchUtil {

	public static final int SEARCH_LIMIT = 5;
	public static final long SEARCH_PERIOD = 60 * 1000;

	private static final LinkedList<Long> searchTimes = new LinkedList<Long>();

	public static synchronized boolean isSearchEnable() {
		long now = System.currentTimeMillis();
		while (!searchTimes.isEmpty() && now - searchTimes.getFirst() >= SEARCH_PERIOD) {
			searchTimes.removeFirst();
		}
		return searchTimes.size() < SEARCH_LIMIT;
	}

	public static synchronized void monitorSearchAction() {
		searchTimes.addLast(System.currentTimeMillis());
	}
}
