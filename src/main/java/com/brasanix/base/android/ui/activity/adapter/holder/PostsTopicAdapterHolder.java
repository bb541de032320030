/*
 * Holds thirty-three view references, each reachable through one getter and one setter with no
 * other logic. Two fields use the project's own MCInfoListView and MCProgressBar types, and the
 * rest are standard Android widgets. A caller assigns widgets through the setters and reads the
 * same instances back through the getters. Nothing is created here, so any field not yet set reads
 * as null.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCInfoListView;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;

/**
 * Setters accept null and any subclass of the declared type without checks, and no setter affects
 * another field.
 */
public class PostsTopicAdapterHolder {
		private ImageView topicUserImg;
		private LinearLayout topicContentLayout;
		/**
		 * Title and content text are separate TextView fields of the same type, so swapping them
		 * at the call site compiles without error.
		 */
		private TextView topicContentText;
		private TextView topicTitleText;
		private TextView topicUserText;
		private TextView locationText;
		private TextView topicTimeText;
		/**
		 * topicMoreBtn is an ImageButton, while topicMoreImg, declared further down, is an
		 * ImageView. They are separate fields, so a caller can fill either, both or neither.
		 */
		private ImageButton topicShareBtn;
		private ImageButton topicMoreBtn;
		
		/**
		 * MCInfoListView and MCProgressBar are project classes imported from the view package, not
		 * android.widget. Changes to their names or packages must be carried into the imports,
		 * fields and accessors here.
		 */
		private MCInfoListView topicContentView;
		private ImageView roleImg;
		private TextView userRoleText;
		/**
		 * The poll fields combine a TextView, a Button and three LinearLayouts, plus pollImg at
		 * the end. The three layouts share one type, so a layout passed to the wrong setter is not
		 * caught by the compiler.
		 */
		private TextView pollTitleText;
		private Button pollSubmitBtn;
		private LinearLayout pollLayout;
		private LinearLayout pollRsLayout;
		private LinearLayout pollSelectLayout;
		private ImageView topicThumbnailImg;
		private ImageView topicMoreImg;
		/**
		 * loadingContainer and the later progressBar are stored independently. Setting one does
		 * not set, show or hide the other.
		 */
		private RelativeLayout loadingContainer;
		private ImageButton topicFavoriteBtn;
		
		/**
		 * The repost fields are three TextViews and a LinearLayout, with repostBox declared
		 * further down. Each is kept apart from the topic fields of the same type above.
		 */
		private TextView repostBoardName;
		private TextView repostTime;
		private TextView repostUserName;
		private LinearLayout repostContentLayout;
		private MCProgressBar progressBar;
		private ImageButton topicDeleteBtn;
		private ImageButton topicReplyBtn;
		
