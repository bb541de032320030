/*
 * Hands out numeric notification ids keyed by package name from one shared counter and a static
 * map.
 */
package com.brasanix.ad.android.util;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.util.LinkedHashMap;

public class NotificationUtil implements MCAdConstant {
    private static LinkedHashMap<String, Integer> nfHashMap;
    private static NotificationUtil notificationUtil;
    private int notificationId = 1000;

    /**
     * The map is static, so constructing another instance empties the map used by
     * getNotification's instance.
     */
    public NotificationUtil(){
        nfHashMap = new LinkedHashMap<String, Integer>();
    }

    public static NotificationUtil getNotification(){
        if(notificationUtil == null){
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    /**
     * Ids start at 1000 and rise by one per call, going back to 1000 once past 1000000. Adding a
     * package again replaces its earlier id.
     */
    public int add(String packageName){
        if(notificationId > 1000000){
            notificationId = 1000;
        }
        nfHashMap.put(packageName,notificationId);
        int nfId = notificationId;
        notificationId++;
        return nfId;
    }

    public int get(String packagename){
        if(nfHashMap.containsKey(packagename)){
            return nfHashMap.get(packagename);
        }else{
            // -1 signals a package that has no id.
            return -1;
        }
    }

    public void remove(String packageName){
        nfHashMap.remove(packageName);
    }

}
