package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;

/**
 * Holds the image of one picture piece of a topic's content. It is not related to
 * TopicContentTextHolder: PostsDetailAdapter tells a recycled row's kind by the failing cast.
 */
public class TopicContentImgHolder {

	private ImageView topicInfoImg;

	public ImageView getTopicInfoImg() {
		return topicInfoImg;
	}

	public void setTopicInfoImg(ImageView topicInfoImg) {
		this.topicInfoImg = topicInfoImg;
	}
}
