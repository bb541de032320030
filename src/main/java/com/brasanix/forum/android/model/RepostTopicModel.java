/*
 * Keeps a snapshot of a reposted topic: the board and author names, the content as
 * TopicContentModel pieces and the repost time, all set and read without checks.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The topic a repost quotes, as it stood when it was reposted.
 */
public class RepostTopicModel extends BaseModel {

    private static final long serialVersionUID = 2871885108238735718L;

    private String boardName;

    private String nickName;

    /**
     * Null until set; TopicContentModel can itself carry a RepostTopicModel, so a piece in this
     * list may hold a further repost, and code that walks it should expect nesting.
     */
    private List<TopicContentModel> repostContentList;

    private long repostTime;

    public String getBoardName() {
        return boardName;
    }

    public String getNickName() {
        return nickName;
    }

    public List<TopicContentModel> getRepostContentList() {
        return repostContentList;
    }

    public long getRepostTime() {
        return repostTime;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRepostContentList(List<TopicContentModel> repostContentList) {
        this.repostContentList = repostContentList;
    }

    public void setRepostTime(long repostTime) {
        this.repostTime = repostTime;
    }
}
