/*
 * Keeps one process-wide pair of broadcast receivers registered on the application context. One
 * listens for package installs, removals and replacements, with media mounted in the same filter;
 * the other listens for an app-specific notification action. The singleton keeps the first context
 * passed to getInstance and ignores later ones. checkReceiver registers each receiver only while
 * its field is null, unRegisterReceiver unregisters and nulls the fields, and registerReceiver
 * registers without any check.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanix.ad.android.ui.activity.receiver.AdBootReceiver;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;

public class MCAdLaunchReceiverHelper {

    private Context context;

    public MCAdLaunchReceiverHelper(Context context) {
        this.context = context;
    }

    /**
     * Each field is non-null while this helper counts the receiver as registered; the check
     * methods rely on that.
     */
    private AdBootReceiver bootReceiver = null;
    private AdNotificationReceiver notificationReceiver = null;

    private static MCAdLaunchReceiverHelper adLaunchReceiverHelper = null;


    /**
     * Registers only when the field is null, so repeated checkReceiver calls do not register the
     * same receiver a second time.
     */
    private void checkBootReceiver() {
        if (bootReceiver == null) {
            if (bootReceiver == null) {
                bootReceiver = new AdBootReceiver();
            }
            IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // With the package scheme the filter matches the package broadcasts, whose data is a
            // package: URI naming the affected app.
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(bootReceiver, filter);
        }
    }

    private void checkNotificationReceiver() {
        if (notificationReceiver == null) {
            if (notificationReceiver == null) {
                notificationReceiver = new AdNotificationReceiver();
            }
            IntentFilter filter = new IntentFilter();
            // The action is the host package name followed by NOTIFICATION_RECEIVER, so each app
            // that uses this code listens for its own action.
            filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
            context.getApplicationContext().registerReceiver(notificationReceiver, filter);
        }
    }

    public static MCAdLaunchReceiverHelper getInstance(Context context) {
        if (adLaunchReceiverHelper == null) {
            adLaunchReceiverHelper = new MCAdLaunchReceiverHelper(context);
        }
        return adLaunchReceiverHelper;
    }

    /**
     * Unlike checkBootReceiver, this registers even when the receiver is already registered.
     */
    private void registerBootReceiver() {
        if (bootReceiver == null) {
            bootReceiver = new AdBootReceiver();
        }
        IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(bootReceiver, filter);

    }

    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new AdNotificationReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
        context.getApplicationContext().registerReceiver(notificationReceiver, filter);
    }

    private void unRegisterBootReceiver() {
        if (bootReceiver != null) {
            // A failed unregister is ignored and leaves the field set, so a later check does not
            // register the receiver again.
            try {
                context.getApplicationContext().unregisterReceiver(bootReceiver);
                bootReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void unReigsterNotificationReceiver() {
        if (notificationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    public void checkReceiver() {
        checkBootReceiver();
        checkNotificationReceiver();

    }

    public void registerReceiver() {
        registerBootReceiver();
        registerNotificationReceiver();
    }

    public void unRegisterReceiver() {
        unRegisterBootReceiver();
        unReigsterNotificationReceiver();
    }

}
