/*
 * Keeps eleven view references behind getter and setter pairs: three ImageViews, five TextViews,
 * two RelativeLayouts and one LinearLayout. Nothing is inflated or looked up here. A caller fills
 * each field through its setter and later gets the same instance back, and any field never set
 * stays null.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopicAdapterHolder {
	/**
	 * The three ImageView fields share one type, so a widget passed to the wrong ImageView setter
	 * still compiles.
	 */
	private ImageView topIconImage;
	private TextView topicTitleText;
	private ImageView topicVoiceImg;
	private TextView topicPublishUserText;
	private TextView topicLastUpdateTimeText;
	private TextView topicReplyHitText;
	private ImageView previewImage;
	/**
	 * adViewBox and adViewHeaderBox are both RelativeLayouts and are stored independently. Setting
	 * one leaves the other unchanged.
	 */
	private RelativeLayout adViewBox;
	private RelativeLayout adViewHeaderBox;
	private LinearLayout locationBox;
	private TextView locationText;


    /**
     * The location accessors come first and are indented with spaces rather than tabs. Neither the
     * order nor the whitespace changes behaviour.
     */
    public LinearLayout getLocationBox() {
        return locationBox;
    }
    public void setLocationBox(LinearLayout locationBox) {
        this.locationBox = locationBox;
    }
    public TextView getLocationText() {
        return locationText;
    }
    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }
    public RelativeLayout getAdViewBox() {
		return adViewBox;
	}
	public void setAdViewBox(RelativeLayout adViewBox) {
		this.adViewBox = adViewBox;
	}
	public ImageView getPreviewImage() {
		return previewImage;
	}
	public void setPreviewImage(ImageView previewImage) {
		this.previewImage = previewImage;
	}
	public ImageView getTopIconImage() {
		return topIconImage;
	}
	public void setTopIconImage(ImageView topIconImage) {
		this.topIconImage = topIconImage;
	}
	public TextView getTopicTitleText() {
		return topicTitleText;
	}
	public void setTopicTitleText(TextView topicTitleText) {
		this.topicTitleText = topicTitleText;
	}
	public TextView getTopicPublishUserText() {
		return topicPublishUserText;
	}
	public void setTopicPublishUserText(TextView topicPublishUserText) {
		this.topicPublishUserText = topicPublishUserText;
	}
	public TextView getTopicLastUpdateTimeText() {
		return topicLastUpdateTimeText;
	}
	public void setTopicLastUpdateTimeText(TextView topicLastUpdateTimeText) {
		this.topicLastUpdateTimeText = topicLastUpdateTimeText;
	}
	public TextView getTopicReplyHitText() {
		return topicReplyHitText;
	}
	public void setTopicReplyHitText(TextView topicReplyHitText) {
		this.topicReplyHitText = topicReplyHitText;
	}
	public ImageView getTopicVoiceImg() {
		return topicVoiceImg;
	}
	public void setTopicVoiceImg(ImageView topicVoiceImg) {
		this.topicVoiceImg = topicVoiceImg;
	}
	/**
	 * The adViewHeaderBox accessors sit apart from those of adViewBox and are the last members of
	 * the class.
	 */
	public RelativeLayout getAdViewHeaderBox() {
		return adViewHeaderBox;
	}
	public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
		this.adViewHeaderBox = adViewHeaderBox;
	}


	
}
