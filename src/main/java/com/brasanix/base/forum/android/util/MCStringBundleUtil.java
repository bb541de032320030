/*
 * Static helpers for string handling. One takes the last path segment of a URL-like string, two
 * fill numbered {n} placeholders in string resources, and one renders a timestamp as either a
 * "just now" resource string or a formatted date.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;

import com.brasanix.forum.android.util.DateUtil;

import java.util.Calendar;

public class MCStringBundleUtil {

	/**
	 * Takes the text after the last "/" up to the first "?", so "a/b/c.png?x=1" gives "c.png".
	 * Input with no "/" gives "". A null or a "?" before the last "/" (such as "a?b/c") makes the
	 * code throw, and the catch then returns "".
	 */
	public static String getPathName(String fileName) {
		String pathName=null;
		try{
			pathName="";
			
			if(fileName.contains("?")&&fileName.contains("/")){
				pathName=fileName.substring(fileName.lastIndexOf("/")+1, fileName.indexOf("?"));
			}else if(fileName.contains("/")){
				pathName=fileName.substring(fileName.lastIndexOf("/")+1);
			}
			
		}catch(Exception e){
			
		}
		
		return pathName;
	}
	public static String resolveString(int resId, String replacement, Context context){
        String str = context.getResources().getString(resId);
        str = str.replace("{0}", replacement);
        return str;
    }
	
	/**
	 * Replaces {0}, {1} and so on in index order, so "{0} of {1}" with ["3","7"] gives "3 of 7".
	 */
	public static String resolveString(int resId, String[] replacements, Context context){
        String str = context.getResources().getString(resId);
        for(int i = 0; i < replacements.length; i++){
            str = str.replace("{" + i + "}", replacements[i]);
        }
        return str;
    }
	
	public static String timeToString(Context context,long time) {
		String lastVisitTime="";
		MCResource mcResource=MCResource.getInstance(context);
		
		long today=Calendar.getInstance().getTimeInMillis();
		// Any time no more than 60000 ms before now counts as just now, and so does any future
		// time. An older positive time is formatted instead, and an older non-positive time leaves
		// "".
		if(today-time<=60*1000){
			lastVisitTime=context.getResources().getString(mcResource.getStringId("mc_forum_just_now"));
		}else if(time>0){
			lastVisitTime=DateUtil.getFormatTime(time);
		}
		return lastVisitTime;
	}
}
