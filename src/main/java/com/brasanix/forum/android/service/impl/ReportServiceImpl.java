/*
 * Wraps the forum's report requests for callers holding an Android Context. Each action sends its
 * request through ReportRestfulApiRequester and returns BaseJsonHelper.formJsonRS of the reply:
 * null on success, otherwise an error code. Both list queries go through getReportList, which
 * parses the page before returning.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ReportRestfulApiRequester;
import com.brasanix.forum.android.model.ReportModel;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.ReportServiceImplHelper;

import java.util.List;

public class ReportServiceImpl implements ReportService {

    /**
     * Given to every requester call, so one instance serves one Context for its lifetime.
     */
    private Context context;

    public ReportServiceImpl(Context context) {
        this.context = context;
    }

    public String report(int type, long oid, String reason) {
        return BaseJsonHelper.formJsonRS(ReportRestfulApiRequester.report(context, type, oid, reason));
    }

    public List<ReportModel> getReportTopicList(int page, int pageSize) {
        return getReportList(false, page, pageSize);
    }

    public List<ReportModel> getReportUserList(int page, int pageSize) {
        return getReportList(true, page, pageSize);
    }

    public String cancelReportTopic(Long reportId) {
        return BaseJsonHelper.formJsonRS(ReportRestfulApiRequester.cancelReport(context, reportId));
    }

    public String cancelReportUser(Long reportId) {
        return BaseJsonHelper.formJsonRS(ReportRestfulApiRequester.cancelReport(context, reportId));
    }

    /**
     * The users flag only selects which list the request asks for; the reply is parsed the same
     * way for both.
     */
    private List<ReportModel> getReportList(boolean users, int page, int pageSize) {
        String jsonStr = ReportRestfulApiRequester.getReportList(context, users, page, pageSize);
        // The parsed list, the raw reply text and a blank ReportModel go to
        // PostsServiceImpl.orError, which decides what the caller gets.
        return PostsServiceImpl.orError(ReportServiceImplHelper.getReportTopicList(jsonStr), jsonStr,
                new ReportModel());
    }
}
