package com.brasanix.forum.android.util;

import com.brasanix.base.forum.android.util.MCDateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The forum's times, in milliseconds, shown in the device's time zone. getFormatTimeByYear comes
 * from MCDateUtil.
 */
public class DateUtil extends MCDateUtil {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * For example "2012-05-04 13:05".
	 */
	public static String getFormatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * For example "05-04 13:05".
	 */
	public static String getFormatShortTime(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
