/*
 * Shows a pop-up notice dialog when a broadcast carries a serialized PopNoticeModel. The dialog
 * view is inflated once in the constructor and reused for every notice, with its texts overwritten
 * each time. Whether the dialog appears depends on the notice type and on comparing its version
 * with the installed versionCode. Type 2 shows when the notice version is higher. Type 1 shows
 * when the notice version is 0 or equal. Any other type shows nothing. Whether the notice has a
 * URL decides the dialog's buttons, and the confirm button may open that URL.
 */
package com.brasanix.base.android.ui.activity.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.PopNoticeModel;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

public class PopNoticeReceiver extends BroadcastReceiver implements MCConstant {

    private TextView popNoticeUrlText;
    private TextView popNoticeContentText;
    private TextView newVersionText;
    private LayoutInflater inflater;
    private MCResource resource;
    private View view;
    private int currentVersionCode;
    private PopNoticeModel popNoticeModel;
    private Intent intent;
    
    public PopNoticeReceiver(Context context){
        initView(context);
    }
    
    private void initView(Context context){
        // The view is inflated without a parent so it can be attached later to each new dialog.
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(MCResource.getInstance(context).getLayoutId("mc_forum_pop_notice_dialog"), null);
        resource = MCResource.getInstance(context);
        popNoticeContentText = (TextView)view.findViewById(resource.getViewId("mc_forum_pop_notice_content"));
        popNoticeUrlText = (TextView)view.findViewById(resource.getViewId("mc_forum_pop_notice_url"));
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        MCLogUtil.d("PopNoticeReceiver", intent.getAction()+"");
        // A broadcast without the model extra does nothing.
        popNoticeModel = (PopNoticeModel) intent.getSerializableExtra("returnPopNoticeModel");
        if(popNoticeModel!=null){
            if (StringUtil.isEmpty(popNoticeModel.getUrl())) {
                // An empty URL hides the URL line before the texts are set.
                popNoticeUrlText.setVisibility(View.GONE);
            }
            popNoticeContentText.setText(popNoticeModel.getContent());
            popNoticeUrlText.setText(popNoticeModel.getUrl());
            String action = intent.getAction();
            // Only the package-scoped pop-notice action triggers the version check; the texts
            // above are updated for any action.
            if ((context.getPackageName() + ".forum.service.pop.notice.notify").equals(action)) {
                PackageManager packageManager = context.getPackageManager();
                try {
                    // If the lookup fails, the stack trace is printed and currentVersionCode keeps
                    // its previous value, which is 0 before the first success.
                    currentVersionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
                    MCLogUtil.d("popNotice", "currentVersionCode-->" + currentVersionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // With versionCode 5 installed, a type 2 notice of version 6 shows and version 5
                // does not.
                if (popNoticeModel.getType() == 2) {
                    if (popNoticeModel.getVersion() > currentVersionCode) {
                        showDialog(context);
                    }
                } else if (popNoticeModel.getType() == 1) {
                    // A type 1 notice with version 0 shows for any installed version; with version
                    // 5 it shows only when versionCode is 5.
                    if (popNoticeModel.getVersion() == 0) {
                        showDialog(context);
                    }else if(popNoticeModel.getVersion()==currentVersionCode){
                        showDialog(context);
                    }
                }
            }
        }
      
    }

    public void showDialog(final Context context){
        // A view can have only one parent, so the reused view is detached from the previous dialog
        // before the new dialog takes it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Without a URL there is a single confirm button that only dismisses; otherwise confirm
        // opens the URL and cancel dismisses.
        if (StringUtil.isEmpty(popNoticeModel.getUrl())) {
            new AlertDialog.Builder(context).setTitle("Tips").setView(view).setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                    null).show();
        } else {
            new AlertDialog.Builder(context).setTitle("Tips").setView(view).setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW with the parsed URL leaves the choice of handling
                            // activity to the system.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popNoticeModel.getUrl()));
                            context.startActivity(intent);
                        }
                    }).setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), null).show();
        }
    }
    
}
