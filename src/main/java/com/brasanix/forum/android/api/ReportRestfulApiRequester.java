/*
 * Sends reports and the moderators' report lists. Each method fills a fresh map and posts it
 * through doPostRequest, which adds the forum key, token and device ids and returns the reply body
 * or "connection_fail".
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.ReportConstant;

import java.util.HashMap;

/**
 * The report module's requests: reporting a topic (type 1), a reply (2) or a user (3), and the
 * moderators' lists of reports.
 */
public class ReportRestfulApiRequester extends BaseRestfulApiRequester implements ReportConstant {
	private static String REPORT_URL = "report/report.do";
	private static String REPORT_TOPIC_LIST_URL = "report/reportTopicList.do";
	private static String REPORT_USER_LIST_URL = "report/reportUserList.do";
	private static String REPORT_CANCEL_URL = "report/cancelReport.do";

	public static String report(Context context, int type, long oid, String reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("oid", oid + "");
		// A null reason reaches the form as an empty value, since the shared form builder replaces
		// null with "".
		params.put("reason", reason);
		return doPostRequest(REPORT_URL, params, context);
	}

	/**
	 * The reported posts (users false) or users.
	 */
	public static String getReportList(Context context, boolean users, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		// Both lists take the same page fields; the boolean only picks the path, e.g. users true
		// posts to report/reportUserList.do.
		return doPostRequest(users ? REPORT_USER_LIST_URL : REPORT_TOPIC_LIST_URL, params, context);
	}

	public static String cancelReport(Context context, long reportId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reportId", reportId + "");
		return doPostRequest(REPORT_CANCEL_URL, params, context);
	}
}
