/*
 * Wraps one private SharedPreferences file, "mc_ad.prefs", behind a lazily created single
 * instance, storing the app key, channel id, location strings and per-key ad flags and user ids.
 * Per-key values are stored under the caller's key plus a fixed suffix, so key "home" keeps its
 * flag under "homeisReqAd". Each setter uses commit, which writes synchronously before the call
 * returns.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.db.constant.SharedPreferencesDBConstant;

/**
 * 存放相关的SharedPreferences
 *
 */
public class SharedPreferencesDB implements SharedPreferencesDBConstant,AdConstant{

	
	/**
	 * Holds the first instance created; later getInstance calls reuse it and ignore the context
	 * they pass.
	 */
	private static SharedPreferencesDB sharedPreferencesDB = null;
	private SharedPreferences prefs = null;
	private Context context;
	
	
	/**
	 * 传入上下文
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	protected SharedPreferencesDB(Context context) {
		super();
		this.context = context;
		prefs = context.getSharedPreferences("mc_ad.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * 获取 SharedPreferencesDB实例
	 * @param context
	 * @return
	 */
	public static SharedPreferencesDB getInstance(Context context){
		if (sharedPreferencesDB == null){
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}
	
	public String getAppKey() {
		return prefs.getString("appKey", null);
	}
	
	/**
	 * 获取渠道号，未缓存时从应用的meta-data中读取并保存
	 * @return
	 */
	public long getChannelId() {
		// A stored 0 means not cached: the value is then read from the manifest meta-data
		// "mc_ad_channel" and saved. If the meta-data is absent or the lookup fails, 0 is returned
		// and the read is retried on the next call; a meta-data value of 0 is likewise read again
		// each time.
		long channelId = 0;
		channelId = prefs.getLong("mc_ad_channel", 0);
		if (channelId == 0) {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				int channelIdInt = info.metaData.getInt("mc_ad_channel");
				channelId = Long.valueOf(channelIdInt);
				prefs.edit().putLong("mc_ad_channel", channelId).commit();
			} catch (Exception e) {
				channelId = 0;
			}
		}
		return channelId;
	}
	
	/**
	 * 根据表名检测是否有广告
	 * @param key
	 * @return
	 */
	public int getIsHaveAd(String key) {
		String tabName = key+"isReqAd";
		// Returns 0 when nothing was stored for this key.
		return prefs.getInt(tabName, 0);
	}
	
	/**
	 * 获取是否显示广告
	 * @param key
	 * @return
	 */
	public boolean getIsShowAd(String key) {
		String tabName = key+"isShowAd";
		// Returns false when nothing was stored for this key.
		return prefs.getBoolean(tabName, false);
	}
	
	/**
	 * 获取经纬度
	 * @return
	 */
	public String getJWD() {
		return prefs.getString("jwd", null);
	}
	
	/**
	 * 获取地址信息
	 * @return
	 */
	public String getLocation() {
		return prefs.getString("lo", null);
	}
	
	/**
	 * 获取用户ID
	 * @param key
	 * @return
	 */
	public long getUserId(String key) {
		String tabName = key+"userId";
		// Returns 0 when no user id was stored for this key.
		return prefs.getLong(tabName, 0);
	}
	
	
	/**
	 * 删除信息
	 * @param key
	 */
	public void removeInfo(String key) {
		// Only the isReqAd entry for this key is removed; the isShowAd and userId entries remain.
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove(key+"isReqAd");
		editor.commit();
	}
	
	
	public void setAppKey(String appKey) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("appKey", appKey);
		editor.commit();
	}
	
	
	/**
	 * 设置是否有广告
	 * @param key
	 * @param isHaveAd
	 */
	public void setIsHaveAd(String key, int isHaveAd) {
		SharedPreferences.Editor editor = prefs.edit();
		String tab = key+"isReqAd";
		editor.putInt(tab, isHaveAd);
		editor.commit();
	}
	
	
	/**
	 * 设置是否显示广告；= true 显示广告
	 * @param key
	 * @param isShow
	 */
	public void setIsShowAd(String key,boolean isShow) {
		SharedPreferences.Editor editor = prefs.edit();
		String tab = key+"isShowAd";
		editor.putBoolean(tab, isShow);
		editor.commit();
	}
	
	
	/**
	 * 设置经纬度信息
	 * @param jwd
	 */
	public void setJWD(String jwd) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("jwd",jwd);
		editor.commit();
	}
	
	/**
	 * 设置地址信息
	 * @param location
	 */
	public void setLocation(String location) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lo",location);
		editor.commit();
	}
	
	/**
	 * 设置用户ID
	 * @param key
	 * @param userId
	 */
	public void setUserId(String key,long userId) {
		SharedPreferences.Editor editor = prefs.edit();
		String tab = key+"userId";
		editor.putLong(tab, userId);
		editor.commit();
	}
	
}
