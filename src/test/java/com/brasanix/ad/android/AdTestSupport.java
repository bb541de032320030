package com.brasanix.ad.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.ui.activity.helper.MCAdLaunchReceiverHelper;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.StringUtil;
import com.calvomex.metalPrice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the ad tests share: the ad stand-in's state through its own requests, waiting for the
 * SDK's threads, and a fresh process for each test.
 */
public class AdTestSupport {

	public static final String AD = StandInServer.BASE + "/ad/";

	/**
	 * Robolectric gives each test a new application but keeps static fields; a new process would
	 * start without the SDK's singletons, which hold the first test's context.
	 */
	public static void freshProcess() throws Exception {
		StandInServer.ensureStarted();
		clear(MCAdLaunchReceiverHelper.class, "adLaunchReceiverHelper");
		clear(MCAdExhibition.class, "adExhibition");
		clear(SharedPreferencesDB.class, "sharedPreferencesDB");
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The reports of that name (e.g. "downAd") whose parameters hold all the given pairs.
	 */
	public static int reports(String name, String... pairs) throws IOException, JSONException {
		JSONArray list = new JSONObject(get(AD + "_reports")).optJSONArray(name);
		int count = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject report = list.getJSONObject(i);
			boolean match = true;
			for (int p = 0; p < pairs.length; p += 2) {
				match &= pairs[p + 1].equals(report.optString(pairs[p], null));
			}
			count += match ? 1 : 0;
		}
		return count;
	}

	public static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void post(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(AD + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(new byte[0]);
		}
		if (conn.getResponseCode() != 200) {
			throw new IOException(path + ": " + conn.getResponseCode());
		}
	}

	/**
	 * Runs the main looper and waits, up to 20 s, until the condition holds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits for the AsyncTasks started so far (they run one after another) and delivers their
	 * results on the main looper.
	 */
	public static void finishAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the landing page and follows its APK link, as the WebView does with a download.
	 */
	public static String download(Intent landing) throws Exception {
		MCAdDownloadActivity activity = Robolectric.buildActivity(MCAdDownloadActivity.class, landing).setup().get();
		WebView webView = activity.findViewById(R.id.mc_ad_web_view);
		String page = get(shadowOf(webView).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		if (!link.find()) {
			throw new AssertionError("no APK link in " + page);
		}
		String apkUrl = link.group(1);
		shadowOf(webView).getDownloadListener().onDownloadStart(apkUrl, "", "",
				"application/vnd.android.package-archive", 96 * 1024);
		if (!activity.isFinishing()) {
			throw new AssertionError("the download screen stays open");
		}
		return apkUrl;
	}

	public static File apkFile(String apkUrl) {
		return new File(Environment.getExternalStorageDirectory(), "brasanix/ad/download/" + StringUtil.getMD5Str(apkUrl));
	}
}
