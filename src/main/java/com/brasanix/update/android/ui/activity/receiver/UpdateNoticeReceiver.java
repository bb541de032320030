package com.brasanix.update.android.ui.activity.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.update.android.os.service.UpdateNoticeOSService;

/**
 * Tells the user that a newer version of the app exists; "update now" opens its download page.
 * It must be registered with an activity, which shows the dialog.
 */
public class UpdateNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        MCResource resource = MCResource.getInstance(context);
        final String url = intent.getStringExtra(UpdateNoticeOSService.UPDATE_URL);
        new AlertDialog.Builder(context)
                .setTitle(resource.getStringId("mc_update_notification_text"))
                .setMessage(MCStringBundleUtil.resolveString(resource.getStringId("mc_update_version_text"),
                        intent.getStringExtra(UpdateNoticeOSService.VERSION_NAME), context))
                .setPositiveButton(resource.getStringId("mc_update_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // the browser runs in its own task, whichever context registered this
                        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(download);
                    }
                })
                .setNegativeButton(resource.getStringId("mc_update_slip"), null).show();
    }
}
