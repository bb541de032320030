package com.brasanix.forum.android.util;

import java.util.regex.Pattern;

/**
 * The forum's checks of what users type. isEmpty comes from the ad package's StringUtil.
 */
public class StringUtil extends com.brasanix.ad.android.util.StringUtil {

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9_]+");
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * Passwords are letters, digits and underscores; their length is checked apart.
	 */
	public static boolean isPwdMatchRule(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	public static boolean isNumeric(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	public static boolean checkNickNameMinLen(String nickName, int minLen) {
		return nickName != null && nickName.trim().length() >= minLen;
	}

	public static boolean checkNickNameMaxLen(String nickName, int maxLen) {
		return nickName != null && nickName.trim().length() <= maxLen;
	}

	/**
	 * The text after the file name's last dot, e.g. "gif" for "a/b.gif"; "" when there is none.
	 */
	public static String getExtensionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		return dot > slash ? fileName.substring(dot + 1) : "";
	}
}
