/*
 * Carries two widget references, the RelativeLayout adViewBox and the TextView
 * boardCategoryNameText, each null until its setter stores one and returned unchanged by its
 * getter.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class BoardCategoryAdapterHolder {

	private RelativeLayout adViewBox;
	private TextView boardCategoryNameText;

	public RelativeLayout getAdViewBox() {
		return adViewBox;
	}

	public TextView getBoardCategoryNameText() {
		return boardCategoryNameText;
	}

	public void setAdViewBox(RelativeLayout adViewBox) {
		this.adViewBox = adViewBox;
	}

	public void setBoardCategoryNameText(TextView boardCategoryNameText) {
		this.boardCategoryNameText = boardCategoryNameText;
	}
	
	
}
