package com.brasanix.forum.android.model;

/**
 * One piece of a post's content: text (type 0), an image (type 1) whose path is relative to
 * baseUrl, or a sound (type 5, soundModel). The first piece of a topic's content also carries
 * the topic's poll and the topic it reposts, when it has them.
 */
public class TopicContentModel extends BaseModel {

    private static final long serialVersionUID = 2794113406786932650L;

    private int type;

    /**
     * The text, or the image's relative path.
     */
    private String infor;

    public String getInfor() {
        return infor;
    }

    public int getType() {
        return type;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public void setType(int type) {
        this.type = type;
    }

    private SoundModel soundModel;

    private PollTopicModel pollTopicModel;

    private RepostTopicModel repostTopicModel;

    public PollTopicModel getPollTopicModel() {
        return pollTopicModel;
    }

    public RepostTopicModel getRepostTopicModel() {
        return repostTopicModel;
    }

    public SoundModel getSoundModel() {
        return soundModel;
    }

    public void setPollTopicModel(PollTopicModel pollTopicModel) {
        this.pollTopicModel = pollTopicModel;
    }

    public void setRepostTopicModel(RepostTopicModel repostTopicModel) {
        this.repostTopicModel = repostTopicModel;
    }

    public void setSoundModel(SoundModel soundModel) {
        this.soundModel = soundModel;
    }
}
