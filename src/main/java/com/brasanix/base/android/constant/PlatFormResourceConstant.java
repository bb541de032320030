/*
 * Lazily created singleton holding the fixed set of four login platforms, each with a Long id, an
 * icon resource name and a label string-resource name, plus a map from id to label name in the
 * same order. Both collections are static and are filled by the constructor. getMCResourceConstant
 * runs that constructor only while the instance field is null. The getters return those live
 * collections, not copies.
 */
package com.brasanix.base.android.constant;

import com.brasanix.forum.android.model.LoginModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PlatFormResourceConstant {
	
	private static PlatFormResourceConstant platformResourceConstant;
	
	/**
	 * Boxed Long values, used both as LoginModel ids and as platformInfos keys.
	 */
	public static final Long PLATFORM_SINA = 1l;
	public static final Long PLATFORM_QQ_WEIBO = 2l;
	public static final Long PLATFORM_RENREN = 4l;
	public static final Long PLATFORM_QZONE = 20l;

	/**
	 * The login grid's platforms, id to name (a string resource's name), in the list's order.
	 */
	private static HashMap<Long, String> platformInfos =  new LinkedHashMap<Long, String>();
	private static List<LoginModel> loginModelList = new ArrayList<LoginModel>();
	
	private PlatFormResourceConstant(){
		// Insertion order sets the list order (QZone, Sina, QQ Weibo, Renren), and the
		// LinkedHashMap below keeps that order.
		LoginModel model = new LoginModel();
		model.setId(PLATFORM_QZONE);
		model.setIcon("mc_forum_shareto_icon6");
		model.setName("mc_forum_login_qq");
		loginModelList.add(model);
		
		model = new LoginModel();
		model.setId(PLATFORM_SINA);
		model.setIcon("mc_forum_shareto_icon2");
		model.setName("mc_forum_login_sina");
		loginModelList.add(model);
		
		model = new LoginModel();
		model.setId(PLATFORM_QQ_WEIBO);
		model.setIcon("mc_forum_shareto_icon1");
		model.setName("mc_forum_login_qq_weibo");
		loginModelList.add(model);
		
		model = new LoginModel();
		model.setId(PLATFORM_RENREN);
		model.setIcon("mc_forum_shareto_icon4");
		model.setName("mc_forum_login_renren");
		loginModelList.add(model);

		// The map is built from the list so its keys follow the same order; a repeated id would
		// keep its first position but take the later name.
		for (LoginModel login : loginModelList) {
			platformInfos.put(login.getId(), login.getName());
		}
	}
	
	public static PlatFormResourceConstant getMCResourceConstant(){
		// The instance is created only on the first call; building it again would append the four
		// platforms to the static list a second time.
		if(platformResourceConstant == null){
			platformResourceConstant = new PlatFormResourceConstant();
		}
		return platformResourceConstant;
	}
	
	
	public List<LoginModel> getLoginModelList() {
		return loginModelList;
	}

	public HashMap<Long, String> getPlatformInfos() {
		return platformInfos;
	}

}
