package com.brasanix.update.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.brasanix.forum.android.api.NoticeRestfulApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that asks the forum server for the app's newest version. When it is newer
 * than this app's version code, it broadcasts its name and download page to the app; the
 * callback, if any, learns whether there was one. Then it stops.
 */
public class UpdateNoticeOSService extends Service {

    public interface UpdateCallBack {
        void updateResult(boolean isUpdate);
    }

    public static final String UPDATE_NOTIFY = ".forum.service.update.notify";

    public static final String VERSION_NAME = "versionName";

    public static final String UPDATE_URL = "updateUrl";

    /**
     * Set by UpdateOSServiceHelper for the next check; a callback cannot travel in the intent.
     */
    private static UpdateCallBack updateCallBack;

    public static void setUpdateCallBack(UpdateCallBack callBack) {
        updateCallBack = callBack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        super.onStart(intent, startId);
        final UpdateCallBack callBack = updateCallBack;
        updateCallBack = null;
        new Thread() {
            public void run() {
                boolean isUpdate = checkUpdate();
                if (callBack != null) {
                    callBack.updateResult(isUpdate);
                }
                stopSelf(startId);
            }
        }.start();
    }

    private boolean checkUpdate() {
        try {
            JSONObject json = new JSONObject(NoticeRestfulApiRequester.getAppVersion(this));
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (json.optInt("rs") != 1 || json.getInt("version_code") <= versionCode) {
                return false;
            }
            Intent intent = new Intent(getPackageName() + UPDATE_NOTIFY);
            intent.putExtra(VERSION_NAME, json.optString("version_name"));
            intent.putExtra(UPDATE_URL, json.optString("url"));
            sendBroadcast(intent);
            return true;
        } catch (JSONException e) {
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
