/*
 * Shared HTTP helpers for the local servers: data files read from stubs/data or from the
 * standin.data folder, request parameters merged from the query and a form body, and text or byte
 * replies.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * What every stand-in needs of HTTP: the parameters of a request (query and UTF-8 form body),
 * and replies as text or bytes.
 */
public class StandInHttp {

	/** The folder of the stand-ins' data files (stubs/data, or the system property standin.data). */
	public static File dataFile(String name) {
		return new File(System.getProperty("standin.data", "stubs/data"), name);
	}

	public static String readData(String name) {
		try {
			return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Query parameters, then those of a form body (which win). */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body(ex), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	static void parse(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		// A length of -1 tells HttpServer that the reply has no body.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void text(HttpExchange ex, int status, String contentType, String body) throws IOException {
		reply(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static void json(HttpExchange ex, Object json) throws IOException {
		text(ex, 200, "application/json", json.toString());
	}
}
