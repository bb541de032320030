/*
 * Wraps android.util.Log behind a global on/off switch and a minimum level, printing a message
 * only when its level is at or above the threshold.
 */
package com.brasanix.ad.android.util;

import android.util.Log;

public class MCLogUtil {
    public static int VERBOSE = 1;
    public static int DEBUG = 2;
    public static int INFO = 3;
    public static int WARN = 4;
    public static int ERROR = 5;
    /**
     * With the threshold at DEBUG (2), v calls (level 1) are dropped and d, i, w and e calls
     * print.
     */
    private static int level = DEBUG;
    private static boolean isLog = true;

    public MCLogUtil() {

    }

    public static void d(String tag, String msg) {
        if (isPrintLog() && level <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isPrintLog() && level <= ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isPrintLog() && level <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static boolean isPrintLog() {
        return isLog;
    }

    public static void v(String tag, String msg) {
        if (isPrintLog() && level <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isPrintLog() && level <= WARN) {
            Log.w(tag, msg);
        }
    }
}
