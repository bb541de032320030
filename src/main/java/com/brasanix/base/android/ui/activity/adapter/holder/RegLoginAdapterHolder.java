package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.TextView;

/**
 * Holds the view of one suggested e-mail address under the login and register boxes.
 */
public class RegLoginAdapterHolder {

	private TextView emailSelectionText;

	public TextView getEmailSelectionText() {
		return emailSelectionText;
	}

	public void setEmailSelectionText(TextView emailSelectionText) {
		this.emailSelectionText = emailSelectionText;
	}
}
