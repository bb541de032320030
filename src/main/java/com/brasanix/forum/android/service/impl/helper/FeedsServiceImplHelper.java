/*
 * Builds feed models from the feeds module's JSON replies. getFeedsList reads a flat list of feed
 * items, and getNewFeedsList reads items that each carry a user and that user's actions. The
 * public getUserFeed reads one user's actions. The last two share the private getUserFeed, which
 * parses each action's topic and replies through PostsServiceImplHelper. The reply's root object
 * is passed down so its icon_url can prefix relative icons. Paging data goes on the first item of
 * a list, or on the single model, rather than being returned separately.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.FeedsConstant;
import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserTopicFeedModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the feeds module's replies; users' icons come out as whole URLs. Each parser returns
 * null for a reply that is no success.
 */
public class FeedsServiceImplHelper extends BaseJsonHelper implements FeedsConstant {

    public static List<FeedsModel> getFeedsList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            List<FeedsModel> feedsList = new ArrayList<FeedsModel>();
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject feedJson = list.getJSONObject(i);
                FeedsModel feed = new FeedsModel();
                feed.setFtype(feedJson.optLong("ftype"));
                feed.setsId(feedJson.optLong("s_id"));
                feed.setsName(feedJson.optString("s_name"));
                // The icon is the root icon_url followed by the item's icon; either reads as an
                // empty string when absent.
                feed.setIconUrl(json.optString("icon_url") + feedJson.optString("icon"));
                feed.setoId(feedJson.optLong("o_id"));
                feed.setoName(feedJson.optString("o_name"));
                feed.setaId(feedJson.optLong("a_id"));
                feed.setTime(feedJson.optLong("time"));
                feedsList.add(feed);
            }
            // An empty page carries no has_next or total_num for the caller to read.
            if (!feedsList.isEmpty()) {
                feedsList.get(0).setHasNext(json.optInt("has_next"));
                feedsList.get(0).setTotalNum(json.optInt("total_num"));
            }
            return feedsList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The friends' feed; the first row holds has_next and the images of the page (the users'
     * icons and the topics' pictures).
     */
    public static List<NewFeedsModel> getNewFeedsList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            List<NewFeedsModel> feedsList = new ArrayList<NewFeedsModel>();
            Set<String> imgSet = new HashSet<String>();
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject feedJson = list.getJSONObject(i);
                NewFeedsModel feed = new NewFeedsModel();
                feed.setType(feedJson.optInt("type"));
                // Every item gets the same end_time, read from the root of the reply.
                feed.setEndTime(json.optLong("end_time"));
                // An item without a user object or an actions array throws, and the whole page
                // becomes null.
                UserFeedModel userFeed = getUserFeed(feedJson.getJSONObject("user"),
                        feedJson.getJSONArray("actions"), json);
                // Type 1 stores the parsed model as a user feed; any other type stores the same
                // model as a topic feed.
                if (feed.getType() == 1) {
                    feed.setUserFeed(userFeed);
                } else {
                    feed.setTopicFeed(userFeed);
                }
                // The set drops repeats, so a user's icon is added once however many items show
                // that user. A topic picture is added only when isHasImg is set.
                imgSet.add(userFeed.getUserInfo().getIcon());
                for (UserTopicFeedModel action : userFeed.getUserTopicList()) {
                    if (action.getTopic().isHasImg()) {
                        imgSet.add(action.getTopic().getPic());
                    }
                }
                feedsList.add(feed);
            }
            if (!feedsList.isEmpty()) {
                feedsList.get(0).setHasNext(json.optInt("has_next"));
                feedsList.get(0).setImgSet(imgSet);
            }
            return feedsList;
        } catch (Exception e) {
            return null;
        }
    }

    public static UserFeedModel getUserFeed(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            // Here the actions are the reply's list, and has_next and total_num go on the returned
            // model itself.
            UserFeedModel userFeed = getUserFeed(json.getJSONObject("user"), json.getJSONArray("list"), json);
            userFeed.setHasNext(json.optInt("has_next"));
            userFeed.setTotalNum(json.optInt("total_num"));
            return userFeed;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws when an action is not an object or lacks a topic; the public callers turn that into
     * null.
     */
    private static UserFeedModel getUserFeed(JSONObject userJson, JSONArray actions, JSONObject root)
            throws Exception {
        UserInfoModel user = new UserInfoModel();
        user.setUserId(userJson.optLong("user_id"));
        user.setNickname(userJson.optString("nickname"));
        user.setIcon(root.optString("icon_url") + userJson.optString("icon"));
        List<UserTopicFeedModel> actionList = new ArrayList<UserTopicFeedModel>();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject actionJson = actions.getJSONObject(i);
            UserTopicFeedModel action = new UserTopicFeedModel();
            action.setFtype(actionJson.optInt("ftype"));
            action.setTime(actionJson.optLong("time"));
            action.setTopic(PostsServiceImplHelper.getTopic(actionJson.getJSONObject("topic"), root));
            // reply and reply_quote are optional and stay unset when absent.
            if (actionJson.has("reply")) {
                action.setReply(PostsServiceImplHelper.getReply(actionJson.getJSONObject("reply"), root));
            }
            if (actionJson.has("reply_quote")) {
                action.setReplyQuote(PostsServiceImplHelper.getReply(actionJson.getJSONObject("reply_quote"), root));
            }
            actionList.add(action);
        }
        UserFeedModel userFeed = new UserFeedModel();
        userFeed.setUserInfo(user);
        userFeed.setUserTopicList(actionList);
        return userFeed;
    }
}
