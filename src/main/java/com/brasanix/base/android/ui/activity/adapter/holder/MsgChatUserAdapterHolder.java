/*
 * Keeps five widget references: a Button userIcon, two TextViews, an ImageView and an
 * MCMsgChatAudioView. A caller stores them through the setters and reads them back through the
 * getters. Every getter returns null until its setter has run.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCMsgChatAudioView;

public class MsgChatUserAdapterHolder {

	/**
	 * userIcon is typed Button, not ImageView, so setUserIcon rejects a plain ImageView at compile
	 * time.
	 */
	private Button userIcon;

	private TextView chatTime;

	private TextView content;

	private ImageView imgView;
	
	/**
	 * Typed MCMsgChatAudioView, which differs from the MCMsgCurrAudioView in
	 * MsgCurrentUserAdapterHolder, so the two holders cannot swap audio views.
	 */
	private MCMsgChatAudioView audioView;

	public MCMsgChatAudioView getAudioView() {
		return audioView;
	}

	public TextView getChatTime() {
		return chatTime;
	}

	public TextView getContent() {
		return content;
	}

	public ImageView getImgView() {
		return imgView;
	}

	public Button getUserIcon() {
		return userIcon;
	}

	public void setAudioView(MCMsgChatAudioView audioView) {
		this.audioView = audioView;
	}

	public void setChatTime(TextView chatTime) {
		this.chatTime = chatTime;
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

	public void setUserIcon(Button userIcon) {
		this.userIcon = userIcon;
	}

}
