package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK, which cannot be had here: it logs the calls (when debug mode
 * is on) and pushes nothing.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void resumePush(Context context) {
		log("resumePush");
	}

	public static void stopPush(Context context) {
		log("stopPush");
	}

	private static void log(String call) {
		if (debugMode) {
			Log.d(TAG, call);
		}
	}
}
