/*
 * Implements AdService by combining remote ad requests with three local stores: downloads in
 * progress, finished downloads awaiting a successful report, and installs awaiting activation.
 * downloadAd and activeAd send a report and then, depending on the result and on whether the call
 * is a retry, queue the model in the matching store or remove it. haveAd records in
 * SharedPreferences whether ads exist for an app key, and getAd consults that value before it
 * sends a request. The remaining methods pass straight through to a store, the requester, the
 * parsing helper, SharedPreferencesDB or HttpClientUtil.
 */
package com.brasanix.ad.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.api.AdRestfulApiRequester;
import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.db.AdDLDBUtil;
import com.brasanix.ad.android.db.AdDLFinishDBUtil;
import com.brasanix.ad.android.db.AdInstallDBUtil;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.helper.AdServiceImplHelper;
import com.brasanix.ad.android.util.DateUtil;

import java.util.List;

public class AdServiceImpl implements AdService, BaseRestfulApiConstant, AdConstant {

    private Context           context;

    private AdDLDBUtil        adDLDBUtil;

    private AdInstallDBUtil   adInstallDBUtil;

    private AdDLFinishDBUtil  adDLFinishDBUtil;

    /**
     * Each instance creates its own three database helpers; AdDownloadFileThread creates one
     * instance per download.
     */
    public AdServiceImpl(Context context) {
        this.context = context;
        adDLDBUtil = new AdDLDBUtil(context);
        adInstallDBUtil = new AdInstallDBUtil(context);
        adDLFinishDBUtil = new AdDLFinishDBUtil(context);
    }

    @Override
    public boolean activeAd(AdApkModel adApkModel, boolean isInstallApk) {
        boolean rs = false;

        String appKey = adApkModel.getAppKey();
        int adPosition = adApkModel.getAdPosition();
        int id = adApkModel.getAdId();
        String downloadTime = adApkModel.getDownloadTime();
        int apkId = adApkModel.getApkId();

        // The user id is read per app key from SharedPreferences and sent with the report.
        long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);

        String downloadAppPackName = adApkModel.getAppPackName();
        String localAppPN = adApkModel.getLocalAppPN();
        String jsonString = AdRestfulApiRequester.activeAd(context, appKey, adPosition, id, userId,
                downloadTime, downloadAppPackName, localAppPN);
        rs = AdServiceImplHelper.parseDlActiveAd(jsonString);

        // A successful retry drops the queued install record; a failed first attempt stamps the
        // current time and queues the model for a retry. A successful first attempt or a failed
        // retry leaves the store unchanged.
        if (rs && isInstallApk) {
            deleteInstallAdApkModel(apkId);
        } else if (!rs && !isInstallApk) {
            adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
            saveInstallAdApkModel(adApkModel);
        }

