/*
 * Tests AboutDialog.create. The dialog loads acknowledge.html from the app's assets into its
 * WebView. Its positive button starts an ACTION_SENDTO mailto intent to the address in
 * R.string.email. The subject is formatted from email_subject with the internal version number.
 */
package com.calvomex.metalPrice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	@Test
	public void showsTheAcknowledgementAndMailsTheAuthor() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog dlg = (AlertDialog) AboutDialog.create(act);
		// An AlertDialog builds its views on show, so findViewById and getButton work only after
		// this call.
		dlg.show();
		WebView wv = (WebView) dlg.findViewById(R.id.wv_acknowledge);
		assertEquals("file:///android_asset/acknowledge.html", shadowOf(wv).getLastLoadedUrl());

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a handler message, so the looper is idled
		// before the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + act.getString(R.string.email), mail.getData().toString());
		assertEquals(act.getString(R.string.email_subject, act.getString(R.string.internal_version_number)),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
