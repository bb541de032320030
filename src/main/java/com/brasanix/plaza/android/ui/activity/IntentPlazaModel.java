/*
 * Carries the forum and user that the host passes to the plaza. Being Serializable lets it travel
 * as an intent extra, and PlazaActivity forwards the same object to the search screen.
 */
package com.brasanix.plaza.android.ui.activity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * What the host app hands the plaza screens in the "plazaIntentModel" extra.
 */
public class IntentPlazaModel implements Serializable {
	/**
	 * A fixed id lets serialized copies still be read after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private long forumId;
	private String forumKey;
	private long userId;
	private int[] searchTypes;

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public String getForumKey() {
		return forumKey;
	}

	public void setForumKey(String forumKey) {
		this.forumKey = forumKey;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int[] getSearchTypes() {
		return searchTypes;
	}

	public void setSearchTypes(int[] searchTypes) {
		this.searchTypes = searchTypes;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the search types' values, or "null" when none were set.
		return "IntentPlazaModel [forumId=" + forumId + ", forumKey=" + forumKey
				+ ", userId=" + userId + ", searchTypes="
				+ Arrays.toString(searchTypes) + "]";
	}
}
