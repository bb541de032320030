/*
 * Holds the forum's about page as seven text fields, set and read one by one with no checks, next
 * to the request result and paging fields inherited from BaseModel.
 */
package com.brasanix.forum.android.model;

/**
 * The forum's about page: its description and how to reach it.
 */
public class AboutModel extends BaseModel {

    /**
     * With the id fixed, serialized copies still read after fields are added, as long as the
     * existing fields keep compatible types.
     */
    private static final long serialVersionUID = -3954209153348420813L;

    /**
     * Every field starts null and stays null until its setter runs; getters return exactly what
     * was set, with no trimming or defaults.
     */
    private String desc;

    private String email;

    private String qq;

    private String tel;

    private String website;

    private String weibo_qq;

    private String weibo_sina;

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }

    public String getTel() {
        return tel;
    }

    public String getWebsite() {
        return website;
    }

    public String getWeibo_qq() {
        return weibo_qq;
    }

    public String getWeibo_sina() {
        return weibo_sina;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setWeibo_qq(String weibo_qq) {
        this.weibo_qq = weibo_qq;
    }

    public void setWeibo_sina(String weibo_sina) {
        this.weibo_sina = weibo_sina;
    }
}
