/*
 * Carries an ImageView iconImg and a TextView nameText, each null until its setter stores one and
 * returned unchanged by its getter.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class PlatformLoginListAdapterHolder {

	private ImageView iconImg;
	
	private TextView nameText;

	public ImageView getIconImg() {
		return iconImg;
	}

	public TextView getNameText() {
		return nameText;
	}

	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public void setNameText(TextView nameText) {
		this.nameText = nameText;
	}
	
}
