/*
 * Gathers one search's inputs. PlazaSearchListFragment reads the forum key, the type, the mode and
 * the keyword from it when it calls the search service.
 */
package com.brasanix.plaza.android.ui.activity.model;

/**
 * One search as the search screen hands it to its result fragments.
 */
public class PlazaSearchKeyModel {
	private long forumId;
	private String forumKey;
	private long userId;
	private int baikeType;
	/**
	 * Sent to the search service as its sort type.
	 */
	private int searchMode;
	/**
	 * A null or empty keyword makes requestData show a warning and send no request.
	 */
	private String keyWord;

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public String getForumKey() {
		return forumKey;
	}

	public void setForumKey(String forumKey) {
		this.forumKey = forumKey;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getBaikeType() {
		return baikeType;
	}

	public void setBaikeType(int baikeType) {
		this.baikeType = baikeType;
	}

	public int getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
