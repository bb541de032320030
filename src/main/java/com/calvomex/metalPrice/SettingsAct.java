/*
 * Settings screen that shows stored polling, price-alert and notification preferences in widgets,
 * lets the user edit them, and writes them back through SilverSharedPreference when Save is
 * pressed. onCreate binds the views and listeners, and onStart fills the widgets from storage. The
 * polling interval lives in three int fields counted in seconds, and the seek bar shows it as an
 * offset from the minimum, so the min/max dialogs and the seek-bar listener must keep all three
 * consistent. Ringtone buttons open the system picker, and the chosen URI is stored as soon as the
 * picker returns, separately from Save. Cancel finishes without writing any widget values.
 */
package com.calvomex.metalPrice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Locale;

import com.mobclick.android.MobclickAgent;

public class SettingsAct extends Activity {
	private static final String TAG = "SettingsAct";
	/**
	 * Current polling interval in seconds. It is set by loadSilverPref, by seek-bar drags, and by
	 * clamping in the min/max dialogs, and it is written out only by saveSilverPref.
	 */
	private int pollingInterval;
	/**
	 * Lower bound in seconds. The min dialog only accepts values below maxPollingInterval, so the
	 * seek bar range max minus min stays positive.
	 */
	private int minPollingInterval;
	/**
	 * Upper bound in seconds. The max dialog only accepts values above minPollingInterval.
	 */
	private int maxPollingInterval;
	private CheckBox cb_query_switch_ag;
	private CheckBox cb_query_switch_agtd;
	private CheckBox cb_query_switch_aag;
	private SeekBar sb_check_interval;
	private ImageButton ib_min_interval;
	private ImageButton ib_max_interval;
	private TextView tv_check_interval;
	private TextView tv_min_interval;
	private TextView tv_max_interval;
	private CheckBox cb_reminder_higher_than;
	private CheckBox cb_reminder_lower_than;
	private CheckBox cb_aag_reminder_higher_than;
	private CheckBox cb_aag_reminder_lower_than;
	private CheckBox cb_agtd_reminder_higher_than;
	private CheckBox cb_agtd_reminder_lower_than;
	private CheckBox cb_reminder_update_failure;
	private CheckBox cb_reminder_ring;
	private CheckBox cb_reminder_vibration;
	private CheckBox cb_reminder_led;
	private EditText et_reminder_higher_than;
	private EditText et_reminder_lower_than;
	private EditText et_aag_reminder_higher_than;
	private EditText et_aag_reminder_lower_than;
	private EditText et_agtd_reminder_higher_than;
	private EditText et_agtd_reminder_lower_than;
	private RadioButton rb_ag_unit_ch_usoz;
	private RadioButton rb_ag_unit_cny_gram;
	private Button btn_save;
	private Button btn_cancel;
	/**
	 * Read and write access to every stored setting on this screen; created in onCreate before
	 * onStart needs it.
	 */
	SilverSharedPreference silverSharedPref;

	/**
	 * Request codes passed to the ringtone picker. Each value is distinct so onActivityResult can
	 * tell which alert's tone was picked.
	 */
	private static final int REQ_RING_AG_HIGH = 1;
	private static final int REQ_RING_AG_LOW = 2;
	private static final int REQ_RING_AAG_HIGH = 3;
	private static final int REQ_RING_AAG_LOW = 4;
	private static final int REQ_RING_AGTD_HIGH = 5;
	private static final int REQ_RING_AGTD_LOW = 6;
	private static final int REQ_RING_UPDATE_FAILURE = 7;

	/**
	 * Dialog ids for showDialog and onCreateDialog.
	 */
	private static final int DLG_MIN_INTERVAL_SETTING = 1;
	private static final int DLG_MAX_INTERVAL_SETTING = 2;

