package com.brasanix.forum.android.model;

/**
 * One action in the home feed: a subject (sId, sName) acted (ftype) on an object (oId, oName:
 * a topic, or a user for ftype 4 and 9) of the user aId. iconUrl is the subject's whole icon URL.
 * ftype: 1 published, 2 replied, 3 mentioned, 4 followed, 6 favoured, 7 topped, 8 made
 * essence, 9 registered, 10 published a poll, 11 voted.
 */
public class FeedsModel extends BaseModel {

    private static final long serialVersionUID = -1753527232637570137L;

    private long ftype;

    private long sId;

    private String sName;

    private long oId;

    private String oName;

    private long aId;

    private long time;

    private int objectLength;

    private int typeLenth;

    public long getaId() {
        return aId;
    }

    public long getFtype() {
        return ftype;
    }

    public long getoId() {
        return oId;
    }

    public String getoName() {
        return oName;
    }

    public int getObjectLength() {
        return objectLength;
    }

    public long getsId() {
        return sId;
    }

    public String getsName() {
        return sName;
    }

    public long getTime() {
        return time;
    }

    public int getTypeLenth() {
        return typeLenth;
    }

    public void setaId(long aId) {
        this.aId = aId;
    }

    public void setFtype(long ftype) {
        this.ftype = ftype;
    }

    public void setoId(long oId) {
        this.oId = oId;
    }

    public void setoName(String oName) {
        this.oName = oName;
    }

    public void setObjectLength(int objectLength) {
        this.objectLength = objectLength;
    }

    public void setsId(long sId) {
        this.sId = sId;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTypeLenth(int typeLenth) {
        this.typeLenth = typeLenth;
    }
}
