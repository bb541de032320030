package com.brasanix.forum.android.model;

/**
 * What the heart beat brings: the counts of new replies, private messages and relations with the
 * interval of the next beat (hbTime, in milliseconds); or one private message, from the user
 * formUserId, whose content is text (type 1), an image's URL (2) or a sound's URL (3).
 * sendStatus is 0 once a message is sent, -1 while it is sending, -2 when sending failed.
 */
public class HeartMsgModel extends BaseModel {

    private static final long serialVersionUID = -6031553468124170382L;

    private int hbTime;

    private int replyNoticeNum;

    private int msgTotalNum;

    private int relationalNoticeNum;

    private long msgId;

    private long formUserId;

    private String content;

    private int type;

    private long createDate;

    private int sendStatus;

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getFormUserId() {
        return formUserId;
    }

    public int getHbTime() {
        return hbTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getMsgTotalNum() {
        return msgTotalNum;
    }

    public int getRelationalNoticeNum() {
        return relationalNoticeNum;
    }

    public int getReplyNoticeNum() {
        return replyNoticeNum;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setFormUserId(long formUserId) {
        this.formUserId = formUserId;
    }

    public void setHbTime(int hbTime) {
        this.hbTime = hbTime;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgTotalNum(int msgTotalNum) {
        this.msgTotalNum = msgTotalNum;
    }

    public void setRelationalNoticeNum(int relationalNoticeNum) {
        this.relationalNoticeNum = relationalNoticeNum;
    }

    public void setReplyNoticeNum(int replyNoticeNum) {
        this.replyNoticeNum = replyNoticeNum;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    // the voice of a sound message, whose play state the chat keeps on it

    private SoundModel soundModel;

    /**
     * The sound a type 3 message's content names; null for the other types.
     */
    public SoundModel getSoundModel() {
        if (soundModel == null && type == 3) {
            soundModel = new SoundModel();
            soundModel.setSoundPath(content);
        }
        return soundModel;
    }
}
