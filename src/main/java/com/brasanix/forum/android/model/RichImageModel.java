package com.brasanix.forum.android.model;

/**
 * An image of a post for the image viewer: its URL and a description.
 */
public class RichImageModel extends BaseModel {

    private static final long serialVersionUID = 3837347789130761748L;

    private String imageUrl;

    private String imageDesc;

    public String getImageDesc() {
        return imageDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
