/*
 * Builds the posts module's requests as form maps of decimal and text strings and sends each one
 * through doPostRequest. That call stamps the user-activity time, adds the forum key, access token
 * and device ids, and returns the reply body or "connection_fail". Three private helpers build the
 * repeated parts: pageParams the page fields, markParams the board, topic and status of the
 * moderation flags, and putLocation the four position fields of publishing and replying. Uploads
 * go through doUploadRequest instead, which carries the common fields in the query string. Each
 * call builds its own map, so no parameters are shared between requests.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.PostsApiConstant;

import java.util.HashMap;

/**
 * The posts module's requests: the topic lists, a topic's content and replies, publishing,
 * replying and voting, uploads, moderation, reply notices and announcements. A post's content
 * goes out as the JSON the service's create*Json methods build.
 */
public class PostsRestfulApiRequester extends BaseRestfulApiRequester implements PostsApiConstant {
	/**
	 * These paths are appended as-is to the base URL, which ends with "/", so a leading "/" here
	 * would double the slash.
	 */
	private static String POSTS_TOPIC_LIST_URL = "posts/topicList.do";
	private static String POSTS_PIC_TOPIC_LIST_URL = "posts/picTopicList.do";
	private static String POSTS_USER_TOPIC_LIST_URL = "posts/userTopicList.do";
	private static String POSTS_USER_REPLY_LIST_URL = "posts/userReplyList.do";
	private static String POSTS_SEARCH_TOPIC_LIST_URL = "posts/searchTopicList.do";
	private static String POSTS_SURROUND_TOPIC_LIST_URL = "posts/surroundTopicList.do";
	private static String POSTS_TOPIC_CONTENT_URL = "posts/topicContent.do";
	private static String POSTS_POSTS_LIST_URL = "posts/postsList.do";
	private static String POSTS_PUBLISH_TOPIC_URL = "posts/publishTopic.do";
	private static String POSTS_REPLY_TOPIC_URL = "posts/replyTopic.do";
	private static String POSTS_VOTE_URL = "posts/vote.do";
	private static String POSTS_UPLOAD_URL = "posts/upload.do";
	private static String POSTS_DEL_TOPIC_URL = "posts/delTopic.do";
	private static String POSTS_DEL_REPLY_URL = "posts/delReply.do";
	private static String POSTS_PHYSICAL_DEL_TOPIC_URL = "posts/physicalDelTopic.do";
	private static String POSTS_SET_ESSENCE_URL = "posts/setEssence.do";
	private static String POSTS_SET_TOP_URL = "posts/setTop.do";
	private static String POSTS_SET_CLOSE_URL = "posts/setClose.do";
	private static String POSTS_REPLY_NOTICE_LIST_URL = "posts/replyNoticeList.do";
	private static String POSTS_UPDATE_REPLY_REMIND_URL = "posts/updateReplyRemind.do";
	private static String POSTS_AT_NOTICE_LIST_URL = "posts/atNoticeList.do";
	/**
	 * Announcements use a different module prefix but the same base URL and common fields.
	 */
	private static String ANNOUNCE_PUBLISH_URL = "announce/publishAnnounce.do";
	private static String ANNOUNCE_DETAIL_URL = "announce/announceDetail.do";

	/** The order of a board's topic list. */
	public static final int SORT_ALL = 0;
	public static final int SORT_POST_TIME = 1;
	public static final int SORT_ESSENCE = 2;
	public static final int SORT_HOT = 3;

	/**
	 * A board's topics (boardId 0: all boards) in the order sortby names.
	 */
	public static String getTopicList(Context context, long boardId, int sortby, int page, int pageSize) {
		// Starts from the page fields and adds the board and the order, giving four fields of its
		// own before the common ones are added.
		HashMap<String, String> params = pageParams(page, pageSize);
		params.put("boardId", boardId + "");
		// sortby is sent as the number itself, e.g. SORT_HOT goes out as "sortby=3".
		params.put("sortby", sortby + "");
		return doPostRequest(POSTS_TOPIC_LIST_URL, params, context);
	}

