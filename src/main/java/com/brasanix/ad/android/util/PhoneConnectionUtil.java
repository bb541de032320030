/*
 * Reads the active network and the SIM operator through the platform's connectivity and telephony
 * services. Each public check falls back to an empty string or false when a service, a network or
 * a SIM is absent.
 */
package com.brasanix.ad.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network the device is on: wifi or the mobile access point, and the carrier of the SIM.
 */
public class PhoneConnectionUtil {

	/**
	 * "wifi" on a wifi network, else the access point name (e.g. "cmwap"); "" when there is none.
	 */
	public static String getNetworkType(Activity activity) {
		NetworkInfo info = getActiveNetworkInfo(activity);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// For mobile networks the extra info carries the access point name; null becomes "", the
		// same as having no network.
		return info.getExtraInfo() == null ? "" : info.getExtraInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isConnectChinaMobile(Context context) {
		String operator = getSimOperator(context);
		// Compares the operator code against a fixed set; with no SIM the code is "", so all three
		// carrier checks return false.
		return operator.equals("46000") || operator.equals("46002") || operator.equals("46007");
	}

	public static boolean isConnectChinaUnicom(Context context) {
		String operator = getSimOperator(context);
		return operator.equals("46001") || operator.equals("46006");
	}

	public static boolean isConnectChinaTelecom(Context context) {
		String operator = getSimOperator(context);
		return operator.equals("46003") || operator.equals("46005") || operator.equals("46011");
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager yields null, which the callers above map to "" or false.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	private static String getSimOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager == null ? null : manager.getSimOperator();
		return operator == null ? "" : operator;
	}
}
