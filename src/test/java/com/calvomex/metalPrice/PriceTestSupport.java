package com.calvomex.metalPrice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * What the price tests share: the price stand-in (reached through the JVM's HTTP proxy, as the
 * surefire configuration sets it), and the polling service run as the Start button starts it.
 */
public class PriceTestSupport {

	public static void freshStart() throws IOException {
		StandInServer.ensureStarted();
		admin("GET", "/price/reset", null);
	}

	/** Changes the stand-in's quotes (a JSON object shaped like stubs/data/price-quotes.json). */
	public static void setQuotes(String json) throws IOException {
		admin("POST", "/price/quotes", json);
	}

	/** refuse, garbage or off */
	public static void failFeed(String mode) throws IOException {
		admin("GET", "/price/fail?mode=" + mode, null);
	}

	private static void admin(String method, String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		in.close();
	}

	/** Starts the service with the intent the Start button sent. */
	public static ServiceController<SilverPricePollingService> startService(Intent started) {
		return Robolectric.buildService(SilverPricePollingService.class, started).create().startCommand(0, 1);
	}

	/** Lets the main looper run until the condition holds (10 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
