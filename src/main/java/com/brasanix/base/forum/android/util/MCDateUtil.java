/*
 * Formats timestamps for display and parses date strings, caching one SimpleDateFormat per pattern
 * in formatMap, each set to English and GMT. convertTime and getFormatTimeByYear build fresh
 * formatters in the default time zone, while parseDate and initDateFormat go through the cache.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MCDateUtil {
	/**
	 * Filled lazily by getDateFormat and parseDate, with one formatter per pattern string.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	
	/**
	 * Shows the age as a relative count under a day, else as a date. Example: diff 5400000 ms
	 * gives days 0, hours 1, shown as "1" plus the hour text.
	 */
	public static String convertTime(Context context, long dateL, MCResource resource) {
		Date creatDate = new Date(dateL);
		long diff = ((new Date()).getTime()
				- creatDate.getTime());

		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff / (1000 * 60 * 60) - (days * 24));
		long minutes = ((diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60));
		long seconds = ((diff / (1000)) - (days * 24 * 60 * 60) - (hours
				* 60 * 60)  - minutes * 60);
		String forumTime = null;
		if (days > 0) {
			forumTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(creatDate);
		} else if (hours > 0) {
			forumTime = hours + resource.getString("mc_forum_hour_before");
		} else if (minutes > 0) {
			forumTime = minutes + resource.getString("mc_forum_minute_before");
		} else if (seconds < 0){
			forumTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(creatDate);
		}else {
			forumTime = seconds + resource.getString("mc_forum_mill_before");
		}
		return forumTime;
	}
	
	private static SimpleDateFormat getDateFormat(String format) {
		SimpleDateFormat df = formatMap.get(format);
		if (df == null) {
			df = new SimpleDateFormat(format, Locale.ENGLISH);
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, df);
		}
		return df;
	}
	
	public static String getFormatTimeByYear(long timeStamp) {
		//确定是否是今年
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
		// Takes the year of the timestamp in the default time zone and compares it with the
		// current year: the same year gives month, day and time, otherwise a full date without
		// time.
		int passingYear = new Integer(formatYear.format(timeStamp));
		if (currentYear == passingYear) {
			return new SimpleDateFormat("MM-dd HH:mm").format(timeStamp);
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(timeStamp);
		}
	}
	
	public static void initDateFormat(){
		 /**
	      * 重置时区为东0区
	      */
	     try {
	     SimpleDateFormat sfd;
	     sfd = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
	     sfd.setTimeZone(TimeZone.getTimeZone("GMT"));
	     // Creates and caches the GMT formatter for this pattern; the parsed result is discarded.
	     SimpleDateFormat format = getDateFormat("EEE MMM dd HH:mm:ss z yyyy");
	     format.parse(sfd.format(new Date()));
		     } catch (ParseException e) {
			     e.printStackTrace();
			    }
	   }
	
	
	
	private static Date parseDate(String dateString, final String dateFormat) throws ParseException {
		Date date = null;
		// Null or empty input returns null without touching the cache.
		if (dateString != null && !"".equals(dateString)) {
			SimpleDateFormat dateFrmt= formatMap.get(dateFormat);
			if (dateFrmt== null) {
				dateFrmt= new SimpleDateFormat(dateFormat, Locale.ENGLISH);
				dateFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				formatMap.put(dateFormat, dateFrmt);
			}
			try {
				// Parsing holds the formatter's monitor because the same instance is shared by
				// every caller using this pattern.
				synchronized (dateFrmt) {
					date = dateFrmt.parse(dateString);
				}
			} catch (ParseException e) {
				throw e;
			}
			
		}
		return date;
	}
	
	
}
