/*
 * Turns ad-server responses into model objects. parseAd flattens a JSON reply grouped by position
 * into one AdModel list, and each ad carries its position and any tracking URLs. parseApkInfo
 * reads download parameters from an ampersand-separated query string into an AdDownloadInfoModel.
 * parseDlActiveAd reduces a reply to a success flag. The methods are static and share no state,
 * and each one turns a parse failure into null or false instead of throwing.
 */
package com.brasanix.ad.android.service.impl.helper;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.ResUrlModel;
import com.brasanix.ad.android.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:客户端广告服务助手类
 */
public class AdServiceImplHelper implements AdRestfulApiConstant,
        BaseRestfulApiConstant, AdConstant {

    /**
     * Ads are read only when rs is non-zero. When needRsCode is set, the returned list holds at
     * least one element carrying rs, so callers can read the code even from an empty reply. Any
     * exception returns null rather than a partial list, including a missing polist or list array
     * while rs is non-zero.
     */
    public static List<AdModel> parseAd(String jsonStr, boolean needRsCode) {
        try {
            List<AdModel> ads = new ArrayList<AdModel>();
            JSONObject object = new JSONObject(jsonStr);
            // optInt yields 0 when rs is absent, so a missing rs skips parsing just as an explicit
            // 0 does.
            int rs = object.optInt("rs");
            if (rs != 0) {
                JSONArray arrays = object.optJSONArray("polist");
                int length = arrays.length();
                for (int i = 0; i < length; i++) {
                    JSONObject poJson = arrays.optJSONObject(i);
                    // Every ad in this group's list is stamped with the group's po value further
                    // down.
                    int po = poJson.optInt("po");
                    JSONArray adJsons = poJson.optJSONArray("list"); 
                    int adLength = adJsons.length();
                    for (int j = 0; j < adLength; j++) {
                        JSONObject adJson = adJsons.optJSONObject(j);
                        AdModel adModel = new AdModel();
                        adModel.setId(adJson.optInt("aid"));
                        adModel.setDt(adJson.optInt("dt"));
                        adModel.setAt(adJson.optInt("at"));
                        adModel.setGt(adJson.optInt("gt"));
                        adModel.setPu(adJson.optString("pu"));
                        adModel.setTx(adJson.optString("tx"));
                        adModel.setUrl(adJson.optString("url"));
                        adModel.setTel(adJson.optString("tel"));
                        adModel.setDu(adJson.optString("du"));
                        adModel.setPo(po);
                        
                        // tracks is optional, and without it setResUrlList is never called. Inside
                        // each entry, a missing key falls back to type 0, an empty url and delay
                        // 0.
                        JSONArray resUrlList = adJson.optJSONArray("tracks");
                        if (resUrlList != null) {
							List<ResUrlModel> urls = new ArrayList<ResUrlModel>();
							int urlLength = resUrlList.length();
                            for (int k = 0; k < urlLength; k++) {
                                JSONObject urlJson = resUrlList.optJSONObject(k);
                                ResUrlModel resUrlModel = new ResUrlModel();
                                resUrlModel.setType(urlJson.optInt("type", 0));
                                resUrlModel.setUrl(urlJson.optString("url", ""));
                                resUrlModel.setDelay(urlJson.optLong("delay", 0));
                                urls.add(resUrlModel);
                            }
                            adModel.setResUrlList(urls);
						}
                        ads.add(adModel);
                    }
                }
            }

            // Example: {"rs":0} with needRsCode gives a single empty AdModel whose rs is 0. When
            // ads are present, only the first one receives rs.
            if (needRsCode) {
                if (ads.size() > 0) {
                    ads.get(0).setRs(rs);
                } else {
                    if (ads.size() == 0) {
                        AdModel adModel = new AdModel();
                        adModel.setRs(rs);
                        ads.add(adModel);
                    }
                }
            }

            return ads;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Each &-separated token is matched by substring, tested in the order appName, packageName,
     * appSize, unclose. Its value is everything after the first '='. Tokens matching none of these
     * are ignored, and empty values are skipped. Only appName is URL-decoded as UTF-8. Example:
     * appName=My%20Game&packageName=a.b&appSize=1024&unclose=1 yields appName "My Game",
     * packageName a.b, appSize 1024 and isClosed 1.
     */
    public static AdDownloadInfoModel parseApkInfo(String url) {
        AdDownloadInfoModel model = new AdDownloadInfoModel();
        try {
            StringTokenizer token = new StringTokenizer(url, "&");
            while (token.hasMoreTokens()) {
                String tmp = token.nextToken();
                if(tmp.contains("appName")) {
                    if(tmp.contains("=")) {
                        String value = tmp.substring(tmp.indexOf("=")+1);
                        value = URLDecoder.decode(value, "UTF-8");
                        if(!StringUtil.isEmpty(value)) {
                            model.setAppName(value);
                        }
                    }
                }else if(tmp.contains("packageName")) {
                    if(tmp.contains("=")) {
                        String value = tmp.substring(tmp.indexOf("=")+1);
                        if(!StringUtil.isEmpty(value)) {
                            model.setPackageName(value);
                        }
                    }
                }else if(tmp.contains("appSize")) {
                    if(tmp.contains("=")) {
                        String value = tmp.substring(tmp.indexOf("=")+1);
                        if(!StringUtil.isEmpty(value)) {
                            // A non-numeric size or unclose value throws NumberFormatException.
                            // The catch turns that into a null result, discarding fields already
                            // set.
                            model.setAppSize(Integer.parseInt(value));
                        }
                    }
                }else if(tmp.contains("unclose")) {
                    if(tmp.contains("=")) {
                        String value = tmp.substring(tmp.indexOf("=")+1);
                        if(!StringUtil.isEmpty(value)) {
                            model.setIsClosed(Integer.parseInt(value));
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }
    
    /**
     * {"rs" : 1}
     */
    public static boolean parseDlActiveAd(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only an rs of exactly 1 counts as success. A missing rs reads as 0, and unparsable
            // text lands in the catch; both give false.
            return object.optInt("rs") == 1 ? true : false;
        } catch (Exception e) {
            return false;
        } 
    }
}