        return rs;
    }

    @Override
    public boolean checkAdDLLoading() {
        // Status 1 is the value AdDownloadFileThread stores when a download starts, so this tells
        // whether any download is recorded as in progress.
        return adDLDBUtil.checkAdApkLoading(1);
    }

    @Override
    public String createGotoUrl(String appKey, int positionId, int adId, long userId, String time) {
        return AdRestfulApiRequester.createGotoUrl(context, appKey, positionId, adId,
                userId, time);
    }

    @Override
    public boolean deleteDLAdApkModel(int apkId) {
        return adDLDBUtil.deleteAdApkModel(apkId);
    }

    @Override
    public boolean deleteFinishAdApkModel(int apkId) {
        return adDLFinishDBUtil.deleteAdApkModel(apkId);
    }

    @Override
    public boolean deleteInstallAdApkModel(int apkId) {
        return adInstallDBUtil.deleteAdApkModel(apkId);
    }

    @Override
    public boolean deteleDLAdApkList() {
        return adDLDBUtil.deleteAdApkList();
    }

    @Override
    public boolean downloadAd(AdApkModel adApkModel, boolean isDownloadFinish) {

        boolean rs = false;

        String appKey = adApkModel.getAppKey();
        int adPosition = adApkModel.getAdPosition();
        int id = adApkModel.getAdId();
        String downloadTime = adApkModel.getDownloadTime();
        int apkId = adApkModel.getApkId();

        long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);

        // The time read above is the previous one and is the one sent; the model now carries the
        // new time, which is what a failed first report saves.
        adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());

        String downloadAppPackName = adApkModel.getAppPackName();
        String localAppPN = adApkModel.getLocalAppPN();
        String jsonString = AdRestfulApiRequester.downloadAd(context, appKey, adPosition, id, userId, downloadTime, downloadAppPackName, localAppPN);
        rs = AdServiceImplHelper.parseDlActiveAd(jsonString);

        // Same rule as activeAd, applied to the finish store: a successful retry removes the
        // entry, and a failed first report queues it.
        if (rs && isDownloadFinish) {
            deleteFinishAdApkModel(apkId);
        } else if (!rs && !isDownloadFinish) {
            saveFinishAdApkModel(adApkModel);
        }

        return rs;
    }

    @Override
    public List<AdModel> getAd(String appKey, List<Integer> positionList, String pn, long userId) {
        List<AdModel> list = null;

        String jsonString = null;

        // Only 0 or 1 allow a request; once haveAd has stored -1 for a server answer of rs 0, this
        // returns null without contacting the server.
        int isHaveAd = SharedPreferencesDB.getInstance(context).getIsHaveAd(appKey);
        if (isHaveAd == 0 || isHaveAd == 1) {
            jsonString = AdRestfulApiRequester.getAd(context, appKey, positionList, pn, userId);

            list = AdServiceImplHelper.parseAd(jsonString, false);
        } 
        return list;
    }

    @Override
    public AdDownloadInfoModel getApkInfoModel(String apkPath) {
        return AdServiceImplHelper.parseApkInfo(apkPath);
    }

    @Override
    public List<AdApkModel> getDLAdApkList() {
        return adDLDBUtil.getApkList();
    }

    @Override
    public AdApkModel getDLAdApkModelByPN(String pn) {
        return adDLDBUtil.getApkModelByPN(pn);
    }

    @Override
    public AdApkModel getDLAdApkModelByUrl(String downloadUrl) {
        return adDLDBUtil.getApkModelByUrl(downloadUrl);
    }

    @Override
    public List<AdApkModel> getFinishAdApkList() {
        return adDLFinishDBUtil.getApkList();
    }

    @Override
    public List<AdApkModel> getInstallAdApkList() {
        return adInstallDBUtil.getApkList();
    }

    @Override
    public List<AdModel> haveAd(List<Integer> positionList, String appKey, long userId) {
        List<AdModel> list = null;

        String jsonString = AdRestfulApiRequester.haveAd(context, positionList, appKey, userId);

        list = AdServiceImplHelper.parseAd(jsonString, true);

        // Only the first model's rs sets the flag: 1 stores 1, 0 stores -1, and any other value or
        // an empty or null list leaves it unchanged.
        if (list != null && list.size() > 0) {
            AdModel adModel = list.get(0);
            int rs = adModel.getRs();
            if (rs == 1) {
                SharedPreferencesDB.getInstance(context).setIsHaveAd(appKey, 1);
            } else if (rs == 0) {
                SharedPreferencesDB.getInstance(context).setIsHaveAd(appKey, -1);
            }
        }

        return list;
    }

    @Override
    public void requestUrl(String url) {
        HttpClientUtil.doGetRequest(url, context);
    }

    @Override
    public void resetAd(String appKey) {
        SharedPreferencesDB.getInstance(context).removeInfo(appKey);
    }

    @Override
    public boolean saveDLAdApkModel(AdApkModel adApkModel) {
        return adDLDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public boolean saveFinishAdApkModel(AdApkModel adApkModel) {
        return adDLFinishDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public boolean saveInstallAdApkModel(AdApkModel adApkModel) {
        return adInstallDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public boolean udpateAdDLApkModel(AdApkModel adApkModel) {
        return adDLDBUtil.updateAdApkModel(adApkModel);
    }

}
