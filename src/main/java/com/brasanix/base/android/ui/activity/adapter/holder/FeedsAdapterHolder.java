/*
 * Holds five widget references, a LinearLayout contentBox, an ImageView iconImg and three
 * TextViews. A caller sets them through the setters and reads them back through the getters.
 * Fields start null, and no setter checks or copies its argument.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedsAdapterHolder {

	private LinearLayout contentBox;

	private ImageView iconImg;

	private TextView nameText;

	private TextView timeText;

	private TextView contentText;

	public LinearLayout getContentBox() {
		return contentBox;
	}

	public TextView getContentText() {
		return contentText;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	public TextView getNameText() {
		return nameText;
	}

	public TextView getTimeText() {
		return timeText;
	}

	public void setContentBox(LinearLayout contentBox) {
		this.contentBox = contentBox;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setNameText(TextView nameText) {
		this.nameText = nameText;
	}

	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}
	
}
