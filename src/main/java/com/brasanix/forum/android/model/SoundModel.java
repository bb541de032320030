/*
 * Holds a clip's location and length alongside three int fields of playback state, each a plain
 * field with a getter and a setter.
 */
package com.brasanix.forum.android.model;

/**
 * An audio clip of a post: its path or URL, its length in seconds and how far it is played.
 */
public class SoundModel extends BaseModel {

    private static final long serialVersionUID = 2568510540202041398L;

    private String soundPath;

    private int soundTime;

    /**
     * All three playback ints start at 0; HeartMsgModel.getSoundModel builds a SoundModel with
     * only its path set, so such a clip also reports a soundTime of 0 until something sets it.
     */
    private int palyStatus;

    private int playProgress;

    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPalyStatus() {
        return palyStatus;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPalyStatus(int palyStatus) {
        this.palyStatus = palyStatus;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }
}
