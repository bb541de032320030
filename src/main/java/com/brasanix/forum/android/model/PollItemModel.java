package com.brasanix.forum.android.model;

/**
 * One option of a poll: its votes (totalNum), their share of all votes (ratio, and as text,
 * percent) and its number on screen (num).
 */
public class PollItemModel extends BaseModel {

    private static final long serialVersionUID = -3511144973762896701L;

    private int pollItemId;

    private String pollName;

    private double ratio;

    private String percent;

    private int num;

    public int getNum() {
        return num;
    }

    public String getPercent() {
        return percent;
    }

    public int getPollItemId() {
        return pollItemId;
    }

    public String getPollName() {
        return pollName;
    }

    public double getRatio() {
        return ratio;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPollItemId(int pollItemId) {
        this.pollItemId = pollItemId;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
