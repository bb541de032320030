/*
 * Serves topic lists, topic content, posting, moderation and notices from the server, and builds
 * the JSON that posts are sent as. Each topic list request goes through getNetTopicList, which
 * parses the answer, keeps the first page on the device when given a key, and turns failures into
 * an error placeholder with orError. The post-time, hot, picture and surrounding lists can also be
 * read back from that kept copy through getLocalTopicList. Most actions return the result code
 * read from the answer by BaseJsonHelper.formJsonRS, with null treated as success, as in
 * updateReplyRemindState.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.PostsRestfulApiRequester;
import com.brasanix.forum.android.db.JsonCacheDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.helper.AnnounceServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.PostsServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsServiceImpl implements PostsService {

    /**
     * The keys the home lists' first pages are kept under on the device.
     */
    private static final String HOT_TOPIC_KEY = "hotTopicList";
    private static final String POST_TIME_TOPIC_KEY = "postTimeTopicList";
    private static final String PIC_TOPIC_KEY = "picTopicList";
    /**
     * This key carries no board or position, so any new first page of surrounding topics
     * overwrites the single kept list.
     */
    private static final String SURROUND_TOPIC_KEY = "surroundTopicList";

    private Context context;

    public PostsServiceImpl(Context context) {
        this.context = context;
    }

    public List<TopicModel> getTopicList(long boardId, int page, int pageSize) {
        // No key is passed, so this SORT_ALL list is never kept on the device.
        return getNetTopicList(PostsRestfulApiRequester.getTopicList(context, boardId,
                PostsRestfulApiRequester.SORT_ALL, page, pageSize), null, page);
    }

    public List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize) {
        return getPostTimeTopicList(boardId, page, pageSize, false);
    }

    /**
     * With local, the first page kept on the device when there is one (hasNext -1, lastUpdate
     * when it was kept); else the server's, whose first page is kept.
     */
    public List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize, boolean local) {
        // Keys join the constant with the board id, e.g. board 12 gives "postTimeTopicList12", so
        // each board keeps its own first page.
        List<TopicModel> localList = local ? getLocalTopicList(POST_TIME_TOPIC_KEY + boardId) : null;
        // A missing or empty kept list falls through to the network, as does local false.
        return localList != null ? localList : getNetTopicList(PostsRestfulApiRequester.getTopicList(context,
                boardId, PostsRestfulApiRequester.SORT_POST_TIME, page, pageSize), POST_TIME_TOPIC_KEY + boardId, page);
    }

    public List<TopicModel> getHotTopicList(long boardId, int page, int pageSize) {
        // This overload passes local false, so it always asks the server.
        return getHotTopicList(boardId, page, pageSize, false);
    }

    /**
     * As getPostTimeTopicList(long, int, int, boolean).
     */
    public List<TopicModel> getHotTopicList(long boardId, int page, int pageSize, boolean local) {
        List<TopicModel> localList = local ? getLocalTopicList(HOT_TOPIC_KEY + boardId) : null;
        return localList != null ? localList : getNetTopicList(PostsRestfulApiRequester.getTopicList(context,
                boardId, PostsRestfulApiRequester.SORT_HOT, page, pageSize), HOT_TOPIC_KEY + boardId, page);
    }

    public List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize) {
        // Essence lists are fetched without a key, so they have no kept copy.
        return getNetTopicList(PostsRestfulApiRequester.getTopicList(context, boardId,
                PostsRestfulApiRequester.SORT_ESSENCE, page, pageSize), null, page);
    }

    /**
     * The topics with a picture, the newest first, as getPostTimeTopicList(long, int, int,
     * boolean).
     */
    public List<TopicModel> getPicTopicList(int page, int pageSize, boolean local) {
        List<TopicModel> localList = local ? getLocalTopicList(PIC_TOPIC_KEY) : null;
        return localList != null ? localList : getNetTopicList(
                PostsRestfulApiRequester.getPicTopicList(context, page, pageSize), PIC_TOPIC_KEY, page);
    }

    public List<TopicModel> getUserTopicList(long userId, int page, int pageSize) {
        // Same request as getUserReplyList, which differs only in passing true; neither is kept.
        return getNetTopicList(PostsRestfulApiRequester.getUserTopicList(context, userId, false, page, pageSize),
                null, page);
    }

    public List<TopicModel> getUserReplyList(long userId, int page, int pageSize) {
        return getNetTopicList(PostsRestfulApiRequester.getUserTopicList(context, userId, true, page, pageSize),
                null, page);
    }

    public List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page, int pageSize) {
        // Search results are never kept on the device.
        return getNetTopicList(PostsRestfulApiRequester.searchTopicList(context, userId, boardId, keyword, page,
                pageSize), null, page);
    }

    public List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page,
            int pageSize) {
        // Only page 1 replaces the single surrounding copy, whatever the position or radius.
        return getNetTopicList(PostsRestfulApiRequester.getSurroundTopicList(context, longitude, latitude, radius,
                page, pageSize), SURROUND_TOPIC_KEY, page);
    }

    public List<TopicModel> getLocalSurroudTopic() {
        // Returns null, not an error list, when nothing is kept.
        return getLocalTopicList(SURROUND_TOPIC_KEY);
    }

    public List<TopicContentModel> getTopicContent(long boardId, long topicId, long userId) {
        String jsonStr = PostsRestfulApiRequester.getTopicContent(context, boardId, topicId);
        // A failure gives one TopicContentModel carrying the code, via orError.
        return orError(PostsServiceImplHelper.getTopicContent(jsonStr), jsonStr, new TopicContentModel());
    }

    public List<PostsModel> getPosts(long boardId, long topicId, int page, int pageSize) {
        String jsonStr = PostsRestfulApiRequester.getPostsList(context, boardId, topicId, page, pageSize);
        return orError(PostsServiceImplHelper.getPostsList(jsonStr), jsonStr, new PostsModel());
    }

    public List<PollItemModel> getUserPolls(long boardId, long topicId, long pollItemId) {
        // Sends the vote and parses the answer as poll items; a failure gives one PollItemModel
        // carrying the code.
        String jsonStr = PostsRestfulApiRequester.vote(context, boardId, topicId, pollItemId);
        return orError(PostsServiceImplHelper.getPollList(jsonStr), jsonStr, new PollItemModel());
    }

    public String createPublishTopicJson(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration) {
        try {
            // A JSONException while building gives null instead of a partly built string.
            return createPostJson(content, splitChar, tagImg, mentionedFriends, audioPath, audioDuration).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String createPublishPollTopicJson(List<String> pollItems) {
        JSONArray items = new JSONArray();
        // Each item becomes one string in the array, e.g. items Yes and No give ["Yes","No"].
        for (String item : pollItems) {
            items.put(item);
        }
        return items.toString();
    }

    public String createRepostTopicJson(TopicModel topicModel, String boardName, long repostTime, long boardId,
            String content, String splitChar, String tagImg, List<UserInfoModel> mentionedFriends,
            String audioPath, int audioDuration) {
        try {
            JSONArray reposted = new JSONArray();
            // A topic with no content list is reposted with an empty content array.
            if (topicModel.getTopicContentList() != null) {
                for (TopicContentModel piece : topicModel.getTopicContentList()) {
                    // Each piece of the original keeps only its type and infor.
                    reposted.put(new JSONObject().put("type", piece.getType()).put("infor", piece.getInfor()));
                }
            }
            // The new post's own content and mentions sit beside a "repost" object describing the
            // original topic.
            return createPostJson(content, splitChar, tagImg, mentionedFriends, audioPath, audioDuration)
                    .put("repost", new JSONObject().put("topic_id", topicModel.getTopicId())
                            .put("board_name", boardName).put("nick_name", topicModel.getUserNickName())
                            .put("repost_time", repostTime).put("content", reposted)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String publishTopic(long boardId, String title, String contentJson, boolean pageFromNotBoard,
            double longitude, double latitude, String locationStr, int requireLocation) {
        // The trailing null and zeros leave out the poll fields that publishPollTopic fills in.
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.publishTopic(context, boardId, title, contentJson,
                longitude, latitude, locationStr, requireLocation, null, 0, 0, 0));
    }

    public String publishPollTopic(long boardId, String title, String contentJson, int pollType, int pollVisible,
            String pollJson, long deadline, double longitude, double latitude, String locationStr,
            int requireLocation) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.publishTopic(context, boardId, title,
                contentJson == null ? createPublishTopicJson("", "", "", null, null, 0) : contentJson, longitude,
                latitude, locationStr, requireLocation, pollJson, pollType, pollVisible, deadline));
    }

    public String replyTopic(long boardId, long topicId, String contentJson, String title, long toReplyId,
            boolean isQuote, long pageFrom, double longitude, double latitude, String locationStr,
            int requireLocation) {
        // Returns the server's result code, where null is treated as success throughout these
        // services.
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.replyTopic(context, boardId, topicId,
                contentJson, title, toReplyId, isQuote, longitude, latitude, locationStr, requireLocation));
    }

    public String publishAnnounce(int boardId, int isReply, String title, String contentJson, String startDate,
            String endDate) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.publishAnnounce(context, boardId, title,
                contentJson, startDate, endDate));
    }

    public AnnoModel getAnnoDetail(long boardId, long announceId) {
        String jsonStr = PostsRestfulApiRequester.getAnnoDetail(context, boardId, announceId);
        List<AnnoModel> annoList = AnnounceServiceImplHelper.getAnnounceList(jsonStr);
        // The answer is parsed as a list, and only its first announcement is returned.
        if (annoList != null && !annoList.isEmpty()) {
            return annoList.get(0);
        }
        AnnoModel anno = new AnnoModel();
        String rs = BaseJsonHelper.formJsonRS(jsonStr);
        // An unparsed or empty answer gives a fresh model carrying the code, or -1.
        anno.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
        return anno;
    }

    public String uploadImage(String path) {
        String jsonStr = PostsRestfulApiRequester.upload(context, path);
        String uploaded = PostsServiceImplHelper.getUploadPath(jsonStr);
        // A null path means no uploaded path could be read from the answer.
        if (uploaded == null) {
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // A failure comes back as # followed by the code, e.g. "#-1" when none can be read, so
            // one string carries either result.
            return "#" + (StringUtil.isEmpty(rs) ? "-1" : rs);
        }
        return uploaded;
    }

    public String uploadAudio(String path) {
        // images and voice clips go through the same upload
        return uploadImage(path);
    }

    public String deleteTopic(long boardId, long topicId) {
        // Like the moderation calls below, this returns the result code unchanged and keeps
        // nothing on the device.
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.deleteTopic(context, boardId, topicId));
    }

    public String deleteReply(long boardId, long replyPostsId) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.deleteReply(context, boardId, replyPostsId));
    }

    public String PhysicalDelTopic(long topicId) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.physicalDelTopic(context, topicId));
    }

    public String setEssenceTopic(long boardId, long topicId, int status) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.setEssenceTopic(context, boardId, topicId, status));
    }

    public String setTopTopic(long boardId, long topicId, int status) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.setTopTopic(context, boardId, topicId, status));
    }

    public String setCloseTopic(long boardId, long topicId, int status) {
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.setCloseTopic(context, boardId, topicId, status));
    }

    public List<PostsNoticeModel> getPostsNoticeList(long userId, int page, int pageSize) {
        String jsonStr = PostsRestfulApiRequester.getPostsNoticeList(context, page, pageSize);
        return orError(PostsServiceImplHelper.getPostsNoticeList(jsonStr), jsonStr, new PostsNoticeModel());
    }

    public List<PostsNoticeModel> getAtNoticeList(long userId, int page, int pageSize) {
        String jsonStr = PostsRestfulApiRequester.getAtNoticeList(context, page, pageSize);
        // Mention notices share the parser and the PostsNoticeModel placeholder with the reply
        // notices above.
        return orError(PostsServiceImplHelper.getPostsNoticeList(jsonStr), jsonStr, new PostsNoticeModel());
    }

    public boolean updateReplyRemindState(long userId, String replyRemindIds) {
        // true only when no result code is read from the answer.
        return BaseJsonHelper.formJsonRS(PostsRestfulApiRequester.updateReplyRemindState(context,
                replyRemindIds)) == null;
    }

    public boolean getReplyNotificationFlag() {
        // Both notification flags live in SharedPreferencesDB on the device, not on the server.
        return SharedPreferencesDB.getInstance(context).getReplyNotificationFlag();
    }

    public void setReplyNotificationFlag(boolean flag) {
        SharedPreferencesDB.getInstance(context).setReplyNotificationFlag(flag);
    }

    public boolean getMentionFriendNotificationFlag() {
        return SharedPreferencesDB.getInstance(context).getMentionFriendNotificationFlag();
    }

    public void setMentionFriendNotificationFlag(boolean flag) {
        SharedPreferencesDB.getInstance(context).setMentionFriendNotificationFlag(flag);
    }

    /**
     * {"content":[pieces], "mentions":[user ids]}: text pieces (type 0, trimmed, empty ones left
     * out), images (1) and the audio (5).
     */
    private JSONObject createPostJson(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration) throws JSONException {
        // Example: content "hi|<img>a.jpg| " with splitChar "|" and tagImg "<img>" gives the
        // pieces {type 0, "hi"} and {type 1, "a.jpg"}; the blank last piece is dropped.
        JSONArray pieces = new JSONArray();
        if (!StringUtil.isEmpty(content)) {
            // Pattern.quote makes splitChar literal, so a "|" or "." splits on that character
            // instead of acting as a regex; with no splitChar the whole content is one piece.
            for (String piece : StringUtil.isEmpty(splitChar) ? new String[] { content }
                    : content.split(Pattern.quote(splitChar))) {
                // Image pieces keep any whitespace after the tag, since only text pieces are
                // trimmed.
                if (!StringUtil.isEmpty(tagImg) && piece.startsWith(tagImg)) {
                    pieces.put(new JSONObject().put("type", 1).put("infor", piece.substring(tagImg.length())));
                } else if (piece.trim().length() > 0) {
                    pieces.put(new JSONObject().put("type", 0).put("infor", piece.trim()));
                }
            }
        }
        if (!StringUtil.isEmpty(audioPath)) {
            // The audio is always the last piece, after every text and image piece.
            pieces.put(new JSONObject().put("type", 5).put("infor", audioPath).put("sound_time", audioDuration));
        }
        JSONArray mentions = new JSONArray();
        if (mentionedFriends != null) {
            for (UserInfoModel friend : mentionedFriends) {
                // Only user ids are sent; a null list gives an empty mentions array.
                mentions.put(friend.getUserId());
            }
        }
        return new JSONObject().put("content", pieces).put("mentions", mentions);
    }

    /**
     * The server's topics; with a key, its first page is kept on the device under it.
     */
    private List<TopicModel> getNetTopicList(String jsonStr, String key, int page) {
        List<TopicModel> topicList = PostsServiceImplHelper.getTopicList(jsonStr);
        // Only a parsed page 1 with a key is kept, so failures and later pages never replace the
        // kept copy.
        if (topicList != null && key != null && page == 1) {
            JsonCacheDBUtil.getInstance(context).updateJsonString(key, jsonStr);
        }
        return orError(topicList, jsonStr, new TopicModel());
    }

    /**
     * The topics kept under the key, the first marked hasNext -1 with when they were kept; null
     * when none are kept.
     */
    private List<TopicModel> getLocalTopicList(String key) {
        String[] local = JsonCacheDBUtil.getInstance(context).getJsonString(key);
        // local[0] is the kept JSON and local[1] the keep time as the decimal text of a long.
        List<TopicModel> topicList = local == null ? null : PostsServiceImplHelper.getTopicList(local[0]);
        if (topicList == null || topicList.isEmpty()) {
            return null;
        }
        // The first topic carries the markers of a kept list: hasNext -1, totalNum 0 and the keep
        // time.
        topicList.get(0).setHasNext(-1);
        topicList.get(0).setTotalNum(0);
        topicList.get(0).setLastUpdate(Long.parseLong(local[1]));
        return topicList;
    }

    /**
     * The list, or when it is null or empty after a failure, a list of the placeholder holding the
     * error code; an empty success stays empty.
     */
    static <T extends BaseModel> List<T> orError(List<T> list, String jsonStr, T placeholder) {
        // Package-private and static so FavoriteServiceImpl and FeedsServiceImpl reuse it. Trace:
        // a null list whose answer holds code E1 gives a one-element list holding the placeholder
        // with E1, and an empty list whose answer holds no code stays empty.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<T>();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // No placeholder is added when no code can be read, so the caller then sees an empty
            // list.
            if (!StringUtil.isEmpty(rs)) {
                placeholder.setErrorCode(rs);
                list.add(placeholder);
            }
        }
        // The result is either the caller's own list or a new one.
        return list;
    }
}
