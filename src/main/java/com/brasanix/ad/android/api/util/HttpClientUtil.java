/*
 * Wraps HTTP access for the rest of the library. GET and form-encoded POST requests go through
 * Apache HttpClient, and file download, byte fetch and multipart upload go through
 * HttpURLConnection. Each request first gets its client or connection from getNewHttpClient or
 * getNewHttpURLConnection. Those route through the preferred APN's proxy on port 80 when Wi-Fi is
 * off and the APN row names a proxy. The string-returning methods report failure with the sentinel
 * "connection_fail" (or "upload_images_fail" from uploadFile) instead of throwing, while
 * getFileInByte returns null and downloadFile only logs.
 */
package com.brasanix.ad.android.api.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.PhoneConnectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 用于列表数据的请求。当前api使用的请求类型为http get 和http post 并采用UrlEncodedFormEntity格式传入参数。
 * 一个HTTP POST请求，其请求数据的内容类型为"application/x-www-form-urlencoded"。
 */
public class HttpClientUtil {

	private static final String TAG = "adLog";

	/**
	 * Connect timeout in milliseconds (50 s), applied to both the configured and the fallback
	 * HttpClient; the HttpURLConnection paths do not use it.
	 */
	private static final int SET_CONNECTION_TIMEOUT = 50000;

	/**
	 * Socket read timeout in milliseconds (200 s), used only by the HttpClient paths.
	 */
	private static final int SET_SOCKET_TIMEOUT = 200000;

