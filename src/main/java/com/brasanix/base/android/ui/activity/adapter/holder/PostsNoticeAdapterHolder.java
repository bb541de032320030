/*
 * Keeps references to twenty Android widgets in private fields, and each field has its own getter
 * and setter. Nothing here creates, inflates or looks up a view. A caller fills the fields through
 * the setters and reads them back through the getters, and a getter returns the same instance that
 * was last stored, not a copy. No constructor or initializer assigns anything, so every getter
 * returns null until its setter has run.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * No method checks its argument. Passing null to a setter clears that field, and calling a setter
 * twice keeps only the second widget.
 */
public class PostsNoticeAdapterHolder {
		private TextView noticeUserText;
		/**
		 * Three separate TextView slots of the same type. The compiler cannot catch a widget
		 * passed to the wrong one of these three setters.
		 */
		private TextView noticeMsgNew;
		private TextView noticeMsgReplyed;
		private TextView noticeMsgUnreply;
		private Button noticeCheckBtn;
		private LinearLayout noticeDetailLayout;
		private LinearLayout noticeContentLayout;
		private TextView noticeSubjectText;
		private TextView noticeTimeText;
		private TextView noticeContentText;
		private TextView quoteContentText;
		private ImageView iconImg;
		/**
		 * replyEdit is declared as an EditText while replytext is a plain TextView, so
		 * getReplyEdit gives the editable type without a cast.
		 */
		private EditText replyEdit;
		private TextView replytext;
		/**
		 * The two reply buttons differ in type: noticeReplyBtn1 is an ImageButton and
		 * noticeReplyBtn2 a Button. Moving a widget between these slots means changing the field,
		 * getter and setter types together.
		 */
		private ImageButton noticeReplyBtn1;
		private ImageButton noticeSelectImgBtn;
		private ImageButton noticeSelectFaceBtn;
		private Button noticeReplyBtn2;
		/**
		 * The header and footer boxes are RelativeLayouts, unlike the LinearLayout fields above,
		 * so their setters accept only a RelativeLayout or a subclass of it.
		 */
		private RelativeLayout headerAdViewBox;
		private RelativeLayout footerAdViewBox;
		
		public RelativeLayout getFooterAdViewBox() {
			return footerAdViewBox;
		}
		public RelativeLayout getHeaderAdViewBox() {
			return headerAdViewBox;
		}
		public ImageView getIconImg() {
			return iconImg;
		}
		public Button getNoticeCheckBtn() {
			return noticeCheckBtn;
		}
		public LinearLayout getNoticeContentLayout() {
			return noticeContentLayout;
		}
		public TextView getNoticeContentText() {
			return noticeContentText;
		}
		public LinearLayout getNoticeDetailLayout() {
			return noticeDetailLayout;
		}
		public TextView getNoticeMsgNew() {
			return noticeMsgNew;
		}
		public TextView getNoticeMsgReplyed() {
			return noticeMsgReplyed;
		}
		public TextView getNoticeMsgUnreply() {
			return noticeMsgUnreply;
		}
		public ImageButton getNoticeReplyBtn1() {
			return noticeReplyBtn1;
		}
		public Button getNoticeReplyBtn2() {
			return noticeReplyBtn2;
		}
		public ImageButton getNoticeSelectFaceBtn() {
			return noticeSelectFaceBtn;
		}
		public ImageButton getNoticeSelectImgBtn() {
			return noticeSelectImgBtn;
		}
		public TextView getNoticeSubjectText() {
			return noticeSubjectText;
		}
		public TextView getNoticeTimeText() {
			return noticeTimeText;
		}
		public TextView getNoticeUserText() {
			return noticeUserText;
		}
		public TextView getQuoteContentText() {
			return quoteContentText;
		}
		public EditText getReplyEdit() {
			return replyEdit;
		}
		public TextView getReplytext() {
			return replytext;
		}
		/**
		 * All the setters follow the getters. Each stores its argument as it is and touches no
		 * other field.
		 */
		public void setFooterAdViewBox(RelativeLayout footerAdViewBox) {
			this.footerAdViewBox = footerAdViewBox;
		}
		public void setHeaderAdViewBox(RelativeLayout headerAdViewBox) {
			this.headerAdViewBox = headerAdViewBox;
		}
		public void setIconImg(ImageView iconImg) {
			this.iconImg = iconImg;
		}
		public void setNoticeCheckBtn(Button noticeCheckBtn) {
			this.noticeCheckBtn = noticeCheckBtn;
		}
		public void setNoticeContentLayout(LinearLayout noticeContentLayout) {
			this.noticeContentLayout = noticeContentLayout;
		}
		public void setNoticeContentText(TextView noticeContentText) {
			this.noticeContentText = noticeContentText;
		}
		public void setNoticeDetailLayout(LinearLayout noticeDetailLayout) {
			this.noticeDetailLayout = noticeDetailLayout;
		}
		public void setNoticeMsgNew(TextView noticeMsgNew) {
			this.noticeMsgNew = noticeMsgNew;
		}
		public void setNoticeMsgReplyed(TextView noticeMsgReplyed) {
			this.noticeMsgReplyed = noticeMsgReplyed;
		}
		public void setNoticeMsgUnreply(TextView noticeMsgUnreply) {
			this.noticeMsgUnreply = noticeMsgUnreply;
		}
		public void setNoticeReplyBtn1(ImageButton noticeReplyBtn1) {
			this.noticeReplyBtn1 = noticeReplyBtn1;
		}
		public void setNoticeReplyBtn2(Button noticeReplyBtn2) {
			this.noticeReplyBtn2 = noticeReplyBtn2;
		}
		public void setNoticeSelectFaceBtn(ImageButton noticeSelectFaceBtn) {
			this.noticeSelectFaceBtn = noticeSelectFaceBtn;
		}
		public void setNoticeSelectImgBtn(ImageButton noticeSelectImgBtn) {
			this.noticeSelectImgBtn = noticeSelectImgBtn;
		}
		public void setNoticeSubjectText(TextView noticeSubjectText) {
			this.noticeSubjectText = noticeSubjectText;
		}
		public void setNoticeTimeText(TextView noticeTimeText) {
			this.noticeTimeText = noticeTimeText;
		}
		public void setNoticeUserText(TextView noticeUserText) {
			this.noticeUserText = noticeUserText;
		}
		public void setQuoteContentText(TextView quoteContentText) {
			this.quoteContentText = quoteContentText;
		}
		public void setReplyEdit(EditText replyEdit) {
			this.replyEdit = replyEdit;
		}
		public void setReplytext(TextView replytext) {
			this.replytext = replytext;
		}
		
}
