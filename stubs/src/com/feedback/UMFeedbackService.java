package com.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK, which cannot be had here. Feedback goes to the system's
 * mail composer, addressed as the About dialog addresses its mail.
 */
public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		int emailId = context.getResources().getIdentifier("email", "string", context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(emailId)));
		int feedbackId = context.getResources().getIdentifier("feedback", "string", context.getPackageName());
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(feedbackId));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "enableNewReplyNotification " + type);
	}
}
