/*
 * Reports whether a package with the given name appears among the installed packages.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {
    public static boolean isInstallApk(String packageName,Context context){
        PackageManager packageManager = context.getPackageManager();
        // Scans the full installed list linearly; a null packageName throws NullPointerException
        // at the first comparison.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        int count = packageInfos.size();
        for(int i=0;i<count;i++){
            String installedPackageName = packageInfos.get(i).packageName;
            if(packageName.equals(installedPackageName)){
                return true;
            }
        }
        return false;
    }
}
