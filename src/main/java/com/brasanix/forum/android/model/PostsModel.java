package com.brasanix.forum.android.model;

/**
 * One row of a topic's page: the topic itself (postType 1) or one of its replies (postType 2).
 */
public class PostsModel extends BaseModel {

    private static final long serialVersionUID = -1413296963937312333L;

    private int postType;

    private TopicModel topic;

    private ReplyModel reply;

    public int getPostType() {
        return postType;
    }

    public ReplyModel getReply() {
        return reply;
    }

    public TopicModel getTopic() {
        return topic;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setReply(ReplyModel reply) {
        this.reply = reply;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }
}
