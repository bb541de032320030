/*
 * A plain container for the view references of one user row: an icon, a follow button, a name
 * label, a role image, a level box, location and gender fields, a block button, a status label and
 * two ad containers. It never looks up, inflates or changes a view itself. Each field stays null
 * until its setter runs, and each getter hands back whatever reference was stored last. So a
 * caller must fill every slot it will read later, or it gets null back.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserFriendsAdapterHolder {
	
	/**
	 * Every field is reachable only through its paired getter and setter below. The holder does no
	 * null check, so an unset slot reads as null.
	 */
	private ImageView userIconImg;
	private Button followUser;
	private TextView userNameText; 
	private ImageView userRoleImg;
	private LinearLayout levelBox;
	private RelativeLayout userLocationBox;
	private TextView userLocationText;
	private TextView userGenderText;
	private Button blackUserBtn;
	private TextView userStatusText;
	/**
	 * These two ad containers are stored like the user views. Nothing in this class ties them to
	 * the rest of the row.
	 */
	private RelativeLayout adViewHeaderBox;
	private RelativeLayout adViewBox;
	/**
	 * The getters return the stored reference itself. A change made through the returned view
	 * shows up for any other code that holds the same view.
	 */
	public RelativeLayout getAdViewBox() {
		return adViewBox;
	}
	public RelativeLayout getAdViewHeaderBox() {
		return adViewHeaderBox;
	}
	public Button getBlackUserBtn() {
		return blackUserBtn;
	}
	public Button getFollowUser() {
		return followUser;
	}
	public LinearLayout getLevelBox() {
		return levelBox;
	}
	public TextView getUserGenderText() {
		return userGenderText;
	}
	public ImageView getUserIconImg() {
		return userIconImg;
	}
	public RelativeLayout getUserLocationBox() {
		return userLocationBox;
	}
	public TextView getUserLocationText() {
		return userLocationText;
	}
	public TextView getUserNameText() {
		return userNameText;
	}
	public ImageView getUserRoleImg() {
		return userRoleImg;
	}
	public TextView getUserStatusText() {
		return userStatusText;
	}
	/**
	 * The setters only assign. Passing null clears the slot, and a second call replaces the
	 * earlier reference without touching the old view.
	 */
	public void setAdViewBox(RelativeLayout adViewBox) {
		this.adViewBox = adViewBox;
	}
	public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
		this.adViewHeaderBox = adViewHeaderBox;
	}
	public void setBlackUserBtn(Button blackUserBtn) {
		this.blackUserBtn = blackUserBtn;
	}
	public void setFollowUser(Button followUser) {
		this.followUser = followUser;
	}
	public void setLevelBox(LinearLayout levelBox) {
		this.levelBox = levelBox;
	}
	public void setUserGenderText(TextView userGenderText) {
		this.userGenderText = userGenderText;
	}
	public void setUserIconImg(ImageView userIconImg) {
		this.userIconImg = userIconImg;
	}
	public void setUserLocationBox(RelativeLayout userLocationBox) {
		this.userLocationBox = userLocationBox;
	}
	public void setUserLocationText(TextView userLocationText) {
		this.userLocationText = userLocationText;
	}
	public void setUserNameText(TextView userNameText) {
		this.userNameText = userNameText;
	}
	public void setUserRoleImg(ImageView userRoleImg) {
		this.userRoleImg = userRoleImg;
	}
	public void setUserStatusText(TextView userStatusText) {
		this.userStatusText = userStatusText;
	}
	
	
}
