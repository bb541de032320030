/*
 * Holds permission names as string constants so code can refer to them without repeating the
 * literal text.
 */
package com.calvomex.metalPrice;

public final class Manifest {
	public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.calvomex.metalPrice.permission.JPUSH_MESSAGE";
    }
}
