package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.TextView;

/**
 * Holds the text of one text piece of a topic's content. It is not related to
 * TopicContentImgHolder: PostsDetailAdapter tells a recycled row's kind by the failing cast.
 */
public class TopicContentTextHolder {

	private TextView topicInfoText;

	public TextView getTopicInfoText() {
		return topicInfoText;
	}

	public void setTopicInfoText(TextView topicInfoText) {
		this.topicInfoText = topicInfoText;
	}
}
