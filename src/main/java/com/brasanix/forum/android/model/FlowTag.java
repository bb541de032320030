package com.brasanix.forum.android.model;

/**
 * The tag of one tile of the picture waterfall: its place in the list of topics and the key
 * (the picture's url) under which its image is loaded and recycled.
 */
public class FlowTag {

    private int flowId;

    private String imageUrl;

    public FlowTag(int flowId, String imageUrl) {
        this.flowId = flowId;
        this.imageUrl = imageUrl;
    }

    public int getFlowId() {
        return flowId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