	private MyToast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be looked up after setContentView, and the initializers below must run after
		// the fields are assigned, because they attach listeners to those fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mToast = new MyToast(this);
		cb_query_switch_ag = (CheckBox) findViewById(R.id.cb_query_switch_ag);
		cb_query_switch_agtd = (CheckBox) findViewById(R.id.cb_query_switch_agtd);
		cb_query_switch_aag = (CheckBox) findViewById(R.id.cb_query_switch_aag);
		tv_check_interval = (TextView) findViewById(R.id.tv_check_interval);
		sb_check_interval = (SeekBar) findViewById(R.id.sb_check_interval);
		ib_min_interval = (ImageButton) findViewById(R.id.ib_min_interval);
		tv_min_interval = (TextView) findViewById(R.id.tv_min_interval);
		ib_max_interval = (ImageButton) findViewById(R.id.ib_max_interval);
		tv_max_interval = (TextView) findViewById(R.id.tv_max_interval);
		cb_reminder_higher_than = (CheckBox) findViewById(R.id.cb_reminder_higher_than);
		et_reminder_higher_than = (EditText) findViewById(R.id.et_reminder_higher_than);
		cb_reminder_lower_than = (CheckBox) findViewById(R.id.cb_reminder_lower_than);
		et_reminder_lower_than = (EditText) findViewById(R.id.et_reminder_lower_than);
		cb_aag_reminder_higher_than = (CheckBox) findViewById(R.id.cb_aag_reminder_higher_than);
		et_aag_reminder_higher_than = (EditText) findViewById(R.id.et_aag_reminder_higher_than);
		cb_aag_reminder_lower_than = (CheckBox) findViewById(R.id.cb_aag_reminder_lower_than);
		et_aag_reminder_lower_than = (EditText) findViewById(R.id.et_aag_reminder_lower_than);
		cb_reminder_update_failure = (CheckBox) findViewById(R.id.cb_reminder_update_failure);
		cb_reminder_vibration = (CheckBox) findViewById(R.id.cb_reminder_vibration);
		cb_reminder_led = (CheckBox) findViewById(R.id.cb_reminder_led);
		cb_reminder_ring = (CheckBox) findViewById(R.id.cb_reminder_ring);
		cb_agtd_reminder_higher_than = (CheckBox) findViewById(R.id.cb_agtd_reminder_higher_than);
		et_agtd_reminder_higher_than = (EditText) findViewById(R.id.et_agtd_reminder_higher_than);
		cb_agtd_reminder_lower_than = (CheckBox) findViewById(R.id.cb_agtd_reminder_lower_than);
		et_agtd_reminder_lower_than = (EditText) findViewById(R.id.et_agtd_reminder_lower_than);
		rb_ag_unit_ch_usoz = (RadioButton) findViewById(R.id.rb_ag_unit_ch_usoz);
		rb_ag_unit_cny_gram = (RadioButton) findViewById(R.id.rb_ag_unit_cny_gram);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		silverSharedPref = new SilverSharedPreference(this);
		
