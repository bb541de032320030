/*
 * Checks that SettingsAct saves to SilverSharedPreference and reads it back when opened again. The
 * helper open() builds a fresh activity each time; preferences persist within a test, so the
 * second screen shows what the first one saved. The inputs are set through the widgets, through
 * the SeekBar listener, and through a ringtone-picker result, as a user would set them.
 */
package com.calvomex.metalPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActTest {

	/**
	 * setup() runs create, start and resume, so the fields are already loaded from the
	 * preferences.
	 */
	private ActivityController<SettingsAct> open() {
		return Robolectric.buildActivity(SettingsAct.class).setup();
	}

	@Test
	public void savedSettingsComeBackWhenReopened() {
		SettingsAct act = open().get();
		// nothing stored: the interval the polling service then uses
		assertEquals("30s", ((TextView) act.findViewById(R.id.tv_check_interval)).getText().toString());
		((CheckBox) act.findViewById(R.id.cb_reminder_higher_than)).setChecked(true);
		((EditText) act.findViewById(R.id.et_reminder_higher_than)).setText("20.5");
		SeekBar bar = (SeekBar) act.findViewById(R.id.sb_check_interval);
		// a user's drag to 75 past the minimum of 30 s: 105 s, kept in steps of 30 s
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 75, true);
		// The bell button starts the ringtone picker for a result; receiveResult hands back a
		// chosen URI as if the user had picked one.
		act.findViewById(R.id.ib_reminder_higher_than).performClick();
		Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(act).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		act.findViewById(R.id.btn_save).performClick();
		// Save finishes the screen once the preferences are written.
		assertTrue(act.isFinishing());

		SettingsAct again = open().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_reminder_higher_than)).isChecked());
		// The threshold comes back with two decimals, 20.5 becoming "20.50".
		assertEquals("20.50", ((EditText) again.findViewById(R.id.et_reminder_higher_than)).getText().toString());
		assertEquals("1min30s", ((TextView) again.findViewById(R.id.tv_check_interval)).getText().toString());
		SilverSharedPreference pref = new SilverSharedPreference(again);
		// A progress of 75 plus the 30 s minimum gives 105 s; kept in steps of 30 s, that becomes
		// 90 s, shown above as "1min30s".
		assertEquals(90, pref.getPollingInterval());
		assertEquals(tone.toString(), pref.getAgTopRingUri().toString());
	}

	@Test
	public void aNumberThatDoesNotParseIsSavedAsOff() {
		SettingsAct act = open().get();
		((CheckBox) act.findViewById(R.id.cb_reminder_higher_than)).setChecked(true);
		((EditText) act.findViewById(R.id.et_reminder_higher_than)).setText("abc");
		((CheckBox) act.findViewById(R.id.cb_reminder_lower_than)).setChecked(true);
		((EditText) act.findViewById(R.id.et_reminder_lower_than)).setText("10");
		// "abc" does not parse, so that threshold is saved as off while the lower-than threshold
		// is still saved.
		act.findViewById(R.id.btn_save).performClick();

		SilverSharedPreference pref = new SilverSharedPreference(act);
		// -1 marks a threshold as off, which is why the reopened box comes back unchecked.
		assertEquals(-1f, pref.getAgTopThreshold(), 0f);
		// the later field keeps its number
		assertEquals(10f, pref.getAgBottomThreshold(), 0f);
		SettingsAct again = open().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_reminder_higher_than)).isChecked());
	}

	@Test
	public void anIntervalRangeThatWouldBeEmptyIsRefused() {
		SettingsAct act = open().get();
		act.findViewById(R.id.ib_max_interval).performClick();
		// Item 0 sets a maximum of 2 minutes, which the minimum chosen next must not exceed.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // 2 minutes
		assertEquals("2 minutes", ((TextView) act.findViewById(R.id.tv_max_interval)).getText().toString());

		act.findViewById(R.id.ib_min_interval).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3); // 5 minutes
		// Picking 5 minutes as the minimum would leave an empty range, so a toast refuses it and
		// the minimum keeps its earlier 30s.
		assertEquals(act.getString(R.string.errmsg_min_interval_higher_than_max), ShadowToast.getTextOfLatestToast());
		assertEquals("30s", ((TextView) act.findViewById(R.id.tv_min_interval)).getText().toString());
	}

	@Test
	public void aSavedThresholdSurvivesAnotherSaveWhereTheDecimalMarkIsAComma() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			SettingsAct act = open().get();
			((CheckBox) act.findViewById(R.id.cb_reminder_higher_than)).setChecked(true);
			((EditText) act.findViewById(R.id.et_reminder_higher_than)).setText("20.5");
			act.findViewById(R.id.btn_save).performClick();

			SettingsAct again = open().get();
			// Under the German locale the field still shows a dot, so the second Save parses it
			// back to 20.5 rather than failing and saving -1.
			assertEquals("20.50", ((EditText) again.findViewById(R.id.et_reminder_higher_than)).getText().toString());
			again.findViewById(R.id.btn_save).performClick();
			assertEquals(20.5f, new SilverSharedPreference(again).getAgTopThreshold(), 0f);
		} finally {
			// The JVM-wide default locale is restored in finally so later tests are not affected.
			Locale.setDefault(before);
		}
	}
}
