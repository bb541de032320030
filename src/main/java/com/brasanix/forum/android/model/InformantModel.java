/*
 * Holds one informant entry of a report: who reported it (nickname and user id), the reason given,
 * and when; ReportModel keeps a list of these in its informantList.
 */
package com.brasanix.forum.android.model;

public class InformantModel extends BaseModel{

    private static final long serialVersionUID = 1L;

    private String nickName;
    
    private String reason;
    
    /**
     * Stored as a long and returned unchanged; no unit conversion or check happens here.
     */
    private long reportTime;
    
    private long userId;

    public String getNickName() {
        return nickName;
    }

    public String getReason() {
        return reason;
    }

    public long getReportTime() {
        return reportTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    
    
}
