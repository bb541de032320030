package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One request to the forum stand-in: its parameters, the forum's state, and the user whose
 * access token it carries. Building it checks the forum key and the token.
 */
public class ForumCall {

	public final ForumState state;
	public final Map<String, String> params;
	/** http://host:port/forum/ as the request reached it */
	public final String base;
	/** the file a multipart request uploads, or null */
	public final byte[] file;
	private final ForumState.User user;

	ForumCall(ForumState state, Map<String, String> params, String base, String contentType, byte[] body) {
		this.state = state;
		this.params = params;
		this.base = base;
		this.file = filePart(contentType, body);
		if (!state.forumKey.equals(params.get("forumKey"))) {
			throw new ForumError(ForumError.KEY_INVALID);
		}
		String token = params.get("accessToken");
		user = token == null || token.isEmpty() ? null : state.userByToken(token);
		if (token != null && !token.isEmpty() && user == null) {
			throw new ForumError(ForumError.TOKEN_INVALID);
		}
	}

	/** The logged-in user. */
	public ForumState.User user() {
		if (user == null) {
			throw new ForumError(ForumError.NOT_LOGIN);
		}
		return user;
	}

	/** The logged-in user, who must be an administrator. */
	public ForumState.User admin() {
		if (!user().isAdmin()) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		return user;
	}

	/** The user whose id the parameter holds. */
	public ForumState.User knownUser(String name) {
		ForumState.User known = state.users.get(longParam(name));
		if (known == null) {
			throw new ForumError(ForumError.USER_NOT_EXIST);
		}
		return known;
	}

	public String param(String name, String otherwise) {
		String value = params.get(name);
		return value == null ? otherwise : value;
	}

	public long longParam(String name) {
		try {
			return Long.parseLong(params.get(name));
		} catch (NumberFormatException e) {
			throw new ForumError(ForumError.PARAMETER);
		}
	}

	public int intParam(String name, int otherwise) {
		return params.containsKey(name) ? (int) longParam(name) : otherwise;
	}

	/** The ids of a comma-separated parameter; each must name a board, or be 0 when allowed. */
	public List<Long> boardIds(String name, boolean allowAll) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : param(name, "").split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			long boardId;
			try {
				boardId = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				throw new ForumError(ForumError.PARAMETER);
			}
			if (!state.boards.containsKey(boardId) && !(allowAll && boardId == 0)) {
				throw new ForumError(ForumError.PARAMETER);
			}
			ids.add(boardId);
		}
		return ids;
	}

	/**
	 * The page the parameters page and pageSize ask for (from 1; 10 a page when not said) of the
	 * items, under listName, with has_next, total_num and page.
	 */
	public JSONObject page(List<JSONObject> items, String listName) throws JSONException {
		int page = intParam("page", 1);
		int pageSize = intParam("pageSize", 10);
		if (page < 1 || pageSize < 1) {
			throw new ForumError(ForumError.PARAMETER);
		}
		JSONArray list = new JSONArray();
		long from = (long) (page - 1) * pageSize;
		for (long i = from; i < items.size() && i < from + pageSize; i++) {
			list.put(items.get((int) i));
		}
		return new JSONObject().put(listName, list).put("page", page)
				.put("has_next", from + pageSize < items.size() ? 1 : 0).put("total_num", items.size());
	}

	/** The base URL of the users' icons. */
	public String iconUrl() {
		return base + "icons/";
	}

	/** The base URL of the posts' images. */
	public String imageUrl() {
		return base + "images/";
	}

	/** The content of the first part of a multipart/form-data body; null for other bodies. */
	private static byte[] filePart(String contentType, byte[] body) {
		int at = contentType == null || !contentType.startsWith("multipart/form-data") ? -1
				: contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int first = text.indexOf(boundary);
		int start = first < 0 ? -1 : text.indexOf("\r\n\r\n", first);
		int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start);
		if (end < 0) {
			throw new ForumError(ForumError.PARAMETER);
		}
		return Arrays.copyOfRange(body, start + 4, end);
	}
}
