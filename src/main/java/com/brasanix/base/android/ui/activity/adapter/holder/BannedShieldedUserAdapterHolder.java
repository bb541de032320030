/*
 * Holds eleven widget references for one row: one ImageView, seven TextViews and three Buttons,
 * each exposed through a plain getter and setter. No field is initialised, so every getter returns
 * null until its setter has stored a view. The holder keeps no data of its own, only the widgets a
 * caller hands it, and no setter checks its argument.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BannedShieldedUserAdapterHolder {

	private ImageView userIconImage;
	
	private TextView userNameText;
	
	private Button chatBtn;
	
	/**
	 * Reason, board and time each get a separate title TextView and value TextView with their own
	 * setters, so filling the title leaves the value null until it is set too.
	 */
	private TextView reasonTitleText;
	
	private TextView reasonText;
	
	private TextView boardTitleText;
	
	private TextView boardText;
	
	private TextView timeTitleText;
	
	private TextView timeText;
	
	/**
	 * The holder stores both cancel buttons but keeps no flag saying which one a row should show,
	 * so that choice stays with the caller.
	 */
	private Button cancelBannedBtn;
	
	private Button cancelShieldedBtn;

	public TextView getBoardText() {
		return boardText;
	}

	public TextView getBoardTitleText() {
		return boardTitleText;
	}

	public Button getCancelBannedBtn() {
		return cancelBannedBtn;
	}

	public Button getCancelShieldedBtn() {
		return cancelShieldedBtn;
	}

	public Button getChatBtn() {
		return chatBtn;
	}

	public TextView getReasonText() {
		return reasonText;
	}

	public TextView getReasonTitleText() {
		return reasonTitleText;
	}

	public TextView getTimeText() {
		return timeText;
	}

	public TextView getTimeTitleText() {
		return timeTitleText;
	}

	public ImageView getUserIconImage() {
		return userIconImage;
	}

	public TextView getUserNameText() {
		return userNameText;
	}

	public void setBoardText(TextView boardText) {
		this.boardText = boardText;
	}

	public void setBoardTitleText(TextView boardTitleText) {
		this.boardTitleText = boardTitleText;
	}

	public void setCancelBannedBtn(Button cancelBannedBtn) {
		this.cancelBannedBtn = cancelBannedBtn;
	}

	public void setCancelShieldedBtn(Button cancelShieldedBtn) {
		this.cancelShieldedBtn = cancelShieldedBtn;
	}

	public void setChatBtn(Button chatBtn) {
		this.chatBtn = chatBtn;
	}

	public void setReasonText(TextView reasonText) {
		this.reasonText = reasonText;
	}

	public void setReasonTitleText(TextView reasonTitleText) {
		this.reasonTitleText = reasonTitleText;
	}

	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}

	public void setTimeTitleText(TextView timeTitleText) {
		this.timeTitleText = timeTitleText;
	}

	public void setUserIconImage(ImageView userIconImage) {
		this.userIconImage = userIconImage;
	}

	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}
	
}