	public static String getPicTopicList(Context context, int page, int pageSize) {
		return doPostRequest(POSTS_PIC_TOPIC_LIST_URL, pageParams(page, pageSize), context);
	}

	/**
	 * The topics the user posted, or (replied true) replied in.
	 */
	public static String getUserTopicList(Context context, long userId, boolean replied, int page, int pageSize) {
		HashMap<String, String> params = pageParams(page, pageSize);
		params.put("userId", userId + "");
		// Both lists send the same fields; replied only picks the path.
		return doPostRequest(replied ? POSTS_USER_REPLY_LIST_URL : POSTS_USER_TOPIC_LIST_URL, params, context);
	}

	public static String searchTopicList(Context context, long userId, long boardId, String keyword, int page,
			int pageSize) {
		HashMap<String, String> params = pageParams(page, pageSize);
		params.put("userId", userId + "");
		params.put("boardId", boardId + "");
		// A null keyword is sent as an empty value, because the form builder turns null into "".
		params.put("keyword", keyword);
		return doPostRequest(POSTS_SEARCH_TOPIC_LIST_URL, params, context);
	}

	/**
	 * The topics published within radius metres (0: the server's default) of the position.
	 */
	public static String getSurroundTopicList(Context context, double longitude, double latitude, int radius,
			int page, int pageSize) {
		HashMap<String, String> params = pageParams(page, pageSize);
		// Coordinates go out in Double.toString form, e.g. 116.397 becomes "116.397".
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		params.put("radius", radius + "");
		return doPostRequest(POSTS_SURROUND_TOPIC_LIST_URL, params, context);
	}

	public static String getTopicContent(Context context, long boardId, long topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		return doPostRequest(POSTS_TOPIC_CONTENT_URL, params, context);
	}

	public static String getPostsList(Context context, long boardId, long topicId, int page, int pageSize) {
		HashMap<String, String> params = pageParams(page, pageSize);
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		return doPostRequest(POSTS_POSTS_LIST_URL, params, context);
	}

