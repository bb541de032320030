/*
 * Turns the forum server's JSON replies for topics, posts, polls, reply notices and uploads into
 * model objects. Each string parser first requires rs to equal 1, then builds its models through
 * getTopic, getReply or getTopicDetail. These share getContentList for text, image and sound
 * pieces and getPoll for votes. The root object is passed down so every model copies the img_url
 * and icon_url prefixes. setPaging runs last, so the paging lands on whichever model ended up
 * first. Any exception inside a string parser, including a required key that is absent, makes the
 * whole call return null.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.RepostTopicModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the posts module's replies. A list's paging (has_next, total_num, page) and the URL
 * prefixes go on its first model. Each parser returns null for a reply that is no success.
 */
public class PostsServiceImplHelper extends BaseJsonHelper implements PostsApiConstant {

    /**
     * A topic list; on a board's first page its running announcements come first, as AnnoModels.
     */
    public static List<TopicModel> getTopicList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Only rs equal to 1 counts as success; an absent rs reads as 0 and also returns null.
            if (json.optInt("rs") != 1) {
                return null;
            }
            List<TopicModel> topicList = new ArrayList<TopicModel>();
            // Announcements are parsed from the same reply text and placed before the topics, so
            // when there are any, the first element is an AnnoModel and the paging set below lands
            // on it.
            if (json.has("anno_list")) {
                List<AnnoModel> annoList = AnnounceServiceImplHelper.getAnnounceList(jsonStr);
                if (annoList != null) {
                    topicList.addAll(annoList);
                }
            }
            // getJSONArray throws when list is absent, so such a reply returns null even if
            // announcements were read.
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                // Each topic receives the root object so it can copy the image and icon prefixes
                // shared by the whole reply.
                topicList.add(getTopic(list.getJSONObject(i), json));
            }
            setPaging(topicList, json);
            return topicList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A topic's content; its first piece carries the poll and the reposted topic.
     */
    public static List<TopicContentModel> getTopicContent(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            // Returns null when topic or its content_list is absent; otherwise the list holds at
            // least one piece, as getTopicDetail guarantees.
            return getTopicDetail(json.getJSONObject("topic"), json).getTopicContentList();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A topic's page: the topic (on page 1) and its replies, in order.
     */
    public static List<PostsModel> getPostsList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            List<PostsModel> postsList = new ArrayList<PostsModel>();
            // When topic is present it becomes entry 0 with post type 1 and each reply gets post
            // type 2. A page without topic holds replies only.
            if (json.has("topic")) {
                PostsModel posts = new PostsModel();
                posts.setPostType(1);
                posts.setTopic(getTopicDetail(json.getJSONObject("topic"), json));
                postsList.add(posts);
            }
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                PostsModel posts = new PostsModel();
                posts.setPostType(2);
                posts.setReply(getReply(list.getJSONObject(i), json));
                postsList.add(posts);
            }
            // Paging goes on the first entry, which is the topic entry when one was added.
            setPaging(postsList, json);
            return postsList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The options of the poll a vote answers, with their votes.
     */
    public static List<PollItemModel> getPollList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            // Only the options are returned; the poll status and chosen ids that getPoll reads are
            // dropped.
            return getPoll(json.getJSONObject("poll")).getPooList();
        } catch (Exception e) {
            return null;
        }
    }

    public static List<PostsNoticeModel> getPostsNoticeList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            // img_url is the prefix for the image and sound pieces in each notice's content and is
            // passed on to getContentList.
            String imgUrl = json.optString("img_url");
            List<PostsNoticeModel> noticeList = new ArrayList<PostsNoticeModel>();
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject noticeJson = list.getJSONObject(i);
                PostsNoticeModel notice = new PostsNoticeModel();
                notice.setBaseUrl(imgUrl);
                // icon_url is read from the root, not the notice, so every notice carries the same
                // icon prefix.
                notice.setIconUrl(json.optString("icon_url"));
                notice.setReplyRemindId(noticeJson.optLong("reply_remind_id"));
                notice.setTopicId(noticeJson.optLong("topic_id"));
                notice.setBoardId(noticeJson.optLong("board_id"));
                notice.setTitle(noticeJson.optString("title"));
                notice.setReplyPostsId(noticeJson.optLong("reply_posts_id"));
                notice.setUserId(noticeJson.optLong("user_id"));
                notice.setNickname(noticeJson.optString("nickname"));
                notice.setIcon(noticeJson.optString("icon"));
                notice.setReplyDate(noticeJson.optLong("reply_date"));
                // optJSONArray yields null for a notice without content_list, and getContentList
                // turns that into an empty list.
                notice.setReplyContentList(getContentList(noticeJson.optJSONArray("content_list"), imgUrl));
                notice.setIsRead(noticeJson.optInt("is_read"));
                noticeList.add(notice);
            }
            setPaging(noticeList, json);
            return noticeList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The name an upload was stored under; null when it failed.
     */
    public static String getUploadPath(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // getString throws when path is absent, so a success reply without a path also yields
            // null.
            return json.optInt("rs") == 1 ? json.getString("path") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A topic of a list; root holds the URL prefixes.
     */
    public static TopicModel getTopic(JSONObject topicJson, JSONObject root) {
        TopicModel topic = new TopicModel();
        // The prefixes come from the root reply, not the topic, so all topics of one reply share
        // them.
        topic.setBaseUrl(root.optString("img_url"));
        topic.setIconUrl(root.optString("icon_url"));
        topic.setTopicId(topicJson.optLong("topic_id"));
        topic.setBoardId(topicJson.optLong("board_id"));
        topic.setBoardName(topicJson.optString("board_name"));
        topic.setTitle(topicJson.optString("title"));
        topic.setContent(topicJson.optString("content"));
        topic.setThumbnail(topicJson.optString("thumbnail"));
        topic.setUserId(topicJson.optLong("user_id"));
        topic.setUserNickName(topicJson.optString("user_nick_name"));
        topic.setIcon(topicJson.optString("icon"));
        topic.setLevel(topicJson.optInt("level"));
        topic.setRoleNum(topicJson.optInt("role_num"));
        topic.setCreateDate(topicJson.optLong("create_date"));
        topic.setLastReplyDate(topicJson.optLong("last_reply_date"));
        topic.setReplieCount(topicJson.optInt("replies"));
        topic.setHitCount(topicJson.optInt("hits"));
        topic.setHot(topicJson.optInt("hot"));
        topic.setEssence(topicJson.optInt("essence"));
        topic.setTop(topicJson.optInt("top"));
        topic.setStatus(topicJson.optInt("status"));
        topic.setType(topicJson.optInt("type"));
        topic.setUploadType(topicJson.optInt("upload_type"));
        // hasVoice is derived, not read: upload_type 2 sets it to 1 and any other value sets it to
        // 0.
        topic.setHasVoice(topic.getUploadType() == 2 ? 1 : 0);
        // Distance defaults to -1 when absent, unlike the other numbers here, which default to 0.
        topic.setDistance(topicJson.optInt("distance", -1));
        topic.setLocation(topicJson.optString("location"));
        topic.setIsFavor(topicJson.optInt("is_favor"));
        String picPath = topicJson.optString("pic_path");
        // optString gives the empty string for an absent pic_path, so a topic has an image only
        // when the path is non-empty. For example, prefix P and pic_path a.jpg give pic Pa.jpg.
        // Without an image, the path, width and height stay unset.
        topic.setHasImg(picPath.length() > 0);
        if (topic.isHasImg()) {
            topic.setPicPath(picPath);
            topic.setPic(topic.getBaseUrl() + picPath);
            topic.setPicWidth(topicJson.optInt("pic_width"));
            topic.setPicHeight(topicJson.optInt("pic_height"));
        }
        return topic;
    }

    /**
     * A topic with its content, poll and reposted topic.
     */
    private static TopicModel getTopicDetail(JSONObject topicJson, JSONObject root) throws Exception {
        TopicModel topic = getTopic(topicJson, root);
        // content_list is required here, unlike in getReply, and its absence throws to the calling
        // parser.
        List<TopicContentModel> contentList = getContentList(topicJson.getJSONArray("content_list"),
                topic.getBaseUrl());
        // An empty content still gets one empty text piece, so index 0 exists for the poll and
        // repost attached below.
        if (contentList.isEmpty()) {
            TopicContentModel empty = new TopicContentModel();
            empty.setInfor("");
            contentList.add(empty);
        }
        if (topicJson.has("poll")) {
            // The poll and the reposted topic both ride on the first content piece, not on the
            // topic model itself.
            contentList.get(0).setPollTopicModel(getPoll(topicJson.getJSONObject("poll")));
        }
        if (topicJson.has("repost")) {
            JSONObject repostJson = topicJson.getJSONObject("repost");
            RepostTopicModel repost = new RepostTopicModel();
            repost.setBoardName(repostJson.optString("board_name"));
            repost.setNickName(repostJson.optString("nick_name"));
            repost.setRepostTime(repostJson.optLong("repost_time"));
            // The reposted text sits under content, not content_list, and uses the reposting
            // topic's image prefix.
            repost.setRepostContentList(getContentList(repostJson.optJSONArray("content"), topic.getBaseUrl()));
            contentList.get(0).setRepostTopicModel(repost);
        }
        topic.setTopicContentList(contentList);
        return topic;
    }

    public static ReplyModel getReply(JSONObject replyJson, JSONObject root) {
        ReplyModel reply = new ReplyModel();
        reply.setBaseUrl(root.optString("img_url"));
        reply.setIconUrl(root.optString("icon_url"));
        reply.setReplyPostsId(replyJson.optLong("reply_posts_id"));
        reply.setReplyUserId(replyJson.optLong("reply_user_id"));
        reply.setUserNickName(replyJson.optString("user_nick_name"));
        reply.setIcon(replyJson.optString("icon"));
        reply.setLevel(replyJson.optInt("level"));
        reply.setRoleNum(replyJson.optInt("role_num"));
        reply.setPostsDate(replyJson.optLong("posts_date"));
        // One server field fills three model fields: the full content, the short content and the
        // thumbnail all get reply_content.
        String text = replyJson.optString("reply_content");
        reply.setReplyContent(text);
        reply.setShortContent(text);
        reply.setThumbnail(text);
        // content_list is optional for a reply; without it the list is empty.
        reply.setReplyContentList(getContentList(replyJson.optJSONArray("content_list"), reply.getBaseUrl()));
        // These flags are true only for the value 1; an absent key or any other value gives false.
        reply.setHasImg(replyJson.optInt("has_img") == 1);
        reply.setQuote(replyJson.optInt("is_quote") == 1);
        reply.setQuoteUserName(replyJson.optString("quote_user_name"));
        reply.setQuoteContent(replyJson.optString("quote_content"));
        reply.setLocation(replyJson.optString("location"));
        reply.setStatus(replyJson.optInt("status"));
        return reply;
    }

    /**
     * The pieces of a content: text (0), images (1, relative to baseUrl) and sounds (5).
     */
    public static List<TopicContentModel> getContentList(JSONArray contentJson, String baseUrl) {
        List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();
        // The null check in the loop condition makes a null array give an empty list instead of
        // throwing.
        for (int i = 0; contentJson != null && i < contentJson.length(); i++) {
            JSONObject pieceJson = contentJson.optJSONObject(i);
            TopicContentModel piece = new TopicContentModel();
            piece.setType(pieceJson.optInt("type"));
            piece.setInfor(pieceJson.optString("infor"));
            piece.setBaseUrl(baseUrl);
            // A type 5 piece gets a SoundModel whose path is the prefix followed by infor; for
            // example, prefix P and infor v.amr give Pv.amr. Other types keep infor as it is, with
            // the prefix stored beside it.
            if (piece.getType() == 5) {
                SoundModel sound = new SoundModel();
                sound.setSoundPath(baseUrl + piece.getInfor());
                sound.setSoundTime(pieceJson.optInt("sound_time"));
                piece.setSoundModel(sound);
            }
            contentList.add(piece);
        }
        return contentList;
    }

    private static PollTopicModel getPoll(JSONObject pollJson) throws Exception {
        PollTopicModel poll = new PollTopicModel();
        poll.setPollStatus(pollJson.optInt("poll_status"));
        JSONArray chosen = pollJson.optJSONArray("poll_id");
        // A poll without poll_id gives an empty array, so the loop below never touches the null
        // chosen. A non-numeric id makes getInt throw.
        int[] pollId = new int[chosen == null ? 0 : chosen.length()];
        for (int i = 0; i < pollId.length; i++) {
            pollId[i] = chosen.getInt(i);
        }
        poll.setPollId(pollId);
        List<PollItemModel> items = new ArrayList<PollItemModel>();
        // poll_list is required; its absence throws, and the calling parser returns null.
        JSONArray list = pollJson.getJSONArray("poll_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject itemJson = list.getJSONObject(i);
            PollItemModel item = new PollItemModel();
            item.setPollItemId(itemJson.optInt("poll_item_id"));
            item.setPollName(itemJson.optString("poll_name"));
            item.setTotalNum(itemJson.optInt("total_num"));
            // An absent or non-numeric ratio falls back to 0.
            item.setRatio(itemJson.optDouble("ratio", 0));
            item.setPercent(itemJson.optString("percent"));
            items.add(item);
        }
        poll.setPooList(items);
        return poll;
    }

    /**
     * Puts the list's paging on its first model.
     */
    static void setPaging(List<? extends BaseModel> list, JSONObject json) {
        // An empty list is left untouched, so the paging of an empty page is not kept anywhere.
        if (!list.isEmpty()) {
            list.get(0).setHasNext(json.optInt("has_next"));
            list.get(0).setTotalNum(json.optInt("total_num"));
            list.get(0).setPage(json.optInt("page"));
            // The first model also receives the root's prefixes here, replacing whatever it held
            // before.
            list.get(0).setBaseUrl(json.optString("img_url"));
            list.get(0).setIconUrl(json.optString("icon_url"));
        }
    }
}
