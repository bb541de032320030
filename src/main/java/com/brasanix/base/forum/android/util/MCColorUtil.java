/*
 * Puts text into a TextView and colors the characters from start up to end, with the color given
 * either as a string looked up through MCResource or as an int.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class MCColorUtil {

	/**
	 * When end <= start the text is left uncolored; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
	 * inserted at either edge uncolored.
	 */
	public static void setTextViewPart(Context context, TextView monthView, String text, int start, int end, String color) {
		monthView.setText(text, TextView.BufferType.SPANNABLE);
		if (end > start) {
			MCResource res = MCResource.getInstance(context);
			((Spannable)monthView.getText()).setSpan(new ForegroundColorSpan(res.getColor(color)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	public static void setTextViewPart(TextView monthView, String text, int start, int end, int color) {
        monthView.setText(text, TextView.BufferType.SPANNABLE);
        if (end > start) {
            ((Spannable)monthView.getText()).setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