	public static String doGetRequest(String url, Context context) {
		HttpResponse httpResponse = null;
		HttpClient httpClient = getNewHttpClient(context);
		// HttpGet parses the URL here, outside the try, so a syntactically invalid url throws
		// IllegalArgumentException to the caller instead of yielding "connection_fail".
		HttpGet httpRequest = new HttpGet(url);
		String strResult = null;
		try {
			httpResponse = httpClient.execute(httpRequest);
			// Only status 200 returns a body; any other status discards the response and returns
			// the sentinel, so a 404 error page never reaches the caller.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = read(httpResponse);
				MCLogUtil.i(TAG, "result = " + strResult);
				// read builds a new String and never returns null, so this branch maps a null
				// result to the empty JSON object text "{}".
				if (strResult == null) {
					strResult = "{}";
				}
			} else {
				// "网络错误，请返回"
				strResult = "connection_fail";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// "网络错误，请返回"
			strResult = "connection_fail";
		}

		return strResult;
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 * @param params
	 * 
	 * @return 请求结果，失败时为 connection_fail
	 */
	public static String doPostRequest(String url,
			HashMap<String, String> params, Context context) {
		HttpResponse httpResponse = null;
		HttpClient httpClient = getNewHttpClient(context);
		// As with HttpGet, an invalid url throws here before the try is entered.
		HttpPost httpRequest = new HttpPost(url);
		String strResult = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// A null or empty map still sends a POST, with an empty form body.
			if (params != null && !params.isEmpty()) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String name = iterator.next();
					list.add(new BasicNameValuePair(name, params.get(name)));
				}
			}
			MCLogUtil.i(TAG, "url = " + url);
			// Pairs are encoded in UTF-8 as application/x-www-form-urlencoded, e.g. {q: "a b"}
			// becomes q=a+b. Pair order follows HashMap iteration, not insertion order.
			httpRequest.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = read(httpResponse);
				MCLogUtil.i(TAG, "result = " + strResult);
				if (strResult == null) {
					strResult = "{}";
				}
			} else {
				// "网络错误，请返回"
				strResult = "connection_fail";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// "网络错误，请返回"
			strResult = "connection_fail";
		}

		return strResult;
	}

	public static void downloadFile(String fileURL, File storeFile,
			Context context) {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			MCLogUtil.i(TAG, "Image url is " + fileURL);
			// A URL that cannot be parsed ends the call silently; nothing is created on disk.
			url = new URL(fileURL);
		} catch (Exception e) {
			return;
		}
		try {
			conn = getNewHttpURLConnection(url, context);
			conn.setDoInput(true);
			// For HTTP error statuses the next getInputStream throws IOException before the file
			// is created, so nothing is left on disk.
			conn.connect();
			is = conn.getInputStream();
			// createNewFile returns false when the file already exists, so an existing file is
			// never overwritten. The connection has already been made by then, and the early
			// return still runs finally, which closes the stream and disconnects.
			if (storeFile.createNewFile() == false) {
				// 文件存在
				return;
			}
			fos = new FileOutputStream(storeFile);
			byte[] data = new byte[256];
			int len = 0;
			// Stops when read returns 0 or -1. If an IOException occurs, the file created above
			// is deleted so a later call can download it again.
			while ((len = is.read(data)) > 0)
				fos.write(data, 0, len);
		} catch (MalformedURLException e) {
			MCLogUtil.i(TAG, "URL is format error");
		} catch (IOException e) {
			// fos is only set after this call created the file, so a file that existed beforehand
			// is never deleted here.
			if (fos != null) {
				storeFile.delete();
			}
			MCLogUtil.i(TAG, "IO error when download file");
			MCLogUtil.i(TAG, "The URL is " + fileURL + ";" + "the file name "
					+ storeFile.getName());
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null)
					is.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The static synchronized method locks the class, so concurrent calls to this method run one
	 * at a time; the other methods take no lock.
	 */
	public synchronized static byte[] getFileInByte(String fileURL,
			Context context) {
		byte[] data = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			url = new URL(fileURL);
			conn = getNewHttpURLConnection(url, context);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			int offset = 0;
			int contentLength = conn.getContentLength();
			// Without a Content-Length (-1) nothing is read and null is returned.
			if (contentLength != -1) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] b = new byte[512];
				int len = 0;
				while (offset < contentLength
						&& (len = is.read(b, 0,
								Math.min(b.length, contentLength - offset))) > 0) {
					content.write(b, 0, len);
					offset += len;
				}
				data = content.toByteArray();
			}
		} catch (IOException e) {
			// 读取失败时返回 null
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * On any exception this returns a DefaultHttpClient with the timeouts but without the proxy
	 * set above. The cursor is still closed in finally.
	 */
	public static HttpClient getNewHttpClient(Context context) {
		Cursor curAPN = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			DefaultHttpClient httpclient = new DefaultHttpClient(params);
			WifiManager wifiManage = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// 仅在未开启wifi时使用APN代理
			if (!wifiManage.isWifiEnabled()) {
				// Queries the telephony provider's preferred APN row. Any exception from the query
				// or the column lookup falls to the catch branch.
				Uri curPrefferdApnUri = Uri
						.parse("content://telephony/carriers/preferapn");
				curAPN = context.getContentResolver().query(curPrefferdApnUri,
						null, null, null, null);
				if (curAPN != null && curAPN.moveToFirst()) {
					String proxyStr = curAPN.getString(curAPN
							.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						//设置代理
						HttpHost proxy = new HttpHost(proxyStr, 80);
						// The host comes from the APN's proxy column, but the port is fixed at 80;
						// the APN's own port column is not read.
						httpclient.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}
			}
			return httpclient;
		} catch (Exception e) {
			e.printStackTrace();
			// 设置代理无效，则正常请求
			DefaultHttpClient fallbackClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(fallbackClient.getParams(),
					SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(fallbackClient.getParams(),
					SET_SOCKET_TIMEOUT);
			return fallbackClient;
		} finally {
			// The cursor is closed after the return value has been chosen, on both the normal and
			// the fallback path.
			if (curAPN != null) {
				curAPN.close();
			}
		}

	}

	public static HttpURLConnection getNewHttpURLConnection(URL url,
			Context context) {
		HttpURLConnection conn = null;
		Cursor curAPN = null;
		try {
			// openConnection only creates the connection object without connecting, so replacing
			// it below with a proxied one costs no network traffic.
			conn = (HttpURLConnection) url.openConnection();
			WifiManager wifiManage = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// 仅在未开启wifi时使用APN代理
			if (!wifiManage.isWifiEnabled()) {
				Uri curPrefferdApnUri = Uri
						.parse("content://telephony/carriers/preferapn");
				curAPN = context.getContentResolver().query(curPrefferdApnUri,
						null, null, null, null);
				if (curAPN != null && curAPN.moveToFirst()) {
					String proxyStr = curAPN.getString(curAPN
							.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						// 设置代理
						InetSocketAddress proxyAddr = new InetSocketAddress(
								proxyStr, 80);
						Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
						conn = (HttpURLConnection) url.openConnection(proxy);
					}
				}
			}
			return conn;
		} catch (Exception e) {
			e.printStackTrace();
			// 设置代理无效，则正常请求
			try {
				// After any failure a plain direct connection is tried; null is returned only if
				// that also fails, so callers receive either a usable object or null.
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} finally {
			if (curAPN != null) {
				curAPN.close();
			}
		}
		return conn;

	}

	/**
	 * Buffers the whole entity into memory and decodes it with the platform default charset, not
	 * the charset the response declares. An empty body gives "".
	 */
	private static String read(HttpResponse httpResponse) throws Exception {
		InputStream inputStream = null;
		HttpEntity entity = httpResponse.getEntity();
		String s = null;
		ByteArrayOutputStream bos = null;
		try {
			inputStream = entity.getContent();
			bos = new ByteArrayOutputStream();
			Header contentEncoding = httpResponse
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& (contentEncoding.getValue().toLowerCase()).indexOf("gzip") > -1) {
				// Reassigning inputStream means finally closes the GZIP wrapper, which also closes
				// the entity stream beneath it. The header match ignores case and accepts any
				// value containing "gzip".
				inputStream = new GZIPInputStream(inputStream);
			}
			byte[] data = new byte[512];
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				bos.write(data, 0, len);
			}
			s = new String(bos.toByteArray());
			return s;
		} catch (IllegalStateException e) {
			// IllegalStateException and IOException are rewrapped as plain Exception; the public
			// callers catch Exception and turn it into "connection_fail".
			throw new Exception(e);
		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			if(bos != null){
				bos.flush();
				bos.close();
			}	
			if(inputStream != null){
			   inputStream.close();
			}	
		}
	}

	public static String uploadFile(String uploadUrl, String uploadFile,
			Context context) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileInputStream fis = null;
		DataOutputStream ds = null;
		MCLogUtil.i(TAG, "uploadFile=" + uploadFile);

		// With no network the method returns "connection_fail" without opening the file or a
		// connection.
		if (PhoneConnectionUtil.isNetworkAvailable(context)) {
			String BOUNDARY = "*****"; // 定义数据分隔线

			String resultStr = "";
			String uploadFileName = "";
			// The file name is the text after the last MCLibIOUtil.FS, e.g. "/sdcard/a.jpg" gives
			// "a.jpg"; a path without a separator leaves it empty. A null path makes
			// FileInputStream throw NullPointerException, which is reported as
			// "upload_images_fail".
			if (uploadFile != null
					&& uploadFile.lastIndexOf(MCLibIOUtil.FS) > -1) {
				uploadFileName = uploadFile.substring(uploadFile
						.lastIndexOf(MCLibIOUtil.FS) + 1);
			}
			try {
				URL url = new URL(uploadUrl);

				conn = getNewHttpURLConnection(url, context);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				// Connect and read timeouts of 180 s each, set directly on this connection.
				conn.setConnectTimeout(180000);
				conn.setReadTimeout(180000);

				// 设置请求头信息Content-Type
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				// The output stream is taken only after every request property is set, because
				// headers cannot be changed once the request body has started.
				ds = new DataOutputStream(conn.getOutputStream());
				// 写入开始分隔线
				StringBuilder sb = new StringBuilder();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				
				// writeBytes keeps only the low byte of each char, so non-ASCII file names are not
				// written as UTF-8.
				ds.writeBytes(sb.toString());
				
				ds.writeBytes("Content-Disposition: form-data; name=\"file1\";"
						+ "filename=\"" + uploadFileName + "\"" + "\r\n");
				// The blank line ends the part headers. The part carries no Content-Type, and the
				// file bytes follow as they are.
				ds.writeBytes("\r\n");
				// 取得文件数据
				fis = new FileInputStream(uploadFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
				// 文件数据结束换行
				ds.writeBytes("\r\n");
				// 写上结尾标识
				ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
				is = conn.getInputStream();
				// Reading the response is what completes the exchange; a 4xx or 5xx status throws
				// IOException here, which becomes "connection_fail".
				resultStr = MCLibIOUtil.convertStreamToString(is);

			} catch (SocketTimeoutException e) {
				// This catch must stay above the IOException one because SocketTimeoutException is
				// a subclass of it; both map to "connection_fail".
				MCLogUtil.i(TAG, "SocketTimeoutException");
				// 请求超时，请稍后再试
				resultStr = "connection_fail";
			} catch (IOException e) {
				e.printStackTrace();
				// 网络错误，请返回
				resultStr = "connection_fail";
			} catch (Exception e) {
				// 上传图片失败
				resultStr = "upload_images_fail";
			} finally {
				try {
					if (is != null)
						is.close();
					if (fis != null)
						fis.close();
					if (ds != null) {
						ds.flush();
						ds.close();
					}
					if (conn != null)
						conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return resultStr;
		} else {
			MCLogUtil.i(TAG, "connnect fail");
			// 网络错误，请返回
			return "connection_fail";
		}
	}
}
