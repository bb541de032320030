/*
 * Sends HTTP POST requests to the share server and returns the response body as text. The three
 * form calls gather named parameters into a map and go through doPostRequest, while the image
 * upload writes its own multipart body. Both paths share read, which rejects any status but 200,
 * and copy; each IOException is logged and turned into CONNECTION_FAIL.
 */
package com.brasanix.android.api;

import android.content.Context;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.utils.MCLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the share server. Each returns the server's JSON text, or "connection_fail" when
 * the server cannot be reached or answers with an HTTP error.
 */
public class MCShareSyncSiteRestfulApiRequester implements MCShareBrasaNixApiConstant {

	private static final String TAG = "MCShareSyncSiteRestfulApiRequester";

	public static String getAllSites(String appKey, String domainUrl, String lan, String cty,
			Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(APP_KEY, appKey);
		params.put(LAN, lan);
		params.put(CTY, cty);
		return doPostRequest(domainUrl + GET_ALL_SITES, params);
	}

	public static String shareInfo(long userId, String content, String picUrl, String siteIds,
			String shareUrl, String appKey, String domainUrl, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_ID, userId + "");
		params.put(CONTENT, content);
		params.put(PIC_URL, picUrl);
		params.put(SITE_IDS, siteIds);
		params.put(SHARE_URL, shareUrl);
		params.put(APP_KEY, appKey);
		return doPostRequest(domainUrl + SHARE_INFO, params);
	}

	public static String unbindSite(long userId, int siteId, String lan, String cty,
			Context context) {
		// Unlike the other calls, this one takes its server from the app's string resource
		// mc_share_domain_url, looked up by name at run time; if there is none, getIdentifier
		// gives 0 and getString throws Resources.NotFoundException.
		String domainUrl = context.getResources().getString(context.getResources()
				.getIdentifier("mc_share_domain_url", "string", context.getPackageName()));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_ID, userId + "");
		params.put(SITE_ID, siteId + "");
		params.put(LAN, lan);
		params.put(CTY, cty);
		return doPostRequest(domainUrl + UNBIND_SITE, params);
	}

	/**
	 * Sends the file as the one part of a multipart form; the user and app key go in the query.
	 */
	public static String uploadShareImage(long userId, String filePath, String appKey,
			String imageDomainUrl, Context context) {
		// The millisecond clock makes the boundary differ between uploads; it only has to stay out
		// of the file's bytes.
		String boundary = "----mcshare" + System.currentTimeMillis();
		// userId is numeric and needs no escaping; appKey is URL-encoded, so "a b" is sent as
		// "a+b".
		String url = imageDomainUrl + UPLOAD_IMAGE + "?" + USER_ID + "=" + userId + "&"
				+ APP_KEY + "=" + encode(appKey);
		HttpURLConnection conn = null;
		InputStream file = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// The part header holds the opening delimiter, form field file1 with the file's base
			// name, a generic binary type, and then the blank line that ends the headers.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file1\"; filename=\""
					+ new File(filePath).getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// A missing file throws FileNotFoundException, an IOException, so the call returns
			// CONNECTION_FAIL after the header has already been written.
			file = new FileInputStream(filePath);
			copy(file, out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// Closing the body finishes the request before read asks for the response code.
			out.close();
			return read(conn);
		} catch (IOException e) {
			MCLogUtil.e(TAG, "upload to " + url + " failed: " + e);
			return CONNECTION_FAIL;
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the parameters as a UTF-8 form; null values are sent empty.
	 */
	private static String doPostRequest(String url, Map<String, String> params) {
		// Keys go out as given and values are URL-encoded; HashMap decides the order, so {ak="k
		// 1", lan="zh"} may become "lan=zh&ak=k+1" or the reverse.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(param.getKey()).append('=').append(encode(param.getValue()));
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			MCLogUtil.e(TAG, "request to " + url + " failed: " + e);
			return CONNECTION_FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Any other status, 201 or 404 alike, yields CONNECTION_FAIL without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return CONNECTION_FAIL;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		in.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Stops at -1, the end of the stream; read returns 0 only for an empty buffer, and this
		// one is never empty.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	private static String encode(String value) {
		try {
			// Null values become "", so the pair is still sent as "key=".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
