/*
 * Wraps one private SharedPreferences file, named by a string resource, that holds settings
 * grouped under the Ag, Agtd and Aag prefixes. These cover query switches, top and bottom
 * thresholds, ring-tone URIs, a polling interval and its bounds, notification switches and display
 * units. Every key name is itself a string resource, resolved through mContext on each call, so a
 * getter and its saver pair up only by naming the same resource. Each saver writes through commit
 * and returns its result. Each getter supplies its own default when the key is absent.
 */
package com.calvomex.metalPrice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class SilverSharedPreference{

	/**
	 * Package-private, so code in the same package can read or edit the file directly, bypassing
	 * the typed methods.
	 */
	SharedPreferences sharedPref;
	/**
	 * Kept so that the key string resources can be resolved on every get and save.
	 */
	private Context mContext;
	private static final String TAG = "SilverSharedPreference" ;
	
	/**
	 * These are the units saveAGUnit accepts; 3 and 4 are the Aag counterparts. The two groups
	 * share no value, so passing one group's constant to the other group's saver is rejected and
	 * replaced.
	 */
	public static final int AG_UNIT_CH_USOZ = 1;
	public static final int AG_UNIT_CNY_GRAM = 2;
	public static final int AAG_UNIT_CH_USOZ = 3;
	public static final int AAG_UNIT_CNY_GRAM = 4;
	
	public SilverSharedPreference(Context context) {
		mContext = context;
		// MODE_PRIVATE limits the file to this app. Every instance opens the same file by the
		// resource name, so separate instances see each other's saved values.
		sharedPref = mContext.getSharedPreferences(
				mContext.getString(R.string.silver_shared_preference_name), Context.MODE_PRIVATE);
	}
	public boolean getAgQuerySwitch() {
		// Defaults to true, as do the Agtd and Aag switches, so each query switch is on until a
		// save turns it off.
		boolean agQuerySwitch = sharedPref.getBoolean(mContext.getString(R.string.var_name_query_switch_ag), true);
		return agQuerySwitch;
	}
	public boolean saveAgQuerySwitch(boolean agQuerySwitch) {
		// commit writes synchronously and blocks the calling thread. It returns whether the write
		// reached storage, and that value is passed back unchanged.
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_query_switch_ag),
				 agQuerySwitch).commit();
		return result;
	}
	
	public boolean getAgtdQuerySwitch() {
		boolean agtdQuerySwitch = sharedPref.getBoolean(mContext.getString(R.string.var_name_query_switch_agtd), 
				true);
		return agtdQuerySwitch;
	}
	
	public boolean saveAgtdQuerySwitch(boolean agtdQuerySwitch) {
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_query_switch_agtd), 
				agtdQuerySwitch).commit();
		return result;
	}
	
	public boolean getAagQuerySwitch() {
		boolean aagQuerySwitch = sharedPref.getBoolean(mContext.getString(R.string.var_name_query_switch_aag), 
				true);
		return aagQuerySwitch;
	}
	
	public boolean saveAagQuerySwitch(boolean aagQuerySwitch) {
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_query_switch_aag), 
				aagQuerySwitch).commit();
		return result;
	}
	
	/**
	 * There is no check against the min and max bounds; any int is stored as given.
	 */
	public boolean savePollingInterval(int pollingInterval) {
		boolean result = sharedPref.edit().putInt(
				mContext.getString(R.string.var_name_polling_interval), 
				pollingInterval).commit();
		return result;
	}
	
	/**
	 * -1 means no interval has been saved; unlike the bounds, there is no real default. On a fresh
	 * file this returns -1, while the min and max return 30 and 300.
	 */
	public int getPollingInterval() {
		int pollingInterval = sharedPref.getInt(
				mContext.getString(R.string.var_name_polling_interval), 
				-1);
		return pollingInterval;
	}
	
	public boolean saveMinPollingInterval(int minPollingInterval) {
		boolean result = sharedPref.edit().putInt(
				mContext.getString(R.string.var_name_min_polling_interval), 
				minPollingInterval).commit();
		return result;
	}
	
	/**
	 * Defaults to 30 when unset; the unit is not fixed by this code.
	 */
	public int getMinPollingInterval() {
		int minPollingInterval = sharedPref.getInt(
				mContext.getString(R.string.var_name_min_polling_interval), 
				30);
		return minPollingInterval;
	}
	
	public boolean saveMaxPollingInterval(int maxPollingInterval) {
		boolean result = sharedPref.edit().putInt(
				mContext.getString(R.string.var_name_max_polling_interval), 
				maxPollingInterval).commit();
		return result;
	}
	
	/**
	 * Defaults to 300. Min and max are stored separately, so nothing here keeps min at or below
	 * max.
	 */
	public int getMaxPollingInterval() {
		int maxPollingInterval = sharedPref.getInt(
				mContext.getString(R.string.var_name_max_polling_interval), 
				300);
		return maxPollingInterval;
	}
	
	/**
	 * The Ag thresholds use the unprefixed top and bottom key names, while the Agtd and Aag ones
	 * have prefixed keys.
	 */
	public boolean saveAgTopThreshold(float topThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_top_threshold), 
				topThreshHold).commit();
		return result;
	}
	
	/**
	 * -1 marks an unset threshold, as for every threshold getter here, so a saved threshold of
	 * exactly -1 reads the same as none.
	 */
	public float getAgTopThreshold() {
		float topThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_top_threshold), 
				-1);
		return topThreshold;
	}
	
	public boolean saveAgtdTopThreshold(float topThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_agtd_top_threshold), 
				topThreshHold).commit();
		return result;
	}
	
	/**
	 * Reads the key written by saveAgtdTopThreshold and returns -1 when it is unset.
	 */
	public float getAgtdTopThreshold() {
		float topThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_agtd_top_threshold), 
				-1);
		return topThreshold;
	}
	
	public boolean saveAagTopThreshold(float topThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_aag_top_threshold), 
				topThreshHold).commit();
		return result;
	}
	
	public float getAagTopThreshold() {
		float topThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_aag_top_threshold), 
				-1);
		return topThreshold;
	}
	
	public boolean saveAgBottomThreshold(float bottomThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_bottom_threshold), 
				bottomThreshHold).commit();
		return result;
	}
	
	public float getAgBottomThreshold() {
		float bottomThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_bottom_threshold), 
				-1);
		return bottomThreshold;
	}
	
	public boolean saveAgtdBottomThreshold(float bottomThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_agtd_bottom_threshold), 
				bottomThreshHold).commit();
		return result;
	}
	
	/**
	 * Reads the key written by saveAgtdBottomThreshold, with the same -1 default.
	 */
	public float getAgtdBottomThreshold() {
		float bottomThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_agtd_bottom_threshold), 
				-1);
		return bottomThreshold;
	}
	
	public boolean saveAagBottomThreshold(float bottomThreshHold) {
		boolean result = sharedPref.edit().putFloat(
				mContext.getString(R.string.var_name_aag_bottom_threshold), 
				bottomThreshHold).commit();
		return result;
	}
	
	public float getAagBottomThreshold() {
		float bottomThreshold = sharedPref.getFloat(
				mContext.getString(R.string.var_name_aag_bottom_threshold), 
				-1);
		return bottomThreshold;
	}
	
	public boolean saveUpdateFailureReminderSetting(boolean updateFailureReminder) {
		boolean result = sharedPref.edit().putBoolean(
				mContext.getString(R.string.var_name_update_failure_reminder), 
				updateFailureReminder).commit();
		return result;
	}
	
	/**
	 * Defaults to false, like the vibration, ring and LED switches below, so every notification
	 * option starts off.
	 */
	public boolean getUpdateFailureReminderSetting() {
		boolean updateFailureReminder = sharedPref.getBoolean(
				mContext.getString(R.string.var_name_update_failure_reminder), 
				false);
		return updateFailureReminder;
	}
	
	public boolean saveVibrationSetting(boolean vibrationSetting) {
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_vibration),
				vibrationSetting).commit();
		return result;
	}
	
	public boolean getVibrationSetting() {
		boolean vibrationSetting = sharedPref.getBoolean(mContext.getString(R.string.var_name_vibration),
				false);
		return vibrationSetting;
	}
	
	public boolean saveRingSetting(boolean ringSetting) {
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_ring),
				ringSetting).commit();
		return result;
	}
	
	public boolean getRingSetting() {
		boolean ringSetting = sharedPref.getBoolean(mContext.getString(R.string.var_name_ring),
				false);
		return ringSetting;
	}
	
	public boolean saveLedSetting(boolean ledSetting) {
		boolean result = sharedPref.edit().putBoolean(mContext.getString(R.string.var_name_led),
				ledSetting).commit();
		return result;
	}
	
	public boolean getLedSetting() {
		boolean ledSetting = sharedPref.getBoolean(mContext.getString(R.string.var_name_led),
				false);
		return ledSetting;
	}
	
	/**
	 * Any value other than 1 or 2 is logged and replaced with AG_UNIT_CH_USOZ before saving.
	 * saveAGUnit(3) stores 1 and still returns the commit result, so true does not mean the given
	 * unit was kept.
	 */
	public boolean saveAGUnit(int unit) {
		
		if (unit != AG_UNIT_CH_USOZ
				&& unit != AG_UNIT_CNY_GRAM){
			Log.w(TAG, "Invalid AG Unit value: " + unit) ;
			unit = AG_UNIT_CH_USOZ ;
		}
				
		boolean result = sharedPref.edit().putInt(mContext.getString(R.string.var_name_ag_unit),
				unit).commit();
		return result;
	}
	
	/**
	 * Returns the stored int without checking it; defaults to AG_UNIT_CH_USOZ.
	 */
	public int getAGUnit(){
		int unitType = sharedPref.getInt(mContext.getString(R.string.var_name_ag_unit),
				AG_UNIT_CH_USOZ);
		return unitType ;
	}
	
	/**
	 * Mirrors saveAGUnit for 3 and 4; passing AG_UNIT_CNY_GRAM (2) logs a warning and stores 3.
	 */
	public boolean saveAAGUnit(int unit) {
		
		if (unit != AAG_UNIT_CH_USOZ
				&& unit != AAG_UNIT_CNY_GRAM){
			Log.w(TAG, "Invalid AAG Unit value: " + unit) ;
			unit = AAG_UNIT_CH_USOZ ;
		}
				
		boolean result = sharedPref.edit().putInt(mContext.getString(R.string.var_name_aag_unit),
				unit).commit();
		return result;
	}
	
	/**
	 * Returns the stored int without checking it; defaults to AAG_UNIT_CH_USOZ.
	 */
	public int getAAGUnit(){
		int unit = sharedPref.getInt(mContext.getString(R.string.var_name_aag_unit),
				AAG_UNIT_CH_USOZ);
		return unit ;
	}
	
	/**
	 * The URI is stored in its string form. toString is called directly, so ringTone must be
	 * non-null. It pairs with getAgTopRingUri through the unprefixed top key.
	 */
	public boolean saveTopRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(mContext.getString(R.string.var_name_top_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	/**
	 * Writes the unprefixed bottom key that getAgBottomRingUri reads.
	 */
	public boolean saveBottomRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(mContext.getString(R.string.var_name_bottom_ring_uri),
				ringTonePath).commit();
		return result;
	}

	/**
	 * Writes the key read by getAagTopRingUri, separate from the Ag and Agtd keys.
	 */
	public boolean saveAagTopRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(
				mContext.getString(R.string.var_name_aag_top_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	public boolean saveAagBottomRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(
				mContext.getString(R.string.var_name_aag_bottom_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	public boolean saveAgtdTopRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(
				mContext.getString(R.string.var_name_agtd_top_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	public boolean saveAgtdBottomRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(
				mContext.getString(R.string.var_name_agtd_bottom_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	/**
	 * Writes the key that getUpdateFailureRingUri reads; a null ringTone throws before anything is
	 * stored.
	 */
	public boolean saveUpdateFailureRingUri(Uri ringTone) {
		String ringTonePath = ringTone.toString();
		boolean result = sharedPref.edit().putString(
				mContext.getString(R.string.var_name_update_failure_ring_uri),
				ringTonePath).commit();
		return result;
	}
	
	/**
	 * getString returns null for a key never saved. If Uri.parse then throws NullPointerException,
	 * the trace is printed and null is returned, so callers must check for null.
	 */
	public Uri getAgTopRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_top_ring_uri), null);
		
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}

	/**
	 * Handles null the same way as getAgTopRingUri, reading the bottom key written by
	 * saveBottomRingUri.
	 */
	public Uri getAgBottomRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_bottom_ring_uri), null);
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
	
	/**
	 * Reads the key from saveAagTopRingUri and returns null under the same conditions.
	 */
	public Uri getAagTopRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_aag_top_ring_uri), null);
		
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
	
	public Uri getAagBottomRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_aag_bottom_ring_uri), null);
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
	
	public Uri getAgtdTopRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_agtd_top_ring_uri), null);
		
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
	
	/**
	 * Reads the key from saveAgtdBottomRingUri with the same null handling.
	 */
	public Uri getAgtdBottomRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_agtd_bottom_ring_uri), null);
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
	
	/**
	 * Reads the key from saveUpdateFailureRingUri and returns null under the same conditions as
	 * the other ring getters.
	 */
	public Uri getUpdateFailureRingUri() {
		Uri retU = null;
		
		String retS = sharedPref.getString(mContext.getString(R.string.var_name_update_failure_ring_uri), null);
		try {
			retU = Uri.parse(retS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return retU;
	}
}
