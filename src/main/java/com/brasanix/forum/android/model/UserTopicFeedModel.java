/*
 * Holds one action of a user together with whichever targets it involves: a topic, a reply, the
 * reply that reply quotes, or another user. Each target field stays null unless set, so a reader
 * must null-check the ones it uses.
 */
package com.brasanix.forum.android.model;

/**
 * One action of a user (ftype as FeedsModel's) on a topic, a reply (quoting replyQuote) or a
 * user (toUser).
 */
public class UserTopicFeedModel extends BaseModel {

    private static final long serialVersionUID = -1421980003289840330L;

    /**
     * Kind of action, coded as FeedsModel's ftype values; zero when never set.
     */
    private int ftype;

    private TopicModel topic;

    private ReplyModel reply;

    private ReplyModel replyQuote;

    private UserInfoModel toUser;

    /**
     * Zero until setTime is called; nothing here converts or checks it.
     */
    private long time;

    public int getFtype() {
        return ftype;
    }

    public ReplyModel getReply() {
        return reply;
    }

    public ReplyModel getReplyQuote() {
        return replyQuote;
    }

    public long getTime() {
        return time;
    }

    public UserInfoModel getToUser() {
        return toUser;
    }

    public TopicModel getTopic() {
        return topic;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public void setReply(ReplyModel reply) {
        this.reply = reply;
    }

    public void setReplyQuote(ReplyModel replyQuote) {
        this.replyQuote = replyQuote;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToUser(UserInfoModel toUser) {
        this.toUser = toUser;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }
}
