package stubs.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StandInHttp;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad server of the ad SDK (com.brasanix.ad), under /ad/. It is no ad server: it
 * serves the ads of stubs/data/ads.json (a "{base}" in them becomes its own address), their
 * images, landing pages and APKs, and keeps what the SDK reports. The plaza (com.brasanix.plaza)
 * asks the same server for its grid and module pages.
 *
 * <pre>
 * POST /ad/clientapi/m/haveAd.do, getAd.do  the ads of the positions in po ({"rs":0} for a key set to none)
 * POST /ad/clientapi/m/downAd.do, activeAd.do  {"rs":1}
 * GET  /ad/clientapi/m/linkAd.do?aid=..     the ad's landing page, linking its app's APK
 * GET  /ad/apk/NAME                         a placeholder APK (404 while a refusal is pending)
 * GET  /ad/img/ads/NAME[.WxH.ext]           an image of stubs/data/ad-img, at its own size
 * GET  /ad/track?aid=..                    an impression (type=1) or click (type=2) track
 * POST /ad/clientapi/m/getSquare.do         the plaza grid: the modules of stubs/data/plaza-square.json
 * GET  /ad/clientapi/m/linkModule.do?mid=.. the module's page, plain HTML
 * Its state, through requests of its own:
 * GET  /ad/_reports                         every request above but images and APKs, by name
 *                                           ("haveAd", "downAd", "track"...), as lists of their
 *                                           parameters
 * POST /ad/_noAds?ak=KEY                    answer rs=0 for KEY from now on
 * POST /ad/_ads?ak=KEY                      answer KEY's ads again
 * POST /ad/_refuseApk?name=NAME, times=N   refuse the next N fetches of that APK
 * </pre>
 */
public class AdStandIn {

	private static final int APK_SIZE = 96 * 1024;

	private static final Map<String, List<Map<String, String>>> reports = new HashMap<String, List<Map<String, String>>>();
	private static final Set<String> noAdKeys = new HashSet<String>();
	private static final Map<String, Integer> refusals = new HashMap<String, Integer>();

	public static void register(HttpServer server) {
		server.createContext("/ad/", AdStandIn::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/ad/".length());
			Map<String, String> params = StandInHttp.params(ex);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/ad/";
			if (path.startsWith("clientapi/m/") && path.endsWith(".do")) {
				String name = path.substring("clientapi/m/".length(), path.length() - 3);
				report(name, params);
				api(ex, name, params, base);
			} else if (path.equals("track")) {
				report("track", params);
				StandInHttp.text(ex, 200, "text/plain", "ok");
			} else if (path.startsWith("img/ads/")) {
				image(ex, path.substring("img/ads/".length()));
			} else if (path.startsWith("apk/")) {
				apk(ex, path.substring("apk/".length()));
			} else if (path.equals("_reports")) {
				StandInHttp.json(ex, reports());
			} else if (path.equals("_noAds")) {
				synchronized (noAdKeys) {
					noAdKeys.add(params.get("ak"));
				}
				StandInHttp.text(ex, 200, "text/plain", "ok");
			} else if (path.equals("_ads")) {
				synchronized (noAdKeys) {
					noAdKeys.remove(params.get("ak"));
				}
				StandInHttp.text(ex, 200, "text/plain", "ok");
			} else if (path.equals("_refuseApk")) {
				synchronized (refusals) {
					refusals.put(params.get("name"), Integer.parseInt(params.get("times")));
				}
				StandInHttp.text(ex, 200, "text/plain", "ok");
			} else {
				StandInHttp.text(ex, 404, "text/plain", "no such ad resource");
			}
		} catch (JSONException e) {
			StandInHttp.text(ex, 500, "text/plain", e.toString());
		}
	}

	private static void api(HttpExchange ex, String name, Map<String, String> params, String base)
			throws IOException, JSONException {
		if (name.equals("haveAd") || name.equals("getAd")) {
			boolean none;
			synchronized (noAdKeys) {
				none = noAdKeys.contains(params.get("ak"));
			}
			JSONObject answer = new JSONObject().put("rs", none ? 0 : 1);
			if (!none) {
				answer.put("polist", positions(params.get("po"), base));
			}
			StandInHttp.json(ex, answer);
		} else if (name.equals("downAd") || name.equals("activeAd")) {
			StandInHttp.json(ex, new JSONObject().put("rs", 1));
		} else if (name.equals("linkAd")) {
			landingPage(ex, params.get("aid"), base);
		} else if (name.equals("getSquare")) {
			JSONArray modules = new JSONObject(StandInHttp.readData("plaza-square.json")).getJSONArray("list");
			JSONArray list = new JSONArray();
			for (int i = 0; i < modules.length(); i++) {
				list.put(new JSONObject().put("mid", modules.getJSONObject(i).getLong("mid"))
						.put("name", modules.getJSONObject(i).getString("name")));
			}
			StandInHttp.json(ex, new JSONObject().put("rs", 1).put("list", list));
		} else if (name.equals("linkModule")) {
			modulePage(ex, params.get("mid"));
		} else {
			StandInHttp.text(ex, 404, "text/plain", "no such request");
		}
	}

