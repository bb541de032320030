/*
 * Holds five widget references, three ImageViews and two TextViews. A caller sets them through the
 * setters and reads them back through the getters. Nothing is initialised or validated here, so
 * each getter returns null until its setter runs.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class MsgUserAdapterHolder {

	private ImageView userIconImg;

	private ImageView userRoleImg;
	
	private ImageView newMsgImg;

	private TextView userNicknameText;

	/**
	 * msgCountText is a TextView reference, and the holder keeps no count value of its own, so any
	 * number shown must be written into this view by the caller.
	 */
	private TextView msgCountText;

	public TextView getMsgCountText() {
		return msgCountText;
	}

	public ImageView getNewMsgImg() {
		return newMsgImg;
	}

	public ImageView getUserIconImg() {
		return userIconImg;
	}

	public TextView getUserNicknameText() {
		return userNicknameText;
	}

	public ImageView getUserRoleImg() {
		return userRoleImg;
	}

	public void setMsgCountText(TextView msgCountText) {
		this.msgCountText = msgCountText;
	}

	public void setNewMsgImg(ImageView newMsgImg) {
		this.newMsgImg = newMsgImg;
	}

	public void setUserIconImg(ImageView userIconImg) {
		this.userIconImg = userIconImg;
	}

	public void setUserNicknameText(TextView userNicknameText) {
		this.userNicknameText = userNicknameText;
	}

	public void setUserRoleImg(ImageView userRoleImg) {
		this.userRoleImg = userRoleImg;
	}
	
}
