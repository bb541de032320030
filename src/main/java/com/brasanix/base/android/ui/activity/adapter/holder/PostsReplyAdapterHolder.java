/*
 * Keeps nineteen view references behind matching getter and setter pairs. Eighteen are standard
 * Android widgets, and one is the project's own MCInfoListView. The class builds and looks up no
 * views, so whatever a caller stores with a setter is exactly what the matching getter hands back.
 * A field that was never set reads as null, because nothing assigns a default.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCInfoListView;

/**
 * Each accessor reads or writes exactly one field, so the order in which setters are called makes
 * no difference to the result.
 */
public class PostsReplyAdapterHolder {
		private ImageView replyUserImg;
		/**
		 * Content has three separate slots of different types: this LinearLayout, the TextView
		 * below and the MCInfoListView further down. Setting one leaves the others as they were.
		 */
		private LinearLayout replyContentLayout;
		private TextView replyContentText;
		private TextView replyQuoteContentText;
		private TextView replyUserText;
		/**
		 * locationText and the later locationBox are independent fields. The holder keeps no link
		 * between the TextView and the LinearLayout.
		 */
		private TextView locationText;
		private ImageButton replyShareBtn;
		private ImageButton replyMoreBtn;
		private TextView replyLabText;
		private TextView replyTimeText;
		private LinearLayout locationBox;
		/**
		 * This type comes from the project's own view package rather than android.widget. Renaming
		 * or moving that class means updating the import, this field and its two accessors.
		 */
		private MCInfoListView replyContentView;
		private LinearLayout levelBox;
		private TextView userRoleText;
		private ImageView roleImg;
		/**
		 * adViewBox and adViewHeaderBox share the RelativeLayout type, so passing one box to the
		 * other's setter still compiles.
		 */
		private RelativeLayout adViewBox;
		private RelativeLayout adViewHeaderBox;
		private ImageButton replyDeleteBtn;
		private ImageButton replyReplyBtn;
		
		
		 
		/**
		 * Accessors here sit next to each other in get-then-set pairs, in an order unrelated to
		 * the field declarations.
		 */
		public ImageButton getReplyReplyBtn() {
			return replyReplyBtn;
		}
		public void setReplyReplyBtn(ImageButton replyReplyBtn) {
			this.replyReplyBtn = replyReplyBtn;
		}
		public ImageButton getReplyDeleteBtn() {
			return replyDeleteBtn;
		}
		public void setReplyDeleteBtn(ImageButton replyDeleteBtn) {
			this.replyDeleteBtn = replyDeleteBtn;
		}
		public RelativeLayout getAdViewHeaderBox() {
			return adViewHeaderBox;
		}
		public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
			this.adViewHeaderBox = adViewHeaderBox;
		}
		public RelativeLayout getAdViewBox() {
			return adViewBox;
		}
		public void setAdViewBox(RelativeLayout adViewBox) {
			this.adViewBox = adViewBox;
		}
		public LinearLayout getLevelBox() {
			return levelBox;
		}
		public void setLevelBox(LinearLayout levelBox) {
			this.levelBox = levelBox;
		}
		public MCInfoListView getReplyContentView() {
			return replyContentView;
		}
		public void setReplyContentView(MCInfoListView replyContentView) {
			this.replyContentView = replyContentView;
		}
		public LinearLayout getLocationBox() {
			return locationBox;
		}
		public void setLocationBox(LinearLayout locationBox) {
			this.locationBox = locationBox;
		}
		public TextView getReplyTimeText() {
			return replyTimeText;
		}
		public void setReplyTimeText(TextView replyTimeText) {
			this.replyTimeText = replyTimeText;
		}
		public TextView getReplyLabText() {
			return replyLabText;
		}
		public void setReplyLabText(TextView replyLabText) {
			this.replyLabText = replyLabText;
		}
		public ImageButton getReplyMoreBtn() {
			return replyMoreBtn;
		}
		public void setReplyMoreBtn(ImageButton replyMoreBtn) {
			this.replyMoreBtn = replyMoreBtn;
		}
		public ImageButton getReplyShareBtn() {
			return replyShareBtn;
		}
		public void setReplyShareBtn(ImageButton replyShareBtn) {
			this.replyShareBtn = replyShareBtn;
		}
		public ImageView getReplyUserImg() {
			return replyUserImg;
		}
		public void setReplyUserImg(ImageView replyUserImg) {
			this.replyUserImg = replyUserImg;
		}
		public LinearLayout getReplyContentLayout() {
			return replyContentLayout;
		}
		public void setReplyContentLayout(LinearLayout replyContentLayout) {
			this.replyContentLayout = replyContentLayout;
		}
		public TextView getReplyContentText() {
			return replyContentText;
		}
		public void setReplyContentText(TextView replyContentText) {
			this.replyContentText = replyContentText;
		}
		public TextView getReplyQuoteContentText() {
			return replyQuoteContentText;
		}
		public void setReplyQuoteContentText(TextView replyQuoteContentText) {
			this.replyQuoteContentText = replyQuoteContentText;
		}
		public TextView getReplyUserText() {
			return replyUserText;
		}
		public void setReplyUserText(TextView replyUserText) {
			this.replyUserText = replyUserText;
		}
		public TextView getLocationText() {
			return locationText;
		}
		public void setLocationText(TextView locationText) {
			this.locationText = locationText;
		}
		public TextView getUserRoleText() {
			return userRoleText;
		}
		public void setUserRoleText(TextView userRoleText) {
			this.userRoleText = userRoleText;
		}
		public ImageView getRoleImg() {
			return roleImg;
		}
		public void setRoleImg(ImageView roleImg) {
			this.roleImg = roleImg;
		}
}