		// Only listeners are installed here; widget values are filled later in onStart by
		// loadSilverPref.
		initializeCheckIntervalSeekBar();
		initializeFootbarButtons();
		initializeRingtoneButtons();
		initializeIntervalSettingButtons();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first one. Each time the activity becomes visible
		// again, the widgets are reset from stored preferences, which replaces any unsaved edits.
		loadSilverPref();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls; onResume and onPause are kept paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
		case DLG_MIN_INTERVAL_SETTING:
			dlg = createMinIntervalSettingDlg();
			break;
		case DLG_MAX_INTERVAL_SETTING:
			dlg = createMaxIntervalSettingDlg();
			break;
		default:
			dlg = null;
		}
		return dlg;
	}

	private Dialog createMaxIntervalSettingDlg() {
		// Labels and values come from two parallel resource arrays, and the clicked index is used
		// for both, so the arrays must have the same length and order.
		final String[] items = getResources().getStringArray(
				R.array.max_query_interval_strings);
		final int[] values = getResources().getIntArray(
				R.array.max_query_interval_values);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_max_interval));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// A max that is not above the current min is rejected with a toast and nothing
				// changes.
				if (values[item] <= minPollingInterval) {
					mToast.showMsgLong(R.string.errmsg_max_interval_lower_than_min);
				} else {
					maxPollingInterval = values[item];
					// Clamp the interval into the new range. Example: with min 60, interval 600
					// and a new max of 300, the interval becomes 300, the bar max becomes 240 and
					// its progress becomes 240.
					if (pollingInterval > maxPollingInterval) {
						pollingInterval = maxPollingInterval;
					}
					tv_max_interval.setText(items[item]);
					sb_check_interval.setMax(maxPollingInterval
							- minPollingInterval);
					// Moving to 1 first makes the next setProgress a real change whenever the
					// target differs from 1. onProgressChanged then runs with fromUser false and
					// refreshes the interval label from pollingInterval.
					sb_check_interval.setProgress(1);
					sb_check_interval.setProgress(pollingInterval
							- minPollingInterval);
				}
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}

	private Dialog createMinIntervalSettingDlg() {
		final String[] items = getResources().getStringArray(
				R.array.min_query_interval_strings);
		final int[] values = getResources().getIntArray(
				R.array.min_query_interval_values);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_min_interval));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Mirror of the max dialog: a min that is not below the current max is rejected.
				if (values[item] >= maxPollingInterval) {
					mToast.showMsgLong(R.string.errmsg_min_interval_higher_than_max);
				} else {
					minPollingInterval = values[item];
					// Raise the interval if it falls under the new minimum. Example: with interval
					// 60 and a new min of 120, the interval becomes 120 and the progress becomes
					// 0.
					if (pollingInterval < minPollingInterval) {
						pollingInterval = minPollingInterval;
					}
					tv_min_interval.setText(items[item]);
					sb_check_interval.setMax(maxPollingInterval
							- minPollingInterval);
					sb_check_interval.setProgress(1);
					sb_check_interval.setProgress(pollingInterval
							- minPollingInterval);
				}
			}
		});
		AlertDialog alert = builder.create();

		return alert;
	}

	/**
	 * Each button only shows its dialog. The range change itself happens in the dialog's item
	 * click handler.
	 */
	private void initializeIntervalSettingButtons() {
		ib_max_interval.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DLG_MAX_INTERVAL_SETTING);
			}
		});

		ib_min_interval.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DLG_MIN_INTERVAL_SETTING);
			}
		});
	}

	private void initializeCheckIntervalSeekBar() {

		sb_check_interval
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Fires both for user drags and for programmatic setProgress calls; only drags
					// change pollingInterval, while both refresh the label.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							// Progress is an offset, so the real value is min plus progress.
							// Example: min 60 and progress 95 give 155, which the next line rounds
							// down to 150.
							pollingInterval = minPollingInterval + progress;
							// 30秒为最小单位，避免界面显示时出现奇怪的值
							pollingInterval = (pollingInterval / 30) * 30;
						}
						// The label always shows pollingInterval, so after programmatic changes it
						// reflects the field rather than the raw progress.
						tv_check_interval.setText(""
								+ formatTime4Display(pollingInterval));
					}
				});
	}

	private void initializeFootbarButtons() {
		btn_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save writes everything before closing the screen; ringtone URIs were already
				// stored when they were picked.
				saveSilverPref();
				finish();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel discards widget edits only; ringtones picked during this visit stay
				// stored.
				finish();
			}
		});
	}

	/**
	 * Each of the seven tone buttons gets its own listener instance that carries the request code
	 * identifying which setting the picked tone belongs to.
	 */
	private void initializeRingtoneButtons() {
		ImageButton ib_reminder_higher_than = (ImageButton) findViewById(R.id.ib_reminder_higher_than);
		ib_reminder_higher_than
				.setOnClickListener(new RingtoneButtonListener(REQ_RING_AG_HIGH));
		ImageButton ib_reminder_lower_than = (ImageButton) findViewById(R.id.ib_reminder_lower_than);
		ib_reminder_lower_than
				.setOnClickListener(new RingtoneButtonListener(REQ_RING_AG_LOW));
		ImageButton ib_aag_reminder_higher_than = (ImageButton) findViewById(R.id.ib_aag_reminder_higher_than);
		ib_aag_reminder_higher_than
				.setOnClickListener(new RingtoneButtonListener(
						REQ_RING_AAG_HIGH));
		ImageButton ib_aag_reminder_lower_than = (ImageButton) findViewById(R.id.ib_aag_reminder_lower_than);
		ib_aag_reminder_lower_than
				.setOnClickListener(new RingtoneButtonListener(REQ_RING_AAG_LOW));
		ImageButton ib_agtd_reminder_higher_than = (ImageButton) findViewById(R.id.ib_agtd_reminder_higher_than);
		ib_agtd_reminder_higher_than
				.setOnClickListener(new RingtoneButtonListener(
						REQ_RING_AGTD_HIGH));
		ImageButton ib_agtd_reminder_lower_than = (ImageButton) findViewById(R.id.ib_agtd_reminder_lower_than);
		ib_agtd_reminder_lower_than
				.setOnClickListener(new RingtoneButtonListener(REQ_RING_AGTD_LOW));
		ImageButton ib_reminder_update_failure = (ImageButton) findViewById(R.id.ib_reminder_update_failure);
		ib_reminder_update_failure
				.setOnClickListener(new RingtoneButtonListener(
						REQ_RING_UPDATE_FAILURE));
	}

	/**
	 * Stores the request code so a single picker launch path can serve every alert type.
	 */
	private class RingtoneButtonListener implements OnClickListener {
		private int requestCode;

		public RingtoneButtonListener(int reqCode) {
			this.requestCode = reqCode;
		}

		public void onClick(View v) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

			// Asks for notification sounds, offering the default entry and hiding the silent
			// entry.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);

			// The result arrives in onActivityResult with this request code.
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers, and a picker that returns no URI, leave the stored tone unchanged; a
		// missing URI is only logged.
		if (resultCode == RESULT_OK) {
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri == null) {
				Log.w(TAG, "URI of the selected tone is null");
			} else {
				// Each request code maps to exactly one stored tone setting. An unrecognized code
				// is ignored.
				switch (requestCode) {
				case REQ_RING_AG_HIGH:
					silverSharedPref.saveTopRingUri(uri);
					break;
				case REQ_RING_AG_LOW:
					silverSharedPref.saveBottomRingUri(uri);
					break;
				case REQ_RING_AAG_HIGH:
					silverSharedPref.saveAagTopRingUri(uri);
					break;
				case REQ_RING_AAG_LOW:
					silverSharedPref.saveAagBottomRingUri(uri);
					break;
				case REQ_RING_AGTD_HIGH:
					silverSharedPref.saveAgtdTopRingUri(uri);
					break;
				case REQ_RING_AGTD_LOW:
					silverSharedPref.saveAgtdBottomRingUri(uri);
					break;
				case REQ_RING_UPDATE_FAILURE:
					silverSharedPref.saveUpdateFailureRingUri(uri);
					break;
				default:
				}
			}
		}
	}

	/**
	 * Builds an hours/minutes/seconds string from a count of seconds, leaving out zero parts.
	 * Example: 3725 gives 1 plus the hour label, 2 plus the minute label, and 5 plus the second
	 * label. An input of 0 returns an empty string.
	 */
	private CharSequence formatTime4Display(int timeInSec) {
		CharSequence displayTime = "";
		int hour = timeInSec / 3600;
		if (hour > 0) {
			displayTime = "" + displayTime + hour + getString(R.string.hour);
			// Strip the counted hours so that the minute and second parts use only the remainder.
			timeInSec = timeInSec - hour * 3600;
		}
		int minute = timeInSec / 60;
		if (minute > 0) {
			displayTime = "" + displayTime + minute + getString(R.string.minute);
			timeInSec = timeInSec - minute * 60;
		}
		if (timeInSec > 0) {
			displayTime = "" + displayTime + timeInSec + getString(R.string.second);
		}

		return displayTime;
	}

	/**
	 * Copies every stored setting into the widgets and sets the three interval fields that the
	 * seek bar and dialogs depend on.
	 */
	private void loadSilverPref() {
		pollingInterval = silverSharedPref.getPollingInterval();
		// A stored interval of zero or less is replaced by the default from a string resource,
		// parsed as an integer.
		if (pollingInterval <= 0) {
			pollingInterval = new Integer(
					getString(R.string.check_interval_default));
		}
		minPollingInterval = silverSharedPref.getMinPollingInterval();
		maxPollingInterval = silverSharedPref.getMaxPollingInterval();
		// The bar range and progress are offsets from the minimum. Example: min 60, max 3600 and
		// interval 300 give bar max 3540 and progress 240.
		sb_check_interval.setMax(maxPollingInterval - minPollingInterval);
		sb_check_interval.setProgress(pollingInterval - minPollingInterval);

		tv_check_interval.setText("" + formatTime4Display(pollingInterval));
		tv_min_interval.setText("" + formatTime4Display(minPollingInterval));
		tv_max_interval.setText("" + formatTime4Display(maxPollingInterval));
		cb_query_switch_ag.setChecked(silverSharedPref.getAgQuerySwitch());
		cb_query_switch_agtd.setChecked(silverSharedPref.getAgtdQuerySwitch());
		cb_query_switch_aag.setChecked(silverSharedPref.getAagQuerySwitch());
		float topThreshold = silverSharedPref.getAgTopThreshold();
		// Only a positive stored threshold checks the box and fills the field. Zero or less,
		// including the -1 written for disabled alerts, leaves both widgets as they are. Locale.US
		// keeps a period as the decimal mark, so saveSilverPref can parse the text back.
		if (topThreshold > 0) {
			cb_reminder_higher_than.setChecked(true);
			et_reminder_higher_than
					.setText(String.format(Locale.US, "%.2f", topThreshold));
		}
		float bottomThreshold = silverSharedPref.getAgBottomThreshold();
		if (bottomThreshold > 0) {
			cb_reminder_lower_than.setChecked(true);
			et_reminder_lower_than.setText(String
					.format(Locale.US, "%.2f", bottomThreshold));
		}
		float aagTopThreshold = silverSharedPref.getAagTopThreshold();
		if (aagTopThreshold > 0) {
			cb_aag_reminder_higher_than.setChecked(true);
			et_aag_reminder_higher_than.setText(String.format(Locale.US, "%.2f",
					aagTopThreshold));
		}

		float aagBottomThreshold = silverSharedPref.getAagBottomThreshold();
		if (aagBottomThreshold > 0) {
			cb_aag_reminder_lower_than.setChecked(true);
			et_aag_reminder_lower_than.setText(String.format(Locale.US, "%.2f",
					aagBottomThreshold));
		}

		float agtdTopThreshold = silverSharedPref.getAgtdTopThreshold();
		if (agtdTopThreshold > 0) {
			cb_agtd_reminder_higher_than.setChecked(true);
			et_agtd_reminder_higher_than.setText(String.format(Locale.US, "%.2f",
					agtdTopThreshold));
		}

		float agtdBottomThreshold = silverSharedPref.getAgtdBottomThreshold();
		if (agtdBottomThreshold > 0) {
			cb_agtd_reminder_lower_than.setChecked(true);
			et_agtd_reminder_lower_than.setText(String.format(Locale.US, "%.2f",
					agtdBottomThreshold));
		}

		boolean failureReminder = silverSharedPref
				.getUpdateFailureReminderSetting();
		cb_reminder_update_failure.setChecked(failureReminder);

		boolean vibrated = silverSharedPref.getVibrationSetting();
		cb_reminder_vibration.setChecked(vibrated);
		boolean ring = silverSharedPref.getRingSetting();
		cb_reminder_ring.setChecked(ring);

		boolean leded = silverSharedPref.getLedSetting();
		cb_reminder_led.setChecked(leded);
		// The two radio buttons are set explicitly in both branches. Any stored unit other than
		// CNY per gram falls back to the other unit.
		if (silverSharedPref.getAGUnit() == SilverSharedPreference.AG_UNIT_CNY_GRAM) {
			rb_ag_unit_cny_gram.setChecked(true);
			rb_ag_unit_ch_usoz.setChecked(false);
		} else {
			rb_ag_unit_ch_usoz.setChecked(true);
			rb_ag_unit_cny_gram.setChecked(false);
		}
	}

	/**
	 * Writes the interval fields and every widget value to storage. The interval fields are saved
	 * as they are, relying on the dialogs and seek bar to have kept them in range.
	 */
	protected void saveSilverPref() {
		silverSharedPref.savePollingInterval(pollingInterval);
		silverSharedPref.saveMinPollingInterval(minPollingInterval);
		silverSharedPref.saveMaxPollingInterval(maxPollingInterval);
		// -1 marks a disabled alert. It stays when the box is unchecked or the text fails to
		// parse, and loadSilverPref treats any value of zero or less as disabled.
		float topThreshold = -1;
		float bottomThreshold = -1;
		float aagTopThreshold = -1;
		float aagBottomThreshold = -1;
		float agtdTopThreshold = -1;
		float agtdBottomThreshold = -1;

		// Each field is parsed on its own. An empty or unparsable field is saved as -1 (disabled);
		// the others keep their parsed values.
		try {
			if (cb_reminder_higher_than.isChecked()) {
				// Text parsing accepts forms such as "12.5"; an empty field throws
				// NumberFormatException and leaves -1.
				topThreshold = new Float(et_reminder_higher_than.getText()
						.toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			if (cb_reminder_lower_than.isChecked()) {
				bottomThreshold = new Float(et_reminder_lower_than.getText()
						.toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			if (cb_aag_reminder_higher_than.isChecked()) {
				aagTopThreshold = new Float(et_aag_reminder_higher_than
						.getText().toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			if (cb_aag_reminder_lower_than.isChecked()) {
				aagBottomThreshold = new Float(et_aag_reminder_lower_than
						.getText().toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			if (cb_agtd_reminder_higher_than.isChecked()) {
				agtdTopThreshold = new Float(et_agtd_reminder_higher_than
						.getText().toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			if (cb_agtd_reminder_lower_than.isChecked()) {
				agtdBottomThreshold = new Float(et_agtd_reminder_lower_than
						.getText().toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Storage happens only after all parsing is done, so a bad field cannot stop the other
		// settings from being written.
		silverSharedPref.saveAgQuerySwitch(cb_query_switch_ag.isChecked());
		silverSharedPref.saveAgtdQuerySwitch(cb_query_switch_agtd.isChecked());
		silverSharedPref.saveAagQuerySwitch(cb_query_switch_aag.isChecked());
		silverSharedPref.saveAgTopThreshold(topThreshold);
		silverSharedPref.saveAgBottomThreshold(bottomThreshold);
		silverSharedPref.saveAagTopThreshold(aagTopThreshold);
		silverSharedPref.saveAagBottomThreshold(aagBottomThreshold);
		silverSharedPref.saveAgtdTopThreshold(agtdTopThreshold);
		silverSharedPref.saveAgtdBottomThreshold(agtdBottomThreshold);
		silverSharedPref.saveUpdateFailureReminderSetting(cb_reminder_update_failure.isChecked());
		silverSharedPref.saveVibrationSetting(cb_reminder_vibration.isChecked());
		silverSharedPref.saveRingSetting(cb_reminder_ring.isChecked());
		silverSharedPref.saveLedSetting(cb_reminder_led.isChecked());
		// Exactly one unit is stored; anything other than CNY per gram being checked saves the
		// other unit.
		if (rb_ag_unit_cny_gram.isChecked()) {
			silverSharedPref.saveAGUnit(SilverSharedPreference.AG_UNIT_CNY_GRAM);
		} else {
			silverSharedPref.saveAGUnit(SilverSharedPreference.AG_UNIT_CH_USOZ);
		}
	}
}
