/*
 * Keeps five TextView references, for the board name, today total, time, topic total and posts. A
 * caller registers them through the setters and reads them back through the getters. Each field is
 * null until set, and a later setter call replaces the earlier view.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.TextView;

public class BoardAdapterHolder {

	private TextView boardNameText;
	
	private TextView todayTotalText;
	
	private TextView boardTimeText;
	
	private TextView boardTopicTotalText;
	
	private TextView boardPostsText;

	/**
	 * Returns the stored TextView itself, not its text, so changes made through it show up on the
	 * same widget the caller registered.
	 */
	public TextView getBoardNameText() {
		return boardNameText;
	}

	public TextView getBoardPostsText() {
		return boardPostsText;
	}

	public TextView getBoardTimeText() {
		return boardTimeText;
	}

	public TextView getBoardTopicTotalText() {
		return boardTopicTotalText;
	}

	public TextView getTodayTotalText() {
		return todayTotalText;
	}

	public void setBoardNameText(TextView boardNameText) {
		this.boardNameText = boardNameText;
	}

	public void setBoardPostsText(TextView boardPostsText) {
		this.boardPostsText = boardPostsText;
	}

	public void setBoardTimeText(TextView boardTimeText) {
		this.boardTimeText = boardTimeText;
	}

	public void setBoardTopicTotalText(TextView boardTopicTotalText) {
		this.boardTopicTotalText = boardTopicTotalText;
	}

	public void setTodayTotalText(TextView todayTotalText) {
		this.todayTotalText = todayTotalText;
	}
	
}
