/*
 * Carries an announcement as a topic-list entry. It extends TopicModel, keeps its own ids, author,
 * dates, icon, subject, review state and content pieces, and answers getTitle from subject. All
 * fields are plain values, set and read as given with no checks between them; numbers default to 0
 * and references to null.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * An announcement. Dates are in milliseconds; verify is 0 (refused), 1 (passed) or 2 (waiting).
 * It heads a board's topic list, as a TopicModel whose title is its subject.
 */
public class AnnoModel extends TopicModel {

    /**
     * Each serializable class in the chain carries its own id, so this one is fixed apart from the
     * parent's.
     */
    private static final long serialVersionUID = 7460920381785116373L;

    private long annoId;

    private String author;

    private long authorId;

    private long boardId;

    private long forumId;

    private long annoCreateDate;

    private long annoStartDate;

    private long annoEndDate;

    private String icon;

    private String subject;

    /**
     * Starts at 0, which the class comment reads as refused, so a model whose setVerify never ran
     * looks refused rather than waiting.
     */
    private int verify;

    /**
     * Null until set; the getter returns the list itself, so changes made through it show up in
     * this model.
     */
    private List<TopicContentModel> topicContentList;

    public long getAnnoCreateDate() {
        return annoCreateDate;
    }

    public long getAnnoEndDate() {
        return annoEndDate;
    }

    public long getAnnoId() {
        return annoId;
    }

    public long getAnnoStartDate() {
        return annoStartDate;
    }

    public String getAuthor() {
        return author;
    }

    public long getAuthorId() {
        return authorId;
    }

    public long getBoardId() {
        return boardId;
    }

    public long getForumId() {
        return forumId;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubject() {
        return subject;
    }

    public List<TopicContentModel> getTopicContentList() {
        return topicContentList;
    }

    public int getVerify() {
        return verify;
    }

    public void setAnnoCreateDate(long annoCreateDate) {
        this.annoCreateDate = annoCreateDate;
    }

    public void setAnnoEndDate(long annoEndDate) {
        this.annoEndDate = annoEndDate;
    }

    public void setAnnoId(long annoId) {
        this.annoId = annoId;
    }

    public void setAnnoStartDate(long annoStartDate) {
        this.annoStartDate = annoStartDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTopicContentList(List<TopicContentModel> topicContentList) {
        this.topicContentList = topicContentList;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    // in a topic list, the title is the subject

    public String getTitle() {
        // Since subject is read here, setSubject changes this title, and a null subject gives a
        // null title.
        return subject;
    }

    // whether the announcement takes replies (1), which opens it as a topic

    private int isReply;

    /**
     * Defaults to 0, so until set the announcement reads as taking no replies.
     */
    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }
}
