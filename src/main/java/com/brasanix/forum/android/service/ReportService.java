package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ReportModel;

import java.util.List;

/**
 * Reports of topics (type 1), replies (2) and users (3), and the moderators' lists of them. The
 * actions return null on success, else the error code.
 */
public interface ReportService {

    String report(int type, long oid, String reason);

    /**
     * The reported topics and replies of the boards the logged-in user manages; on failure one
     * model holding the error code.
     */
    List<ReportModel> getReportTopicList(int page, int pageSize);

    List<ReportModel> getReportUserList(int page, int pageSize);

    /**
     * Drops the reports of the item reportId names.
     */
    String cancelReportTopic(Long reportId);

    String cancelReportUser(Long reportId);
}