	/**
	 * Publishes a topic; poll (a JSON array of the options) is null for an ordinary topic.
	 * deadline is the number of days the poll stays open, 0 for no end.
	 */
	public static String publishTopic(Context context, long boardId, String title, String content,
			double longitude, double latitude, String location, int requireLocation, String poll, int pollType,
			int pollVisible, long deadline) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("title", title);
		params.put("content", content);
		// putLocation adds longitude, latitude, location and requireLocation every time, so the
		// form carries all four whether or not a position was chosen.
		putLocation(params, longitude, latitude, location, requireLocation);
		// The poll fields are added only together. With poll null, pollType, pollVisible and
		// deadline are left out entirely rather than sent as 0.
		if (poll != null) {
			params.put("poll", poll);
			params.put("pollType", pollType + "");
			params.put("pollVisible", pollVisible + "");
			params.put("deadline", deadline + "");
		}
		return doPostRequest(POSTS_PUBLISH_TOPIC_URL, params, context);
	}

	public static String replyTopic(Context context, long boardId, long topicId, String content, String title,
			long toReplyId, boolean isQuote, double longitude, double latitude, String location, int requireLocation) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		params.put("content", content);
		params.put("title", title);
		// toReplyId and isQuote are sent on every reply; the boolean becomes the text "true" or
		// "false".
		params.put("toReplyId", toReplyId + "");
		params.put("isQuote", isQuote + "");
		putLocation(params, longitude, latitude, location, requireLocation);
		return doPostRequest(POSTS_REPLY_TOPIC_URL, params, context);
	}

	public static String vote(Context context, long boardId, long topicId, long pollItemId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		params.put("pollItemId", pollItemId + "");
		return doPostRequest(POSTS_VOTE_URL, params, context);
	}

	/**
	 * Uploads an image or an audio file; the reply names it as "path".
	 */
	public static String upload(Context context, String filePath) {
		// Unlike the other methods, this goes through doUploadRequest, so the common fields travel
		// in the query and the result may also be "upload_images_fail".
		return doUploadRequest(POSTS_UPLOAD_URL, filePath, context);
	}

	public static String deleteTopic(Context context, long boardId, long topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		return doPostRequest(POSTS_DEL_TOPIC_URL, params, context);
	}

	public static String deleteReply(Context context, long boardId, long replyPostsId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("replyPostsId", replyPostsId + "");
		return doPostRequest(POSTS_DEL_REPLY_URL, params, context);
	}

	/**
	 * Takes no boardId, unlike deleteTopic, so the form holds only topicId besides the common
	 * fields.
	 */
	public static String physicalDelTopic(Context context, long topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId + "");
		return doPostRequest(POSTS_PHYSICAL_DEL_TOPIC_URL, params, context);
	}

	public static String setEssenceTopic(Context context, long boardId, long topicId, int status) {
		// The three moderation flags share markParams and differ only in path; status is sent as
		// given, e.g. 1 as "status=1".
		return doPostRequest(POSTS_SET_ESSENCE_URL, markParams(boardId, topicId, status), context);
	}

	public static String setTopTopic(Context context, long boardId, long topicId, int status) {
		return doPostRequest(POSTS_SET_TOP_URL, markParams(boardId, topicId, status), context);
	}

	public static String setCloseTopic(Context context, long boardId, long topicId, int status) {
		return doPostRequest(POSTS_SET_CLOSE_URL, markParams(boardId, topicId, status), context);
	}

	/**
	 * The logged-in user's reply notices.
	 */
	public static String getPostsNoticeList(Context context, int page, int pageSize) {
		// Only the path differs from getAtNoticeList; both send just the page fields.
		return doPostRequest(POSTS_REPLY_NOTICE_LIST_URL, pageParams(page, pageSize), context);
	}

	/**
	 * The posts that mention the logged-in user, shaped as reply notices.
	 */
	public static String getAtNoticeList(Context context, int page, int pageSize) {
		return doPostRequest(POSTS_AT_NOTICE_LIST_URL, pageParams(page, pageSize), context);
	}

	/**
	 * replyRemindIds is sent as one string value, so the caller joins the ids beforehand. URL
	 * encoding turns each comma into %2C.
	 */
	public static String updateReplyRemindState(Context context, String replyRemindIds) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("replyRemindIds", replyRemindIds);
		return doPostRequest(POSTS_UPDATE_REPLY_REMIND_URL, params, context);
	}

	/**
	 * startDate and endDate are yyyy-MM-dd.
	 */
	public static String publishAnnounce(Context context, long boardId, String title, String content,
			String startDate, String endDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("title", title);
		params.put("content", content);
		// startDate and endDate pass through as text; a null date is sent as an empty value.
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return doPostRequest(ANNOUNCE_PUBLISH_URL, params, context);
	}

	public static String getAnnoDetail(Context context, long boardId, long announceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("announceId", announceId + "");
		return doPostRequest(ANNOUNCE_DETAIL_URL, params, context);
	}

	/**
	 * Returns a new map per call. The caller adds its own fields, and the form builder later
	 * writes the common fields into the same map. For example, page 2 and pageSize 20 give
	 * "page"="2" and "pageSize"="20".
	 */
	private static HashMap<String, String> pageParams(int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return params;
	}

	/**
	 * Holds the three fields every moderation-flag request sends; status is copied as a decimal
	 * string.
	 */
	private static HashMap<String, String> markParams(long boardId, long topicId, int status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		params.put("status", status + "");
		return params;
	}

	/**
	 * A null location becomes "" here, while the other three fields are copied as strings, so an
	 * unchosen position goes out as whatever numbers the caller passes, e.g. 0.0 for both.
	 */
	private static void putLocation(HashMap<String, String> params, double longitude, double latitude,
			String location, int requireLocation) {
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		params.put("location", location == null ? "" : location);
		params.put("requireLocation", requireLocation + "");
	}
}
