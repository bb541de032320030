/*
 * Stores thirteen widget references: two LinearLayouts, two ImageViews, one ImageButton and eight
 * TextViews. A caller sets them one by one and reads them back through the getters. The class does
 * no view lookup or validation, and every field is null until its setter has been called. A later
 * setter call simply overwrites the earlier reference.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedTopicAdapterHolder {

	private LinearLayout feedsBox;

	private ImageView iconImg;

	private LinearLayout levelBox;

	/**
	 * moreBtn is typed ImageButton rather than Button, so setMoreBtn only accepts an ImageButton,
	 * and getMoreBtn returns one.
	 */
	private ImageButton moreBtn;

	private TextView feedType;

	private TextView userNameText;

	private TextView roleText;
	
	private TextView moreText;
	
	/**
	 * Despite the flag-like name, hasVoice holds an ImageView reference, and getHasVoice returns
	 * that view, not a boolean.
	 */
	private ImageView hasVoice;

	private TextView timeText;

	private TextView feedTitle;

	private TextView contentText;

	/**
	 * contentText and quoteContentText are two separate TextViews, and setting one does not fill
	 * the other.
	 */
	private TextView quoteContentText;

	public TextView getContentText() {
		return contentText;
	}

	public TextView getFeedTitle() {
		return feedTitle;
	}

	public TextView getFeedType() {
		return feedType;
	}

	public LinearLayout getFeedsBox() {
		return feedsBox;
	}

	public ImageView getHasVoice() {
		return hasVoice;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public LinearLayout getLevelBox() {
		return levelBox;
	}

	public ImageButton getMoreBtn() {
		return moreBtn;
	}

	public TextView getMoreText() {
		return moreText;
	}

	public TextView getQuoteContentText() {
		return quoteContentText;
	}

	public TextView getRoleText() {
		return roleText;
	}

	public TextView getTimeText() {
		return timeText;
	}

	public TextView getUserNameText() {
		return userNameText;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public void setFeedTitle(TextView feedTitle) {
		this.feedTitle = feedTitle;
	}

	public void setFeedType(TextView feedType) {
		this.feedType = feedType;
	}

	public void setFeedsBox(LinearLayout feedsBox) {
		this.feedsBox = feedsBox;
	}

	public void setHasVoice(ImageView hasVoice) {
		this.hasVoice = hasVoice;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setLevelBox(LinearLayout levelBox) {
		this.levelBox = levelBox;
	}

	public void setMoreBtn(ImageButton moreBtn) {
		this.moreBtn = moreBtn;
	}

	public void setMoreText(TextView moreText) {
		this.moreText = moreText;
	}

	public void setQuoteContentText(TextView quoteContentText) {
		this.quoteContentText = quoteContentText;
	}

	public void setRoleText(TextView roleText) {
		this.roleText = roleText;
	}

	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}

	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}
	
}
