package stubs.share;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StandInHttp;

/**
 * Stand-in for the share server (sharing to outside sites is a sign-in service that cannot be
 * had here), under /share/. Each app key gets a user whose bound sites start as the data file
 * stubs/data/share-sites.json says (icons in stubs/data/share-icons). It answers:
 * - POST getAllSites.do (ak, lan, cty): the user and the sites, as the share helpers parse them;
 * - POST uploadImage.do?uid=&ak= (multipart, one file): keeps the image, served under images/;
 * - POST shareInfo.do (uid, content, picUrl, siteIds ",1,3,", shareUrl, ak): keeps the share
 *   when the user is known and every site is bound to them;
 * - POST unbindSite.do (uid, siteId): unbinds the site;
 * - GET download: the app's download page, the link the shares carry by default;
 * - GET _shares: what was shared, oldest first, for a run to read.
 * Failures answer {"rs":0,"reason":...}.
 */
public class ShareStandIn {

	private static JSONArray sites;
	private static final Map<String, Long> users = new HashMap<String, Long>();
	private static final Map<Long, Set<Integer>> bound = new HashMap<Long, Set<Integer>>();
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static final List<JSONObject> shares = new ArrayList<JSONObject>();

	public static void register(HttpServer server) {
		try {
			sites = new JSONObject(StandInHttp.readData("share-sites.json")).getJSONArray("sites");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/share/", ShareStandIn::handle);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/share/".length());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/share/";
		try {
			if (path.equals("getAllSites.do")) {
				getAllSites(ex, base);
			} else if (path.equals("uploadImage.do")) {
				uploadImage(ex, base);
			} else if (path.equals("shareInfo.do")) {
				shareInfo(ex);
			} else if (path.equals("unbindSite.do")) {
				unbindSite(ex);
			} else if (path.startsWith("images/") && images.containsKey(path)) {
				StandInHttp.reply(ex, 200, "image/jpeg", images.get(path));
			} else if (path.startsWith("icons/")
					&& StandInHttp.dataFile("share-icons/" + path.substring(6)).isFile()) {
				StandInHttp.reply(ex, 200, "image/png", Files.readAllBytes(
						StandInHttp.dataFile("share-icons/" + path.substring(6)).toPath()));
			} else if (path.equals("download")) {
				StandInHttp.text(ex, 200, "text/html",
						"<html><body><p>Precious Metal Price: download page (stand-in)</p></body></html>");
			} else if (path.equals("_shares")) {
				StandInHttp.json(ex, new JSONArray(shares));
			} else {
				StandInHttp.text(ex, 404, "text/plain", "no such page");
			}
		} catch (JSONException e) {
			StandInHttp.text(ex, 500, "text/plain", e.toString());
		}
	}

	private static void getAllSites(HttpExchange ex, String base) throws IOException, JSONException {
		String appKey = StandInHttp.params(ex).get("ak");
		if (appKey == null || appKey.isEmpty()) {
			fail(ex, "The app key is missing.");
			return;
		}
		Long userId = users.get(appKey);
		if (userId == null) {
			userId = 1001L + users.size();
			users.put(appKey, userId);
			Set<Integer> userSites = new HashSet<Integer>();
			for (int i = 0; i < sites.length(); i++) {
				if (sites.getJSONObject(i).getBoolean("bound")) {
					userSites.add(sites.getJSONObject(i).getInt("id"));
				}
			}
			bound.put(userId, userSites);
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < sites.length(); i++) {
			JSONObject site = sites.getJSONObject(i);
			list.put(new JSONObject().put("id", site.getInt("id")).put("name", site.getString("name"))
					.put("picPath", "icons/" + site.getString("icon"))
					.put("bind", bound.get(userId).contains(site.getInt("id"))));
		}
		StandInHttp.json(ex, new JSONObject().put("rs", 1).put("baseUrl", base).put("domainUrl", base)
				.put("userId", userId).put("list", list));
	}

	private static void uploadImage(HttpExchange ex, String base) throws IOException, JSONException {
		Map<String, String> params = StandInHttp.params(ex);
		byte[] file = filePart(ex);
		if (!bound.containsKey(userId(params))) {
			fail(ex, "Unknown user.");
		} else if (file == null || file.length == 0) {
			fail(ex, "No image was sent.");
		} else {
			String photoPath = "images/" + (images.size() + 1) + ".jpg";
			images.put(photoPath, file);
			StandInHttp.json(ex, new JSONObject().put("rs", 1).put("image_baseUrl", base)
					.put("photoPath", photoPath));
		}
	}

	private static void shareInfo(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> params = StandInHttp.params(ex);
		Set<Integer> userSites = bound.get(userId(params));
		if (userSites == null) {
			fail(ex, "Unknown user.");
			return;
		}
		JSONArray siteIds = new JSONArray();
		for (String id : params.getOrDefault("siteIds", "").split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			if (!userSites.contains(Integer.valueOf(id))) {
				fail(ex, "Site " + id + " is not bound.");
				return;
			}
			siteIds.put(Integer.valueOf(id));
		}
		String content = params.getOrDefault("content", "");
		String picUrl = params.getOrDefault("picUrl", "");
		if (siteIds.length() == 0) {
			fail(ex, "No site was chosen.");
		} else if (content.isEmpty() && picUrl.isEmpty()) {
			fail(ex, "Nothing to share.");
		} else {
			shares.add(new JSONObject().put("ak", params.get("ak")).put("uid", userId(params))
					.put("content", content).put("picUrl", picUrl).put("siteIds", siteIds)
					.put("shareUrl", params.getOrDefault("shareUrl", "")));
			StandInHttp.json(ex, new JSONObject().put("rs", 1));
		}
	}

	private static void unbindSite(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> params = StandInHttp.params(ex);
		Set<Integer> userSites = bound.get(userId(params));
		if (userSites == null || !userSites.remove(Integer.valueOf(params.getOrDefault("siteId", "0")))) {
			fail(ex, "The site is not bound.");
		} else {
			StandInHttp.json(ex, new JSONObject().put("rs", 1));
		}
	}

	private static Long userId(Map<String, String> params) {
		try {
			return Long.valueOf(params.get("uid"));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The bytes of the first file part of a multipart body, or null. */
	private static byte[] filePart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).trim();
		byte[] body = StandInHttp.body(ex);
		// ISO-8859-1 maps each byte to one char, so indexes found in the text are byte offsets
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf(boundary);
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start);
		if (end < 0) {
			return null;
		}
		byte[] file = new byte[end - start - 4];
		System.arraycopy(body, start + 4, file, 0, file.length);
		return file;
	}

	private static void fail(HttpExchange ex, String reason) throws IOException, JSONException {
		StandInHttp.json(ex, new JSONObject().put("rs", 0).put("reason", reason));
	}
}
