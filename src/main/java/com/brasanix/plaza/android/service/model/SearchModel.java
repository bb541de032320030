/*
 * Holds one search result as SearchServiceImplHelper fills it from the reply's keys. The error
 * code that PlazaSearchListFragment checks on the first result is inherited from BaseModel and is
 * not one of these fields.
 */
package com.brasanix.plaza.android.service.model;

import com.brasanix.ad.android.model.BaseModel;

/**
 * One search result. For baikeType 1 it is a forum topic: its board, id and author.
 */
public class SearchModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Mirrors "baike_type"; the parser leaves it at 0 when the reply omits the key.
	 */
	private int baikeType;
	private long boardId;
	private long topicId;
	private long userId;
	/**
	 * Title and content fill the two text lines of each result row in PlazaSearchListFragment;
	 * they are "" when the reply lacks them.
	 */
	private String title;
	private String content;

	public int getBaikeType() {
		return baikeType;
	}

	public void setBaikeType(int baikeType) {
		this.baikeType = baikeType;
	}

	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
