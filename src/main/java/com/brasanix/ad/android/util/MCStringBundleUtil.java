/*
 * Loads a string resource and substitutes placeholder tokens written as {0}, {1} and so on.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

public class MCStringBundleUtil {
    public static String resolveString(int id, String replace, Context context) {
        String res = context.getResources().getString(id);
        res = res.replace("{0}", replace);
        return res;
    }

    public static String resolveString(int id, String[] replace, Context context) {
        String res = context.getResources().getString(id);
        // Every occurrence of "{i}" is replaced by element i, so "{0} of {1}" with ["3", "7"]
        // becomes "3 of 7".
        for (int i = 0; i < replace.length; i++) {
            res = res.replace("{" + i  + "}" , replace[i]);
        }
        return res;
    }
}
