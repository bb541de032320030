package com.brasanix.forum.android.model;

/**
 * One piece of a post's content: text, or an image (type 1) whose path is relative to baseUrl.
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
}
