/*
 * Data holder for one report on a post or topic: its board, title, content, the reported user's
 * nickname, user id and gender, ids of the post, topic and report, timing, status fields and the
 * list of informants who filed it. Every accessor reads or writes one field directly, with no
 * validation and no link between fields.
 */
package com.brasanix.forum.android.model;

import java.util.List;

public class ReportModel extends BaseModel{
    
    private static final long serialVersionUID = 8041563023917750951L;

    private String boardName;
    
    private String content;
    
    /**
     * Set independently of informantList; nothing here keeps it equal to that list's size.
     */
    private int count;
    
    private int gender;
    
    /**
     * An int rather than a boolean; the class gives no meaning to its values.
     */
    private int hasNext;
    
    /**
     * Each element is one InformantModel, that is one person who reported this item.
     */
    private List<InformantModel> informantList;
    
    private String nickName;
    
    private long postId;
    
    private int processed;
    
    /**
     * An int, unlike the long post, topic and user ids, so it cannot hold values above
     * Integer.MAX_VALUE.
     */
    private int reportId;
    
    /**
     * The field and its accessors use this spelling, so code that maps them by name must use it
     * too.
     */
    private long reprtTime;
    
    private int status;
    
    private String title;    
    
    private long topicId;
    
    private int type;
    
    private long userId;

    public String getBoardName() {
        return boardName;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getGender() {
        return gender;
    }

    public int getHasNext() {
        return hasNext;
    }

    /**
     * Returns the stored list reference itself; callers editing it change this report.
     */
    public List<InformantModel> getInformantList() {
        return informantList;
    }

    public String getNickName() {
        return nickName;
    }

    public long getPostId() {
        return postId;
    }

    public int getProcessed() {
        return processed;
    }

    public int getReportId() {
        return reportId;
    }

    public long getReprtTime() {
        return reprtTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public void setInformantList(List<InformantModel> informantList) {
        this.informantList = informantList;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setReprtTime(long reprtTime) {
        this.reprtTime = reprtTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    
}
