/*
 * Keeps five widget references: two TextViews, one ImageView and two Buttons, followBtn and
 * moderatorBtn. A caller stores them through the setters and reads them back through the getters.
 * Each field is null until set, and later setter calls replace the stored view.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ModeratorManageAdapterHolder {

	private TextView userNameText;

	private ImageView iconImg;

	private TextView boardText;

	/**
	 * followBtn and moderatorBtn are independent fields, so storing one does not affect the other.
	 */
	private Button followBtn;

	private Button moderatorBtn;

	public TextView getBoardText() {
		return boardText;
	}

	public Button getFollowBtn() {
		return followBtn;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public Button getModeratorBtn() {
		return moderatorBtn;
	}

	public TextView getUserNameText() {
		return userNameText;
	}

	public void setBoardText(TextView boardText) {
		this.boardText = boardText;
	}

	public void setFollowBtn(Button followBtn) {
		this.followBtn = followBtn;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setModeratorBtn(Button moderatorBtn) {
		this.moderatorBtn = moderatorBtn;
	}

	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}
	
}