	/**
	 * The data file's positions that po ("101,103") asks for; none when po is absent.
	 */
	private static JSONArray positions(String po, String base) throws JSONException {
		List<String> asked = po == null ? new ArrayList<String>() : Arrays.asList(po.split(","));
		JSONArray all = ads(base).getJSONArray("polist");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (asked.contains(String.valueOf(all.getJSONObject(i).getInt("po")))) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject ads(String base) throws JSONException {
		return new JSONObject(StandInHttp.readData("ads.json").replace("{base}", base));
	}

	private static void landingPage(HttpExchange ex, String aid, String base) throws IOException, JSONException {
		JSONObject ad = null;
		JSONArray all = ads(base).getJSONArray("polist");
		for (int i = 0; i < all.length() && ad == null; i++) {
			JSONArray list = all.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < list.length(); j++) {
				if (String.valueOf(list.getJSONObject(j).getInt("aid")).equals(aid)) {
					ad = list.getJSONObject(j);
				}
			}
		}
		if (ad == null || !ad.has("app")) {
			StandInHttp.text(ex, 404, "text/html", "<html><body>No such ad</body></html>");
			return;
		}
		JSONObject app = ad.getJSONObject("app");
		String apkUrl = base + "apk/" + app.getString("file")
				+ "?appName=" + URLEncoder.encode(app.getString("appName"), StandardCharsets.UTF_8)
				+ "&packageName=" + app.getString("packageName") + "&appSize=" + APK_SIZE;
		StandInHttp.text(ex, 200, "text/html", "<html><body><h1>" + app.getString("appName") + "</h1><p>"
				+ ad.getString("tx") + "</p><a id=\"download\" href=\"" + apkUrl + "\">Download</a></body></html>");
	}

	private static void modulePage(HttpExchange ex, String mid) throws IOException, JSONException {
		JSONArray modules = new JSONObject(StandInHttp.readData("plaza-square.json")).getJSONArray("list");
		for (int i = 0; i < modules.length(); i++) {
			JSONObject module = modules.getJSONObject(i);
			if (String.valueOf(module.getLong("mid")).equals(mid)) {
				StandInHttp.text(ex, 200, "text/html", "<html><body><h1>" + module.getString("name")
						+ "</h1><p>" + module.getString("page") + "</p></body></html>");
				return;
			}
		}
		StandInHttp.text(ex, 404, "text/html", "<html><body>No such module</body></html>");
	}

	/**
	 * A placeholder of APK_SIZE bytes, so a download takes several reads; no installable APK.
	 */
	private static void apk(HttpExchange ex, String name) throws IOException {
		synchronized (refusals) {
			Integer left = refusals.get(name);
			if (left != null && left > 0) {
				refusals.put(name, left - 1);
				StandInHttp.text(ex, 404, "text/plain", "refused");
				return;
			}
		}
		byte[] line = ("placeholder APK " + name + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[APK_SIZE];
		for (int i = 0; i < body.length; i++) {
			body[i] = line[i % line.length];
		}
		StandInHttp.reply(ex, 200, "application/vnd.android.package-archive", body);
	}

	/**
	 * The SDK asks for NAME.WxH.ext (e.g. silver-bar.png.320x50.png); the file is served as it is.
	 */
	private static void image(HttpExchange ex, String name) throws IOException {
		File file = StandInHttp.dataFile("ad-img/" + name.replaceAll("\\.\\d+x\\d+\\.\\w+$", ""));
		if (!file.isFile()) {
			StandInHttp.text(ex, 404, "text/plain", "no such image");
			return;
		}
		String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
		StandInHttp.reply(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void report(String name, Map<String, String> params) {
		synchronized (reports) {
			List<Map<String, String>> list = reports.get(name);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				reports.put(name, list);
			}
			list.add(params);
		}
	}

	private static JSONObject reports() throws JSONException {
		JSONObject json = new JSONObject();
		synchronized (reports) {
			for (Map.Entry<String, List<Map<String, String>>> e : reports.entrySet()) {
				JSONArray list = new JSONArray();
				for (Map<String, String> params : e.getValue()) {
					list.put(new JSONObject(params));
				}
				json.put(e.getKey(), list);
			}
		}
		return json;
	}
}
