package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * Topics and replies. The lists never return null: a failure gives one model holding the error
 * code, and the first model of a page holds its paging. The actions return null on success,
 * else the error code.
 */
public interface PostsService {

    /**
     * A board's topics (boardId 0: all boards), those on top first, then by their last reply.
     */
    List<TopicModel> getTopicList(long boardId, int page, int pageSize);

    /**
     * A board's topics, the newest first.
     */
    List<TopicModel> getPostTimeTopicList(long boardId, int page, int pageSize);

    /**
     * A board's topics, those with the most replies first.
     */
    List<TopicModel> getHotTopicList(long boardId, int page, int pageSize);

    List<TopicModel> getEssenceTopicList(long boardId, int page, int pageSize);

    List<TopicModel> getUserTopicList(long userId, int page, int pageSize);

    /**
     * The topics the user replied in.
     */
    List<TopicModel> getUserReplyList(long userId, int page, int pageSize);

    /**
     * The topics of the board (0: all) whose title or text holds the keyword.
     */
    List<TopicModel> searchTopicList(long userId, long boardId, String keyword, int page, int pageSize);

    /**
     * The topics published within radius metres (0: the server's default) of the position, the
     * nearest first; the first page is kept on the device.
     */
    List<TopicModel> getNetSurroudTopic(double longitude, double latitude, int radius, int page, int pageSize);

    /**
     * The nearby topics kept on the device; null when none are kept.
     */
    List<TopicModel> getLocalSurroudTopic();

    /**
     * A topic's content; its first piece carries the topic's poll and the topic it reposts.
     */
    List<TopicContentModel> getTopicContent(long boardId, long topicId, long userId);

    /**
     * A topic's page: on page 1 the topic (postType 1), then its replies (postType 2) in order.
     */
    List<PostsModel> getPosts(long boardId, long topicId, int page, int pageSize);

    /**
     * Votes for the option; the poll's options with their votes.
     */
    List<PollItemModel> getUserPolls(long boardId, long topicId, long pollItemId);

    /**
     * The content of a post to publish: the text is cut at splitChar, and a piece that starts
     * with tagImg names an uploaded image; the audio (when audioPath is not empty) follows.
     */
    String createPublishTopicJson(String content, String splitChar, String tagImg,
            List<UserInfoModel> mentionedFriends, String audioPath, int audioDuration);

    /**
     * A poll's options, in order.
     */
    String createPublishPollTopicJson(List<String> pollItems);

    /**
     * The content of a repost: the new text, as createPublishTopicJson makes it, and the topic it
     * reposts.
     */
    String createRepostTopicJson(TopicModel topicModel, String boardName, long repostTime, long boardId,
            String content, String splitChar, String tagImg, List<UserInfoModel> mentionedFriends,
            String audioPath, int audioDuration);

    String publishTopic(long boardId, String title, String contentJson, boolean pageFromNotBoard,
            double longitude, double latitude, String locationStr, int requireLocation);

    /**
     * deadline: the days the poll stays open, 0 for no end.
     */
    String publishPollTopic(long boardId, String title, String contentJson, int pollType, int pollVisible,
            String pollJson, long deadline, double longitude, double latitude, String locationStr,
            int requireLocation);

    /**
     * A reply to the topic; with isQuote it quotes the reply toReplyId.
     */
    String replyTopic(long boardId, long topicId, String contentJson, String title, long toReplyId,
            boolean isQuote, long pageFrom, double longitude, double latitude, String locationStr,
            int requireLocation);

    /**
     * startDate and endDate are yyyy-MM-dd.
     */
    String publishAnnounce(int boardId, int isReply, String title, String contentJson, String startDate,
            String endDate);

    AnnoModel getAnnoDetail(long boardId, long announceId);

    /**
     * The name the uploaded image is stored under, or "#" and the error code.
     */
    String uploadImage(String path);

    /**
     * The name the uploaded voice clip is stored under, or "#" and the error code.
     */
    String uploadAudio(String path);

    String deleteTopic(long boardId, long topicId);

    String deleteReply(long boardId, long replyPostsId);

    /**
     * Removes the topic for good.
     */
    String PhysicalDelTopic(long topicId);

    /**
     * status 1 sets the mark, 0 clears it.
     */
    String setEssenceTopic(long boardId, long topicId, int status);

    String setTopTopic(long boardId, long topicId, int status);

    String setCloseTopic(long boardId, long topicId, int status);

    /**
     * The logged-in user's reply notices, the newest first.
     */
    List<PostsNoticeModel> getPostsNoticeList(long userId, int page, int pageSize);

    /**
     * The posts that mention (@) the logged-in user, as notices, the newest first.
     */
    List<PostsNoticeModel> getAtNoticeList(long userId, int page, int pageSize);

    /**
     * Marks the notices (comma-separated ids) read; true on success.
     */
    boolean updateReplyRemindState(long userId, String replyRemindIds);

    /**
     * Whether new replies are notified; kept on the device, true until turned off.
     */
    boolean getReplyNotificationFlag();

    void setReplyNotificationFlag(boolean flag);

    boolean getMentionFriendNotificationFlag();

    void setMentionFriendNotificationFlag(boolean flag);
}
