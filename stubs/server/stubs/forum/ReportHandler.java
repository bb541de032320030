package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's reports:
 * - report/report.do (type 1 topic, 2 reply, 3 user; oid, reason): a logged-in user's report;
 *   the same report twice gives 01140101;
 * - report/reportTopicList.do, report/reportUserList.do (page, pageSize): for whoever manages
 *   boards, the reported posts of their boards (an administrator's: all, and the reported
 *   users), one item a post or user, the latest reported first, with count and informants;
 *   report_id names the item;
 * - report/cancelReport.do (reportId): drops the item's reports.
 */
public class ReportHandler {

	static final String ALREADY_REPORTED = "01140101";

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("report/report.do", ReportHandler::report);
		requests.put("report/reportTopicList.do", call -> reportList(call, false));
		requests.put("report/reportUserList.do", call -> reportList(call, true));
		requests.put("report/cancelReport.do", ReportHandler::cancelReport);
	}

	private static JSONObject report(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		int type = call.intParam("type", 0);
		long oid = call.longParam("oid");
		if (type == 1 && PostsHandler.topic(call.state, oid) == null
				|| type == 2 && topicOfReply(call.state, oid) == null
				|| type == 3 && !call.state.users.containsKey(oid) || type < 1 || type > 3) {
			throw new ForumError(ForumError.PARAMETER);
		}
		for (ForumState.Report report : call.state.reports) {
			if (report.type == type && report.oid == oid && report.informantId == user.id) {
				throw new ForumError(ALREADY_REPORTED);
			}
		}
		ForumState.Report report = new ForumState.Report();
		report.id = ++call.state.lastId;
		report.type = type;
		report.oid = oid;
		report.informantId = user.id;
		report.reason = call.param("reason", "");
		report.time = System.currentTimeMillis();
		call.state.reports.add(report);
		return new JSONObject();
	}

	private static JSONObject reportList(ForumCall call, boolean users) throws JSONException {
		ForumState.User user = call.user();
		if (user.role < 4 || users && !user.isAdmin()) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		Map<String, List<ForumState.Report>> items = new LinkedHashMap<String, List<ForumState.Report>>();
		for (int i = call.state.reports.size() - 1; i >= 0; i--) {
			ForumState.Report report = call.state.reports.get(i);
			if ((report.type == 3) == users) {
				items.computeIfAbsent(report.type + ":" + report.oid, key -> new ArrayList<ForumState.Report>())
						.add(report);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (List<ForumState.Report> reports : items.values()) {
			JSONObject item = item(call, reports);
			if (item != null && (users || user.manages(item.getLong("board_id")))) {
				list.add(item);
			}
		}
		return call.page(list, "list");
	}

	/** One reported post or user with its reports, the latest first; null when the post is gone. */
	private static JSONObject item(ForumCall call, List<ForumState.Report> reports) throws JSONException {
		ForumState.Report latest = reports.get(0);
		JSONObject item = new JSONObject().put("report_id", latest.id).put("type", latest.type)
				.put("post_id", latest.oid).put("count", reports.size()).put("is_processed", 0)
				.put("report_time", latest.time).put("gender", 0);
		long authorId = latest.oid;
		if (latest.type == 3) {
			item.put("board_id", 0);
		} else {
			ForumState.Topic topic = latest.type == 1 ? PostsHandler.topic(call.state, latest.oid)
					: topicOfReply(call.state, latest.oid);
			if (topic == null) {
				return null;
			}
			JSONArray content = topic.content;
			authorId = topic.userId;
			for (ForumState.Reply reply : topic.replies) {
				if (latest.type == 2 && reply.id == latest.oid) {
					content = reply.content;
					authorId = reply.userId;
				}
			}
			item.put("topic_id", topic.id).put("title", topic.title).put("board_id", topic.boardId)
					.put("board_name", call.state.boardName(topic.boardId)).put("status", topic.status)
					.put("content_abbr", TopicHandler.text(content));
		}
		item.put("user_id", authorId).put("nickname", call.state.users.get(authorId).nickname);
		JSONArray informants = new JSONArray();
		for (ForumState.Report report : reports) {
			informants.put(new JSONObject().put("user_id", report.informantId)
					.put("nickname", call.state.users.get(report.informantId).nickname).put("reason", report.reason)
					.put("report_time", report.time));
		}
		return item.put("informants", informants);
	}

	private static JSONObject cancelReport(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		long reportId = call.longParam("reportId");
		for (ForumState.Report report : call.state.reports) {
			if (report.id == reportId) {
				JSONObject item = item(call, new ArrayList<ForumState.Report>(List.of(report)));
				if (item != null && !(report.type == 3 ? user.isAdmin() : user.manages(item.getLong("board_id")))) {
					throw new ForumError(ForumError.NO_PERMISSION);
				}
				call.state.reports.removeIf(other -> other.type == report.type && other.oid == report.oid);
				return new JSONObject();
			}
		}
		throw new ForumError(ForumError.OPERATION_FAILURE);
	}

	/** The shown topic holding the shown reply; null when there is none. */
	private static ForumState.Topic topicOfReply(ForumState state, long replyId) {
		for (ForumState.Topic topic : TopicHandler.shown(state)) {
			for (ForumState.Reply reply : TopicHandler.replies(topic)) {
				if (reply.id == replyId) {
					return topic;
				}
			}
		}
		return null;
	}
}
