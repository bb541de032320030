/*
 * Builds requests to the ad server for fetching, checking, clicking, downloading and activating
 * ads. Each public method first reloads the shared static BASE_URL from the mc_ad_request_url
 * string resource. It then appends REQUEST_DOMAIN_URL and an endpoint path. createGotoUrl returns
 * a GET URL with the device data appended by hand. The other request methods put their own
 * parameters in a map and hand it to the inherited doPostRequest, which adds the device fields and
 * returns the reply string. Because BASE_URL is static, each call overwrites it for the whole
 * process.
 */
package com.brasanix.ad.android.api;

import android.app.Activity;
import android.content.Context;

import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCAppUtil;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.ad.android.util.PhoneUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class AdRestfulApiRequester extends BaseRestfulApiRequester implements BaseRestfulApiConstant,
		AdRestfulApiConstant {

	/**
	 * Builds a GET URL by concatenation; ak and du are not encoded, so they must already be URL-safe.
	 * context must be an Activity, or the casts throw ClassCastException.
	 */
	public static String createGotoUrl(Context context, String ak, int po,
			int aid, long uid, String du) {
		// The base URL is read from resources on every call, so each URL follows the current
		// resource value.
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		// The path ends in '?', so the first pair, im, is written without a leading '&'.
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/linkAd.do?";
		// Both identifiers are joined with '_' into one im value, the same form doPostRequest
		// sends.
		String im = "im=" + PhoneUtil.getIMEI(context) + "_"
				+ PhoneUtil.getIMSI(context);
		url += im;
		String pt = "&pt=ANDR_" + PhoneUtil.getSDKVersion();
		url += pt;
		String ss = "&ss=" + PhoneUtil.getResolution((Activity) context);
		url += ss;
		// Only ua and lo go through encodeParam; every other value is appended as raw text.
		String ua = "&ua=" + encodeParam(PhoneUtil.getPhoneType());
		url += ua;
		String zo = "&zo=" + PhoneUtil.getPhoneLanguage();
		url += zo;
		String pn = "&pn=" + MCAppUtil.getAppPackageName(context);
		url += pn;
		String akstr = "&ak=" + ak;
		url += akstr;
		String postr = "&po=" + po;
		url += postr;
		String uidstr = "&uid=" + uid;
		url += uidstr;
		String aidstr = "&aid=" + aid;
		url += aidstr;
		// The mc value carries a fixed '1_' prefix before the MAC address, matching the mc field
		// in doPostRequest.
		String mc = "&mc=" + 1 + "_"
				+ PhoneUtil.getLocalMacAddress((Activity) context);
		url += mc;
		String nw = "&nw=" + getNetworkType(context);
		url += nw;
		String jwd = "&jwd=" + getJWD(context);
		url += jwd;
		String lo = "&lo=" + encodeParam(getLocation(context));
		url += lo;
		// versn is a fixed literal, the same one doPostRequest sends.
		String versn = "&versn=" + "4";
		url += versn;
		String du2 = "&du=" + du;
		url += du2;
		String ch = "&ch="
				+ SharedPreferencesDB.getInstance(context).getChannelId();
		url += ch;
		// nw is the wifi or carrier code from getNetworkType, while net is the access-point code
		// from getNet.
		String net = "&net=" + getNet(context);
		url += net;
		String sd = "&sd=" + getSd();
		url += sd;
		return url;
	}

	/**
	 * The position list is flattened into one po string by MCPositionUtil.getString. wo is sent
	 * only when non-null, and uid is sent as its decimal text.
	 */
	public static String getAd(Context context, String ak,
			List<Integer> positionList, String wo, long uid) {
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/getAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", ak);
		params.put("po", "" + MCPositionUtil.getString(positionList));
		if (wo != null) {
			params.put("wo", wo);
		}
		params.put("uid", uid + "");
		return doPostRequest(url, params, context);
	}

	/**
	 * This is the POST form of the click report. It sends only ak, po and aid of its own, leaving
	 * uid and du out, and doPostRequest adds the rest.
	 */
	public static String linkAd(Context context, String ak, int po, int aid) {
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/linkAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", ak);
		params.put("po", po + "");
		params.put("aid", aid + "");
		return doPostRequest(url, params, context);
	}

	/**
	 * du is sent under the key date and ch under app. Because doPostRequest fills pn only when it
	 * is absent, a non-null pn here replaces the app package name, while a null pn falls back to
	 * it.
	 */
	public static String downloadAd(Context context, String ak, int po,
			int aid, long uid, String du, String ch, String pn) {
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/downAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", ak);
		params.put("po", po + "");
		params.put("aid", aid + "");
		params.put("uid", uid + "");
		// Concatenating with "" turns a null du into the text "null".
		params.put("date", du + "");
		params.put("app", ch);
		params.put("pn", pn);
		return doPostRequest(url, params, context);
	}

	/**
	 * Uses the same parameter set and key mapping as downloadAd, posted to activeAd.do instead.
	 */
	public static String activeAd(Context context, String ak, int po, int aid,
			long uid, String du, String ch, String pn) {
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/activeAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", ak);
		params.put("po", po + "");
		params.put("aid", aid + "");
		params.put("uid", uid + "");
		params.put("date", du + "");
		params.put("app", ch);
		params.put("pn", pn);
		return doPostRequest(url, params, context);
	}
	
	/**
	 * String.valueOf turns null into "null" before encoding, and a space becomes '+', so "a b"
	 * returns "a+b". UTF-8 support is required by Java, so the catch that returns the raw text is
	 * only a fallback.
	 */
	private static String encodeParam(Object value) {
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Unlike getAd, a null positions list is accepted by leaving po out, and there is no wo
	 * parameter.
	 */
	public static String haveAd(Context context, List<Integer> positions, String ak, long uid) {
		MCResource resource = MCResource.getInstance(context);
		BASE_URL = context.getResources().getString(
				resource.getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "m/haveAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", ak);
		if (positions != null) {
			params.put("po", "" + MCPositionUtil.getString(positions));
		}
		params.put("uid", uid + "");
		return doPostRequest(url, params, context);
	}

}
