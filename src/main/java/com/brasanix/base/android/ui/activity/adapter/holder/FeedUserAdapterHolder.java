/*
 * Keeps fourteen widget references: six LinearLayouts, one ImageView and seven TextViews. Besides
 * the shared header widgets, it holds a follow group and a register group, each a box plus two
 * TextViews. Each field is null until its setter stores a view, and each getter returns the last
 * stored reference unchanged. Several field names match those in FeedTopicAdapterHolder, but the
 * two classes share no supertype, so one cannot be passed where the other is expected.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedUserAdapterHolder {

	private LinearLayout feedsBox;

	/**
	 * userReplyBox and userTopicBox are separate containers with separate setters, and the holder
	 * does not track which one is in use.
	 */
	private LinearLayout userReplyBox;

	private LinearLayout userTopicBox;

	private ImageView iconImg;

	private LinearLayout levelBox;

	private TextView moreText;

	private TextView userNameText;

	private TextView roleText;

	/**
	 * The follow group is followUserBox with its two TextViews, followUserNameText and
	 * followTimeText. Setting the box does not set its texts.
	 */
	private LinearLayout followUserBox;

	private TextView followUserNameText;

	private TextView followTimeText;

	/**
	 * The register group is registerUserBox with registerText and registerTimeText. Like the
	 * follow group, each of its three parts is stored on its own and starts null.
	 */
	private LinearLayout registerUserBox;

	private TextView registerText;

	private TextView registerTimeText;

	public LinearLayout getFeedsBox() {
		return feedsBox;
	}

	public TextView getFollowTimeText() {
		return followTimeText;
	}

	public LinearLayout getFollowUserBox() {
		return followUserBox;
	}

	public TextView getFollowUserNameText() {
		return followUserNameText;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public LinearLayout getLevelBox() {
		return levelBox;
	}

	public TextView getMoreText() {
		return moreText;
	}

	public TextView getRegisterText() {
		return registerText;
	}

	public TextView getRegisterTimeText() {
		return registerTimeText;
	}

	public LinearLayout getRegisterUserBox() {
		return registerUserBox;
	}

	public TextView getRoleText() {
		return roleText;
	}

	public TextView getUserNameText() {
		return userNameText;
	}

	public LinearLayout getUserReplyBox() {
		return userReplyBox;
	}

	public LinearLayout getUserTopicBox() {
		return userTopicBox;
	}

	public void setFeedsBox(LinearLayout feedsBox) {
		this.feedsBox = feedsBox;
	}

	public void setFollowTimeText(TextView followTimeText) {
		this.followTimeText = followTimeText;
	}

	public void setFollowUserBox(LinearLayout followUserBox) {
		this.followUserBox = followUserBox;
	}

	public void setFollowUserNameText(TextView followUserNameText) {
		this.followUserNameText = followUserNameText;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setLevelBox(LinearLayout levelBox) {
		this.levelBox = levelBox;
	}

	public void setMoreText(TextView moreText) {
		this.moreText = moreText;
	}

	public void setRegisterText(TextView registerText) {
		this.registerText = registerText;
	}

	public void setRegisterTimeText(TextView registerTimeText) {
		this.registerTimeText = registerTimeText;
	}

	public void setRegisterUserBox(LinearLayout registerUserBox) {
		this.registerUserBox = registerUserBox;
	}

	public void setRoleText(TextView roleText) {
		this.roleText = roleText;
	}

	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}

	public void setUserReplyBox(LinearLayout userReplyBox) {
		this.userReplyBox = userReplyBox;
	}

	public void setUserTopicBox(LinearLayout userTopicBox) {
		this.userTopicBox = userTopicBox;
	}

}
