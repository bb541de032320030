/*
 * Provides an MD5 hex digest helper and a blank-string check.
 */
package com.brasanix.ad.android.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil{

    public static String getMD5Str(String str){
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            // BigInteger reads the digest as signed, so the text can start with "-" and drops
            // leading zeros, giving fewer than 32 digits.
            return new BigInteger(messageDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
        }
        // When MD5 is unavailable the input comes back unchanged.
        return str;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    public static boolean isEmpty(String s) {
        if (s == null || s.trim().equals(""))
            return true;
        else
            return false;
    }
}
