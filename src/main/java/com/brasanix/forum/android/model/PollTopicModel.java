package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The poll of a topic: its options, the options the logged-in user chose (pollId) and what may
 * be shown (pollStatus 1: the results, 2: the vote button, 3: both).
 */
public class PollTopicModel extends BaseModel {

    private static final long serialVersionUID = -203618242693771192L;

    private int[] pollId;

    private int pollStatus;

    private List<PollItemModel> pooList;

    public int[] getPollId() {
        return pollId;
    }

    public int getPollStatus() {
        return pollStatus;
    }

    public List<PollItemModel> getPooList() {
        return pooList;
    }

    public void setPollId(int[] pollId) {
        this.pollId = pollId;
    }

    public void setPollStatus(int pollStatus) {
        this.pollStatus = pollStatus;
    }

    public void setPooList(List<PollItemModel> pooList) {
        this.pooList = pooList;
    }
}