		/**
		 * These last five fields are declared after the rest, and their accessors come at the end
		 * of the class. Field order has no effect on behaviour.
		 */
		private RelativeLayout adViewBox;
		private LinearLayout levelBox;
		private ImageView pollImg;
		private LinearLayout repostBox;
		private LinearLayout locationBox;
		/**
		 * Accessor pairs follow in an order that does not match the field declarations, so a
		 * field's getter may be far from its declaration.
		 */
		public ImageButton getTopicReplyBtn() {
			return topicReplyBtn;
		}
		public void setTopicReplyBtn(ImageButton topicReplyBtn) {
			this.topicReplyBtn = topicReplyBtn;
		}
		public ImageButton getTopicDeleteBtn() {
			return topicDeleteBtn;
		}
		public void setTopicDeleteBtn(ImageButton topicDeleteBtn) {
			this.topicDeleteBtn = topicDeleteBtn;
		}
		/**
		 * The getter returns the MCProgressBar type itself, so callers reach its own methods
		 * without a cast.
		 */
		public MCProgressBar getProgressBar() {
			return progressBar;
		}
		public void setProgressBar(MCProgressBar progressBar) {
			this.progressBar = progressBar;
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
		public ImageButton getTopicFavoriteBtn() {
			return topicFavoriteBtn;
		}
		public void setTopicFavoriteBtn(ImageButton topicFavoriteBtn) {
			this.topicFavoriteBtn = topicFavoriteBtn;
		}
		public RelativeLayout getLoadingContainer() {
			return loadingContainer;
		}
		public void setLoadingContainer(RelativeLayout loadingContainer) {
			this.loadingContainer = loadingContainer;
		}
		public ImageView getTopicMoreImg() {
			return topicMoreImg;
		}
		public void setTopicMoreImg(ImageView topicMoreImg) {
			this.topicMoreImg = topicMoreImg;
		}
		public ImageView getTopicThumbnailImg() {
			return topicThumbnailImg;
		}
		public void setTopicThumbnailImg(ImageView topicThumbnailImg) {
			this.topicThumbnailImg = topicThumbnailImg;
		}
		public LinearLayout getRepostContentLayout() {
			return repostContentLayout;
		}
		public void setRepostContentLayout(LinearLayout repostContentLayout) {
			this.repostContentLayout = repostContentLayout;
		}
		public TextView getRepostTime() {
			return repostTime;
		}
		public void setRepostTime(TextView repostTime) {
			this.repostTime = repostTime;
		}
		public TextView getRepostUserName() {
			return repostUserName;
		}
		public void setRepostUserName(TextView repostUserName) {
			this.repostUserName = repostUserName;
		}
		public TextView getRepostBoardName() {
			return repostBoardName;
		}
		public void setRepostBoardName(TextView repostBoardName) {
			this.repostBoardName = repostBoardName;
		}
		/**
		 * The poll layout accessors store and return references only. They add no child views and
		 * read nothing from the layouts.
		 */
		public LinearLayout getPollSelectLayout() {
			return pollSelectLayout;
		}
		public void setPollSelectLayout(LinearLayout pollSelectLayout) {
			this.pollSelectLayout = pollSelectLayout;
		}
		public LinearLayout getPollRsLayout() {
			return pollRsLayout;
		}
		public void setPollRsLayout(LinearLayout pollRsLayout) {
			this.pollRsLayout = pollRsLayout;
		}
		public LinearLayout getPollLayout() {
			return pollLayout;
		}
		public void setPollLayout(LinearLayout pollLayout) {
			this.pollLayout = pollLayout;
		}
		public Button getPollSubmitBtn() {
			return pollSubmitBtn;
		}
		public void setPollSubmitBtn(Button pollSubmitBtn) {
			this.pollSubmitBtn = pollSubmitBtn;
		}
		public TextView getPollTitleText() {
			return pollTitleText;
		}
		public void setPollTitleText(TextView pollTitleText) {
			this.pollTitleText = pollTitleText;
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
		public MCInfoListView getTopicContentView() {
			return topicContentView;
		}
		public void setTopicContentView(MCInfoListView topicContentView) {
			this.topicContentView = topicContentView;
		}
		public ImageButton getTopicMoreBtn() {
			return topicMoreBtn;
		}
		public void setTopicMoreBtn(ImageButton topicMoreBtn) {
			this.topicMoreBtn = topicMoreBtn;
		}
		public TextView getTopicTimeText() {
			return topicTimeText;
		}
		public void setTopicTimeText(TextView topicTimeText) {
			this.topicTimeText = topicTimeText;
		}
		public ImageButton getTopicShareBtn() {
			return topicShareBtn;
		}
		public void setTopicShareBtn(ImageButton topicShareBtn) {
			this.topicShareBtn = topicShareBtn;
		}
		public ImageView getTopicUserImg() {
			return topicUserImg;
		}
		public void setTopicUserImg(ImageView topicUserImg) {
			this.topicUserImg = topicUserImg;
		}
		public LinearLayout getTopicContentLayout() {
			return topicContentLayout;
		}
		public void setTopicContentLayout(LinearLayout topicContentLayout) {
			this.topicContentLayout = topicContentLayout;
		}
		public TextView getTopicContentText() {
			return topicContentText;
		}
		public void setTopicContentText(TextView topicContentText) {
			this.topicContentText = topicContentText;
		}
		public TextView getTopicTitleText() {
			return topicTitleText;
		}
		public void setTopicTitleText(TextView topicTitleText) {
			this.topicTitleText = topicTitleText;
		}
		public TextView getTopicUserText() {
			return topicUserText;
		}
		public void setTopicUserText(TextView topicUserText) {
			this.topicUserText = topicUserText;
		}
		public TextView getLocationText() {
			return locationText;
		}
		public void setLocationText(TextView locationText) {
			this.locationText = locationText;
		}
		/**
		 * The accessors for pollImg, repostBox and locationBox close the class, matching the late
		 * declarations of their fields.
		 */
		public ImageView getPollImg() {
			return pollImg;
		}
		public void setPollImg(ImageView pollImg) {
			this.pollImg = pollImg;
		}
		public LinearLayout getRepostBox() {
			return repostBox;
		}
		public void setRepostBox(LinearLayout repostBox) {
			this.repostBox = repostBox;
		}
		public LinearLayout getLocationBox() {
			return locationBox;
		}
		public void setLocationBox(LinearLayout locationBox) {
			this.locationBox = locationBox;
		}
}
