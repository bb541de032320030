/*
 * Has the same five widget fields as MsgChatUserAdapterHolder, plus an MCProgressBar and a
 * send-status TextView, making seven references. The audio field is typed MCMsgCurrAudioView
 * instead. Each field is null until its setter stores a view, and each getter returns that view
 * unchanged.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCMsgCurrAudioView;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;

public class MsgCurrentUserAdapterHolder {

	private Button userIcon;

	private TextView chatTime;

	private TextView content;

	private ImageView imgView;
	
	/**
	 * Typed MCMsgCurrAudioView, so only that view class, or a subclass, can be stored here.
	 */
	private MCMsgCurrAudioView audioView;

	/**
	 * 加载状态
	 */
	private MCProgressBar loading;
	/**
	 * 发送状态
	 */
	private TextView sendStatus;

	public MCMsgCurrAudioView getAudioView() {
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

	/**
	 * Returns the MCProgressBar widget itself, not a loading flag, and returns null until
	 * setLoading has run.
	 */
	public MCProgressBar getLoading() {
		return loading;
	}

	public TextView getSendStatus() {
		return sendStatus;
	}

	public Button getUserIcon() {
		return userIcon;
	}

	public void setAudioView(MCMsgCurrAudioView audioView) {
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

	public void setLoading(MCProgressBar loading) {
		this.loading = loading;
	}

	public void setSendStatus(TextView sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setUserIcon(Button userIcon) {
		this.userIcon = userIcon;
	}

	
}
