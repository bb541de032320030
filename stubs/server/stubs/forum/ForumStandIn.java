package stubs.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.StandInHttp;

/**
 * Stand-in for the forum's server (it cannot be had), under /forum/. Its state is held in memory
 * (ForumState), seeded from stubs/data/forum-seed.json. The requests are the app's
 * "module/verbNoun.do" paths, each answered by the handler class of its module, which registers
 * it in register below. Every request carries the forum key (else error 01100000) and, for a
 * logged-in user, the access token (an unknown one gives 01010010). Success answers {"rs":1,...},
 * failure {"rs":0,"errcode":"<8 digits>"}.
 *
 * GET /forum/icons/NAME serves the icons users uploaded.
 * It also answers the plaza's search of the topics, under /ad/clientapi/search/ (PlazaSearchHandler).
 *
 * GET /forum/images/NAME serves the images and audio the posts uploaded.
 *
 * GET /forum/wb/login.do is the open-platform sign-in (OpenPlatformHandler).
 *
 * POST or GET /forum/_reset reloads the seed; the tests call it.
 */
public class ForumStandIn {

	/** A request of the forum server: its reply on success, or a ForumError. */
	public interface Request {
		JSONObject answer(ForumCall call) throws JSONException;
	}

	private static final Map<String, Request> requests = new HashMap<String, Request>();
	private static ForumState state;

	public static void register(HttpServer server) {
		AboutHandler.register(requests);
		AnnounceHandler.register(requests);
		ModeratorHandler.register(requests);
		UserManageHandler.register(requests);
		MessageHandler.register(requests);
		LocationHandler.register(requests);
		NoticeHandler.register(requests);
		UserHandler.register(requests);
		BoardHandler.register(requests);
		TopicHandler.register(requests);
		PostsHandler.register(requests);
		TopicManageHandler.register(requests);
		ReplyNoticeHandler.register(requests);
		AtNoticeHandler.register(requests);
		FavoriteHandler.register(requests);
		FeedsHandler.register(requests);
		ReportHandler.register(requests);
		reset();
		server.createContext("/forum/", ForumStandIn::handle);
		server.createContext("/ad/clientapi/search/", ForumStandIn::plazaSearch);
	}

	/** The plaza's search of the topics, sent to the ad server's path (PlazaSearchHandler). */
	private static synchronized void plazaSearch(HttpExchange ex) throws IOException {
		try {
			JSONObject reply;
			try {
				reply = PlazaSearchHandler.answer(state, StandInHttp.params(ex));
			} catch (ForumError e) {
				reply = new JSONObject().put("rs", 0).put("errcode", e.code);
			}
			StandInHttp.json(ex, reply);
		} catch (JSONException e) {
			StandInHttp.text(ex, 500, "text/plain", e.toString());
		}
	}

	private static synchronized void reset() {
		try {
			state = new ForumState(new JSONObject(StandInHttp.readData("forum-seed.json")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/forum/".length());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/forum/";
		try {
			if (path.equals("_reset")) {
				reset();
				StandInHttp.json(ex, new JSONObject().put("rs", 1));
				return;
			}
			if (path.startsWith("icons/")) {
				UserHandler.icon(ex, state, path.substring("icons/".length()));
				return;
			} else if (path.startsWith("images/")) {
				PostsHandler.file(ex, state, path.substring("images/".length()));
				return;
			} else if (path.startsWith("wb/")) {
				OpenPlatformHandler.handle(ex, state, path, base);
				return;
			}
			Request request = requests.get(path);
			if (request == null) {
				StandInHttp.text(ex, 404, "text/plain", "no such request");
				return;
			}
			JSONObject reply;
			try {
				reply = request.answer(new ForumCall(state, StandInHttp.params(ex), base,
						ex.getRequestHeaders().getFirst("Content-Type"), StandInHttp.body(ex))).put("rs", 1);
			} catch (ForumError e) {
				reply = new JSONObject().put("rs", 0).put("errcode", e.code);
			}
			StandInHttp.json(ex, reply);
		} catch (JSONException e) {
			StandInHttp.text(ex, 500, "text/plain", e.toString());
		}
	}
}
