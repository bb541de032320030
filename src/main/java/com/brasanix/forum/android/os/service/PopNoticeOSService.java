package com.brasanix.forum.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.api.NoticeRestfulApiRequester;
import com.brasanix.forum.android.model.PopNoticeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that asks the server for its pop notice and broadcasts it to the app, which
 * decides by the notice's version whether to show it; then it stops.
 */
public class PopNoticeOSService extends Service {

    public static final String POP_NOTICE_NOTIFY = ".forum.service.pop.notice.notify";

    public static final String RETURN_POP_NOTICE_MODEL = "returnPopNoticeModel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        super.onStart(intent, startId);
        new Thread() {
            public void run() {
                PopNoticeModel popNoticeModel = getPopNotice();
                if (popNoticeModel != null) {
                    Intent notice = new Intent(getPackageName() + POP_NOTICE_NOTIFY);
                    notice.putExtra(RETURN_POP_NOTICE_MODEL, popNoticeModel);
                    sendBroadcast(notice);
                }
                stopSelf(startId);
            }
        }.start();
    }

    /**
     * Null when the server has no notice or could not be asked.
     */
    private PopNoticeModel getPopNotice() {
        try {
            JSONObject json = new JSONObject(NoticeRestfulApiRequester.getPopNotice(this));
            JSONObject noticeJson = json.optJSONObject("pop_notice");
            if (json.optInt("rs") != 1 || noticeJson == null) {
                return null;
            }
            PopNoticeModel popNoticeModel = new PopNoticeModel();
            popNoticeModel.setContent(noticeJson.optString("content"));
            popNoticeModel.setUrl(noticeJson.optString("url"));
            popNoticeModel.setType(noticeJson.optInt("type"));
            popNoticeModel.setVersion(noticeJson.optInt("version"));
            return popNoticeModel;
        } catch (JSONException e) {
            return null;
        }
    }
}
