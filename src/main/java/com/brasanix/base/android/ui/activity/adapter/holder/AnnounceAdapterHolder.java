/*
 * Stores ten widget references: an ImageView, a LinearLayout, two Buttons and six TextViews. A
 * caller can register them once through the setters and reach them later through the getters.
 * Nothing here creates, inflates or checks views. Each field stays null until its setter runs, and
 * each getter returns exactly the reference last stored. Setters can run in any order and more
 * than once, and a later call replaces the earlier reference.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnnounceAdapterHolder {

	private ImageView userIconImage;
	
	private TextView userNameText;
	
	private LinearLayout annoContentLayout;
	
	private TextView annoTitleText;
	
	private TextView startTimeText;
	
	private TextView endTimeText;
	
	private TextView notPassText;
	
	/**
	 * passBtn and noPassBtn are independent fields with independent setters, so storing one leaves
	 * the other untouched and possibly still null.
	 */
	private Button passBtn;
	
	private Button noPassBtn;
	
	private TextView alreadyText;

	/**
	 * Like every getter here, this returns null if the matching setter has not yet been called, so
	 * a caller binding data must set the widget first.
	 */
	public TextView getAlreadyText() {
		return alreadyText;
	}

	public LinearLayout getAnnoContentLayout() {
		return annoContentLayout;
	}

	public TextView getAnnoTitleText() {
		return annoTitleText;
	}

	public TextView getEndTimeText() {
		return endTimeText;
	}

	public Button getNoPassBtn() {
		return noPassBtn;
	}

	public TextView getNotPassText() {
		return notPassText;
	}

	public Button getPassBtn() {
		return passBtn;
	}

	public TextView getStartTimeText() {
		return startTimeText;
	}

	public ImageView getUserIconImage() {
		return userIconImage;
	}

	public TextView getUserNameText() {
		return userNameText;
	}

	public void setAlreadyText(TextView alreadyText) {
		this.alreadyText = alreadyText;
	}

	public void setAnnoContentLayout(LinearLayout annoContentLayout) {
		this.annoContentLayout = annoContentLayout;
	}

	public void setAnnoTitleText(TextView annoTitleText) {
		this.annoTitleText = annoTitleText;
	}

	public void setEndTimeText(TextView endTimeText) {
		this.endTimeText = endTimeText;
	}

	public void setNoPassBtn(Button noPassBtn) {
		this.noPassBtn = noPassBtn;
	}

	public void setNotPassText(TextView notPassText) {
		this.notPassText = notPassText;
	}

	public void setPassBtn(Button passBtn) {
		this.passBtn = passBtn;
	}

	public void setStartTimeText(TextView startTimeText) {
		this.startTimeText = startTimeText;
	}

	public void setUserIconImage(ImageView userIconImage) {
		this.userIconImage = userIconImage;
	}

	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}
	
}
