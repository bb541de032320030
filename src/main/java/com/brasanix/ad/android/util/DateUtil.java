/*
 * Returns the current time using a 12-hour hour field with no AM/PM marker and milliseconds padded
 * to four digits.
 */
package com.brasanix.ad.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    public static String getGenericCurrentTime() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSSS");
    	return sdf.format(Calendar.getInstance().getTime());
    }
}
