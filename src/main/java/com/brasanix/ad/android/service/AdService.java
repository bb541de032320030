/*
 * Declares the ad operations behind the SDK's screens and its download tracking. They cover
 * fetching ads for a list of position ids, building and requesting click-through URLs, and keeping
 * the three local apk lists. The save, delete and update calls report their outcome as a boolean,
 * while lookups return models or lists of AdApkModel.
 */
package com.brasanix.ad.android.service;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * The ad services: the ad server's requests, and the local tables of downloads (t_dl), finished
 * downloads waiting for their report (t_dl_finish) and installs waiting for theirs (t_dl_ed).
 */
public interface AdService {

	boolean activeAd(AdApkModel adApkModel, boolean isInstallApk);

	boolean checkAdDLLoading();

	String createGotoUrl(String appKey, int positionId, int adId, long userId, String time);

	boolean deleteDLAdApkModel(int apkId);

	boolean deleteFinishAdApkModel(int apkId);

	boolean deleteInstallAdApkModel(int apkId);

	boolean deteleDLAdApkList();

	boolean downloadAd(AdApkModel adApkModel, boolean isDownloadFinish);

	/**
	 * Unlike haveAd, it takes the package name pn as well as the app key, positions and user.
	 */
	List<AdModel> getAd(String appKey, List<Integer> positionList, String pn, long userId);

	AdDownloadInfoModel getApkInfoModel(String apkPath);

	List<AdApkModel> getDLAdApkList();

	AdApkModel getDLAdApkModelByPN(String pn);

	AdApkModel getDLAdApkModelByUrl(String downloadUrl);

	List<AdApkModel> getFinishAdApkList();

	List<AdApkModel> getInstallAdApkList();

	List<AdModel> haveAd(List<Integer> positionList, String appKey, long userId);

	void requestUrl(String url);

	void resetAd(String appKey);

	boolean saveDLAdApkModel(AdApkModel adApkModel);

	boolean saveFinishAdApkModel(AdApkModel adApkModel);

	boolean saveInstallAdApkModel(AdApkModel adApkModel);

	boolean udpateAdDLApkModel(AdApkModel adApkModel);
}
