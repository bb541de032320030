/*
 * Maps an announcement list response into AnnoModel objects, parsing each body with getAnnoContent
 * into TopicContentModel items. Icon URLs are joined from icon_url and each entry's icon, and
 * image content items get the img_url base. Parsing of the list is all-or-nothing: any exception
 * returns null.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.AnnoConstant;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicContentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnounceServiceImplHelper extends BaseJsonHelper implements AnnoConstant {

    /**
     * 格式化公告list
     * 
     * @param annoListStr
     */
    public static List<AnnoModel> getAnnounceList(String annoListStr) {

        List<AnnoModel> annoList = new ArrayList<AnnoModel>();
        try {

            // Required fields use get*, so any of these throws and makes the whole result null: a
            // missing announce_id, subject or other such key, a non-object entry, or a missing
            // anno_list (optJSONArray gives null). Only is_reply defaults to 0.
            JSONObject result = new JSONObject(annoListStr);
            String baseUrl = result.optString("img_url");
            String icon_baseUrl = result.optString("icon_url");
            JSONArray announceListJson = result.optJSONArray("anno_list");

            for (int i = 0; i < announceListJson.length(); i++) {
                JSONObject announceJson = announceListJson.getJSONObject(i);
                AnnoModel announce = new AnnoModel();
                announce.setAnnoId(announceJson.getLong("announce_id"));
                announce.setAuthor(announceJson.getString("author"));
                announce.setAuthorId(announceJson.getLong("author_id"));
                announce.setBoardId(announceJson.getLong("board_id"));
                announce.setAnnoCreateDate(announceJson.getLong("create_date"));
                announce.setAnnoEndDate(announceJson.getLong("end_date"));
                announce.setForumId(announceJson.getLong("forum_id"));
                // Plain concatenation: an icon_url of "base/" and an icon of "a.png" give
                // "base/a.png".
                announce.setIcon(icon_baseUrl + announceJson.getString("icon"));
                announce.setAnnoStartDate(announceJson.getLong("start_date"));
                announce.setSubject(announceJson.getString("subject"));
                announce.setVerify(announceJson.getInt("verify"));
                announce.setIsReply(announceJson.optInt("is_reply"));
                // A missing or malformed content array fails only inside getAnnoContent, leaving
                // this announcement with a null content list rather than discarding the whole
                // list.
                announce.setTopicContentList(getAnnoContent(announceJson
                        .optJSONArray("content"), baseUrl));
                annoList.add(announce);

            }

            // has_next goes on the first announcement, as the other list helpers put it
            if (annoList.size() > 0) {
                annoList.get(0).setHasNext(result.optInt("has_next"));
            }

        } catch (Exception e) {

            annoList = null;
        }

        return annoList;
    }

    /**
     * Builds content items in array order. infor is trimmed, and only type 1 items receive
     * baseUrl. Any exception, including a null array, makes the result null.
     */
    private static List<TopicContentModel> getAnnoContent(JSONArray announceListJson, String baseUrl) {
        List<TopicContentModel> topicContentList = new ArrayList<TopicContentModel>();
        try {

            for (int j = 0, lenght = announceListJson.length(); j < lenght; j++) {
                JSONObject topicContentJson = announceListJson.getJSONObject(j);
                TopicContentModel topicContent = new TopicContentModel();
                topicContent.setType(topicContentJson.getInt("type"));
                topicContent.setInfor(topicContentJson.getString("infor").trim());
                if (topicContent.getType() == 1) {
                    topicContent.setBaseUrl(baseUrl);
                }
                topicContentList.add(topicContent);
            }

        } catch (Exception e) {
            topicContentList = null;
        }
        return topicContentList;

    }

}
