/*
 * Keeps two mirrored sets of widgets, left and right. Each set is a LinearLayout box plus three
 * TextViews for name, today total and time, eight references in all. Every field has its own
 * getter and setter, and each getter returns null until its setter runs.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class BoardDoubleAdapterHolder {

	private LinearLayout boardLeftBox;

	private TextView boardLeftName;

	private TextView boardLeftTodayTotal;

	private TextView boardLeftTime;

	/**
	 * The right-side fields mirror the left ones one for one but are set separately. A holder with
	 * only the left side filled returns null from every right-side getter.
	 */
	private LinearLayout boardRightBox;

	private TextView boardRightName;

	private TextView boardRightTodayTotal;

	private TextView boardRightTime;

	public LinearLayout getBoardLeftBox() {
		return boardLeftBox;
	}

	public TextView getBoardLeftName() {
		return boardLeftName;
	}

	public TextView getBoardLeftTime() {
		return boardLeftTime;
	}

	public TextView getBoardLeftTodayTotal() {
		return boardLeftTodayTotal;
	}

	public LinearLayout getBoardRightBox() {
		return boardRightBox;
	}

	public TextView getBoardRightName() {
		return boardRightName;
	}

	public TextView getBoardRightTime() {
		return boardRightTime;
	}

	public TextView getBoardRightTodayTotal() {
		return boardRightTodayTotal;
	}

	public void setBoardLeftBox(LinearLayout boardLeftBox) {
		this.boardLeftBox = boardLeftBox;
	}

	public void setBoardLeftName(TextView boardLeftName) {
		this.boardLeftName = boardLeftName;
	}

	public void setBoardLeftTime(TextView boardLeftTime) {
		this.boardLeftTime = boardLeftTime;
	}

	public void setBoardLeftTodayTotal(TextView boardLeftTodayTotal) {
		this.boardLeftTodayTotal = boardLeftTodayTotal;
	}

	public void setBoardRightBox(LinearLayout boardRightBox) {
		this.boardRightBox = boardRightBox;
	}

	public void setBoardRightName(TextView boardRightName) {
		this.boardRightName = boardRightName;
	}

	public void setBoardRightTime(TextView boardRightTime) {
		this.boardRightTime = boardRightTime;
	}

	public void setBoardRightTodayTotal(TextView boardRightTodayTotal) {
		this.boardRightTodayTotal = boardRightTodayTotal;
	}

}
