package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK, which cannot be had here. It keeps whether push is set up
 * and running; no message is ever pushed.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static boolean debugMode;
	private static boolean initialized;
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
		if (debugMode) {
			Log.d(TAG, "init");
		}
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}
}
