package stubs.price;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import stubs.StandInHttp;

/**
 * Stand-in for the price feed and the chart hosts, which cannot be had here. The app keeps its
 * hard-coded http hosts; a run points the JVM's HTTP proxy (http.proxyHost / http.proxyPort) at
 * this server, which tells the hosts apart by the Host header.
 *
 * - http://price-feed.example/query_price.php?client_version=N answers the quotes it holds
 *   (seeded from stubs/data/price-quotes.json) with that client_version and the current price_id.
 * - Any chart host answers a plain image (stubs/data/chart.png).
 * - POST /price/quotes with a JSON body shaped like the seed file changes the quotes it names
 *   (a section's fields are merged) and raises price_id.
 * - GET /price/fail?mode=refuse|garbage|off makes the feed answer 503, answer text that is not
 *   JSON, or work again. GET /price/reset reloads the seed.
 */
public class PriceStandIn implements HttpHandler {

	private static final String FEED_HOST = "price-feed.example";

	private JSONObject quotes;
	private long priceId;
	private String failMode = "off";

	public static void register(HttpServer server) {
		PriceStandIn standIn = new PriceStandIn();
		standIn.reset();
		server.createContext("/", standIn);
		server.createContext("/price/", standIn.new Admin());
	}

	private synchronized void reset() {
		try {
			quotes = new JSONObject(StandInHttp.readData("price-quotes.json"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		priceId = 1;
		failMode = "off";
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && host.startsWith(FEED_HOST) && ex.getRequestURI().getPath().equals("/query_price.php")) {
			feed(ex);
		} else if (host != null && !host.startsWith("127.0.0.1") && !host.startsWith("localhost")) {
			StandInHttp.reply(ex, 200, "image/png", Files.readAllBytes(StandInHttp.dataFile("chart.png").toPath()));
		} else {
			StandInHttp.text(ex, 404, "text/plain", "not found");
		}
	}

	private synchronized void feed(HttpExchange ex) throws IOException {
		if (failMode.equals("refuse")) {
			StandInHttp.text(ex, 503, "text/plain", "price feed unavailable");
			return;
		}
		if (failMode.equals("garbage")) {
			StandInHttp.text(ex, 200, "text/html", "<html>maintenance</html>");
			return;
		}
		Map<String, String> params = StandInHttp.params(ex);
		try {
			JSONObject answer = new JSONObject(quotes.toString());
			answer.put("client_version", Integer.parseInt(params.get("client_version")));
			answer.put("price_id", priceId);
			StandInHttp.json(ex, answer);
		} catch (JSONException | NumberFormatException e) {
			StandInHttp.text(ex, 400, "text/plain", "bad request: " + e.getMessage());
		}
	}

	private class Admin implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			synchronized (PriceStandIn.this) {
				if (path.equals("/price/quotes")) {
					try {
						JSONObject change = new JSONObject(new String(StandInHttp.body(ex), "UTF-8"));
						Iterator<String> keys = change.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							Object value = change.get(key);
							if (value instanceof JSONObject && quotes.optJSONObject(key) != null) {
								JSONObject section = quotes.getJSONObject(key);
								Iterator<String> fields = ((JSONObject) value).keys();
								while (fields.hasNext()) {
									String field = fields.next();
									section.put(field, ((JSONObject) value).get(field));
								}
							} else {
								quotes.put(key, value);
							}
						}
						priceId++;
						StandInHttp.json(ex, new JSONObject().put("price_id", priceId));
					} catch (JSONException e) {
						StandInHttp.text(ex, 400, "text/plain", "bad quotes: " + e.getMessage());
					}
				} else if (path.equals("/price/fail")) {
					failMode = StandInHttp.params(ex).get("mode");
					StandInHttp.text(ex, 200, "text/plain", failMode);
				} else if (path.equals("/price/reset")) {
					reset();
					StandInHttp.text(ex, 200, "text/plain", "reset");
				} else {
					StandInHttp.text(ex, 404, "text/plain", "not found");
				}
			}
		}
	}
}
