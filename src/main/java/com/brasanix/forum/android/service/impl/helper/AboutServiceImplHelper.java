package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.AboutModel;

import org.json.JSONObject;

public class AboutServiceImplHelper extends BaseJsonHelper {

    /**
     * The about page of a reply {rs, desc, email, qq, tel, website, weibo_qq, weibo_sina}; null
     * when the reply is not a success or not JSON.
     */
    public static AboutModel getAboutInfo(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            AboutModel about = new AboutModel();
            about.setDesc(json.optString("desc"));
            about.setEmail(json.optString("email"));
            about.setQq(json.optString("qq"));
            about.setTel(json.optString("tel"));
            about.setWebsite(json.optString("website"));
            about.setWeibo_qq(json.optString("weibo_qq"));
            about.setWeibo_sina(json.optString("weibo_sina"));
            return about;
        } catch (Exception e) {
            return null;
        }
    }
}
