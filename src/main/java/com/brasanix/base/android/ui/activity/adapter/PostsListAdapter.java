/*
 * Binds a forum thread page to list rows: getView sends rows of post type 1 to getTopicView and
 * all others to getReplyView, and each of those reuses or inflates a row, fills a holder of view
 * references, draws a normal or a deleted layout, then places ads through MCAdExhibitionHelper.
 * The topic's model, holder, content list, poll, repost data and its once-built function menu live
 * in fields. Reply rows, click listeners and the inner AsyncTasks read those fields later, so they
 * reflect whichever topic row was bound, or whichever topic setPostsList assigned, most recently.
 * Server work such as deleting, favoriting, voting and moderation runs in AsyncTasks whose success
 * callbacks change model flags, swap menu labels in place or redraw the poll. Other actions pass
 * through LoginInterceptor checks and open activities by intent. Images load through
 * AsyncTaskLoaderImage, and their results are posted back through the shared Handler.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.ModeratorActivity;
import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.ReplyTopicActivity;
import com.brasanix.base.android.ui.activity.ReportActivity;
import com.brasanix.base.android.ui.activity.RepostTopicActivity;
import com.brasanix.base.android.ui.activity.UserBannedActivity;
import com.brasanix.base.android.ui.activity.UserShieldedActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.PostsReplyAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.PostsTopicAdapterHolder;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.CancelBannedShieldedAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.CloseTopicAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.EssenceTopicAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.FollowUserAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.PhysicalDelTopicAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.TopTopicAsyncTask;
import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.android.ui.activity.fragmentActivity.ImageViewerFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.MsgChatRoomFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.android.ui.activity.view.MCFooterPagerBar;
import com.brasanix.base.android.ui.activity.view.MCLevelView;
import com.brasanix.base.android.ui.activity.view.MCPollSelectBar;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCForumReverseList;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.constant.MentionFriendConstant;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.RepostTopicModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits context, resource, inflater and getSoundView from BaseSoundListAdapter; every lookup of
 * a view, string, drawable or layout by name in this class goes through that inherited resource
 * field.
 */
public class PostsListAdapter extends BaseSoundListAdapter implements
        MCConstant, MentionFriendConstant {

    /**
     * Handler that updateImageView posts finished bitmaps to, so each ImageView is changed on the
     * thread this handler belongs to rather than on the loader's callback thread.
     */
    private Handler mHandler;

    /**
     * Image loader supplied by the caller; updateImageView uses it only while the picture-mode
     * flag in SharedPreferencesDB is set, so with the flag off no remote image is requested.
     */
    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    public final int TOPIC_DETAIL = 1;

    public final int TOPIC_SHORT = 0;

    /**
     * Board of the thread; it is sent with the delete, favorite, poll, top, essence and close
     * requests and put into reply, repost and moderation intents, and it is narrowed to int for
     * the ban and shield cancel tasks.
     */
    private long boardId;

    private String boardName;

    /**
     * Backing rows for getCount and getItem; setPostsList and updateLabView inspect row 0's post
     * type to tell whether the topic heads the page.
     */
    private List<PostsModel> postsList;

    /**
     * Answers login state, the logged-in id and whether the current user is an admin; isShowAdmin
     * and the poll code ask it on each call instead of caching the answers.
     */
    private UserService userService;

    private SoundModel currSoundModel;

    private SoundModel lastSoundModel;

    private PostsAudioAdapterHolder currAudioAdapterHolder;

    private PostsAudioAdapterHolder lastAudioAdapterHolder;

    // 帖子评论层高位置索引
    private int POSTS_POSITION;

    // 帖子正楼高位置索引
    private int MAIN_POSTS_POSITION;

    /**
     * Topic thumbnail from the caller; when non-empty, updatePostTopicNormalView flags the topic
     * model as having an image, which sends the topic's share button down the image-sharing path.
     */
    private String thumbnailUrl;

    private String thumbnailBaseUrl;

    /**
     * Ads keyed by a slot number; this class only ever reads key 1, and a null map stops
     * setPostsAdapterHolder from adding reply ads.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    /**
     * Passed unchanged into each MCAdExhibitionHelper call.
     */
    private MCAdHelper mcAdHelper;

    /**
     * Gallery for the image viewer holding topic images, then repost images, then reply images;
     * rebuilt by the constructor and by setPostsList so taps show the current page.
     */
    private ArrayList<RichImageModel> richImageModelList;

    private int topicShowType = TOPIC_SHORT;

    private boolean isTopicLoaded = false;

    /**
     * Rich content of the topic, taken from topicModel by setPostsList and
     * updatePostTopicNormalView; getAllImageUrl reads it through getTopicContentList to put topic
     * images first in the gallery.
     */
    private List<TopicContentModel> topicContentList;

    /**
     * Holder of the topic row bound most recently by getTopicView; reply rows and UserPollTask
     * reach the topic row's views through it, and it stays null until a topic row has been drawn.
     */
    private PostsTopicAdapterHolder topicHolder;

    private boolean hasThumbnailImg = false;

    /**
     * Logged-in id read once at construction; it is compared with author ids to drop follow and
     * message items, to offer delete on one's own posts and to leave out the friend tag on one's
     * own rows.
     */
    private long currentUserId = 0;

    /**
     * Poll of the topic, taken from the first content element; UserPollTask writes the fresh vote
     * counts back into it.
     */
    private PollTopicModel pollModel;

    /**
     * Repost data taken from the first content element of the topic; its images join the gallery
     * and updateTopicRepostView draws it inside the topic row.
     */
    private RepostTopicModel repostTopicModel;

    /**
     * Pushed in through setClose and rewritten to 1 or 0 by the close and reopen callbacks;
     * getTopicView copies it into the topic status only when it equals POSTS_STATUS_CLOSE, so 1 or
     * 0 leave the server's status untouched.
     */
    private int close;

    /**
     * Pushed in through setTop and copied into the topic model on every bind, overriding whatever
     * top value the model already held.
     */
    private int top;

    /**
     * Pushed in through setEssence and copied into the topic model on every bind, like top.
     */
    private int essence;

    /**
     * Topic kind supplied by the caller; the value 1 marks a poll topic and makes both topic and
     * reply binds show the poll icon in the topic row.
     */
    private int topicType = 0;

    /**
     * Labels of the topic menu, built once by initTopicFunctionDialog; taps are matched against
     * these labels by text, and the top, essence and close callbacks replace a label at its index
     * so the list order stays aligned with the dialog items.
     */
    private List<String> topicFunctionList = null;

    /**
     * Builder kept so the same menu can be shown again; after a label swap the callbacks call
     * setItems on it again, and the more button does nothing while it is still null.
     */
    private AlertDialog.Builder topicFunctionDialog;

    /**
     * Poll bars currently ticked; publishPoll sends a vote only when this holds exactly one bar.
     */
    private List<MCPollSelectBar> selectedPollViewList;

    /**
     * All poll bars in item order; updatePollResultView pairs bar i with poll item i, so this list
     * must be rebuilt whenever pollItemList is.
     */
    private List<MCPollSelectBar> pollViewList;

    /**
     * Local store of vote end times per user and topic; UserPollTask writes one a day ahead and
     * updatePollLayoutView reads it to decide whether submit is shown.
     */
    private PollPostsDBUtil postsDBUtil;

    /**
     * Poll items currently shown; replaced by updatePollLayoutView from the poll model and by
     * UserPollTask with the server's counts.
     */
    private List<PollItemModel> pollItemList;

    /**
     * Blocking progress dialog created in UserPollTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog loadDialog;

    /**
     * Forum key read once at construction and passed to every ad call.
     */
    private String appKey;

    private DialogInterface.OnClickListener topicFunctionItemListener;

    /**
     * Created lazily by FavoriteAsyncTask.onPreExecute on the first favorite tap and reused by
     * later taps.
     */
    private FavoriteService favoriteService;

    /**
     * Topic of the thread, shared by the topic row, reply and share listeners on reply rows,
     * voting, favoriting and DeleteTopicTask; replaced on each topic bind and by setPostsList.
     */
    private TopicModel topicModel;

    /**
     * Topic status meaning closed; initTopicFunctionDialog offers reopening for it, and
     * getTopicView forces it into the model when close holds this value.
     */
    private int POSTS_STATUS_CLOSE = 2;

    /**
     * Rows per page, used for floor numbers and ad placement; setPostsAdapterHolder divides by
     * pageSize / 2, so it must be at least 2 whenever reply ads are placed there.
     */
    private int pageSize;

    /**
     * Asked by isShowAdmin whether the logged-in user may moderate this board.
     */
    private ModeratorService moderatorService;

    /**
     * Ad exhibition keys for reply rows and the topic row; the empty defaults are replaced from
     * string resources in the constructor.
     */
    private String EXHIBITION_BOARD = "";
    private String EXHIBITION_TOPIC = "";

    public PostsListAdapter(Context context, List<PostsModel> postsList,
            long boardId, String boardName, String thumbnailBaseUrl,
            String thumbnailUrl, Handler mHandler, LayoutInflater inflater,
            MCAdHelper mcAdHelper, int pageSize, int topicType, AsyncTaskLoaderImage asyncTaskLoaderImage) {
        // The base constructor runs first and supplies the context and inflater fields that the
        // following lines use.
        super(context, context.toString(), inflater);
        this.postsList = postsList;
        this.mHandler = mHandler;
        // Assigned before any other line touches resources, since every view, string and drawable
        // lookup in this class depends on it.
        resource = MCResource.getInstance(this.context);
        this.boardId = boardId;
        this.boardName = boardName;
        this.thumbnailBaseUrl = thumbnailBaseUrl;
        this.thumbnailUrl = thumbnailUrl;
        // Built before topicModel and topicContentList are set, so at this point the gallery holds
        // reply images only; setPostsList rebuilds it once the topic content is known. A null or
        // empty list yields null here.
        this.richImageModelList = getAllImageUrl(postsList);
        this.userService = new UserServiceImpl(context);
        this.currentUserId = userService.getLoginUserId();
        this.mcAdHelper = mcAdHelper;
        this.appKey = new ForumServiceImpl().getForumKey(context);
        this.pageSize = pageSize;
        this.topicType = topicType;
        this.selectedPollViewList = new ArrayList<MCPollSelectBar>();
        this.pollViewList = new ArrayList<MCPollSelectBar>();
        this.postsDBUtil = PollPostsDBUtil.getInstance(context);
        this.pollItemList = new ArrayList<PollItemModel>();
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;

        EXHIBITION_BOARD = context.getResources().getString(
                resource.getStringId("mc_forum_exhibition_board"));
        // Both position indexes are stored as decimal text in string resources; a value that is
        // not an integer throws NumberFormatException and aborts construction.
        MAIN_POSTS_POSITION = new Integer(context.getResources().getString(
                resource.getStringId("mc_forum_main_posts_position")));
        POSTS_POSITION = new Integer(context.getResources().getString(
                resource.getStringId("mc_forum_posts_position")));
        EXHIBITION_TOPIC = context.getResources().getString(
                resource.getStringId("mc_forum_exhibition_topic"));
        moderatorService = new ModeratorServiceImpl(context);
    }

    /**
     * Builds share text as "#title#", a newline, then at most 70 characters of body: the topic
     * content when replyModel is null, otherwise the reply's short content. A 100-character body
     * is cut to characters 0 to 69. Any exception, such as a null topicModel or null content,
     * yields an empty string instead of propagating to the share button.
     */
    private String getShareContent(TopicModel topicModel, ReplyModel replyModel) {
        String shareContent = "";
        try {
            String top = "#" + topicModel.getTitle() + "#\n";
            if (replyModel == null) {
                if (topicModel.getContent().length() <= 70) {

                    shareContent = top + topicModel.getContent();
                } else {
                    shareContent = top
                            + topicModel.getContent().substring(0, 70);
                }

            } else {
                if (replyModel.getShortContent().length() <= 70) {
                    shareContent = top + replyModel.getShortContent();

                } else {
                    shareContent = top
                            + replyModel.getShortContent().substring(0, 70);
                }

            }
        } catch (Exception e) {
            shareContent = "";
        }
        return shareContent;

    }

    /**
     * Builds the avatar menu for a reply's author. Add friend disappears when the author is
     * already followed, and both add friend and send message disappear on one's own reply. When
     * isShowAdmin allows it, ban and shield items follow, each offering the action or its undo
     * according to the author's current flag, plus moderator setting for admins. The menu is
     * rebuilt on each tap, so flags changed by earlier actions show up next time.
     */
    private void getUserFunctionDialog(final ReplyModel replyModel) {
        final List<String> list = new ArrayList<String>();
        final String addFriend = resource.getString("mc_forum_add_friend");
        final String sendMsg = resource.getString("mc_forum_send_msg");
        final String visitHome = resource.getString("mc_forum_visit_user_home");

        list.add(addFriend);
        list.add(sendMsg);
        list.add(visitHome);

        if (replyModel.isFollow()) {
            list.remove(addFriend);
        }
        if (replyModel.getReplyUserId() == currentUserId) {
            list.remove(sendMsg);
            list.remove(addFriend);
        }

        if (isShowAdmin(replyModel.getRoleNum())) {
            if (!replyModel.getBannedUser()) {
                list.add(resource.getString("mc_forum_banned"));
            } else {
                list.add(resource.getString("mc_forum_cancel_banned"));
            }
            if (!replyModel.getShieldedUser()) {
                list.add(resource.getString("mc_forum_shielded"));
            } else {
                list.add(resource.getString("mc_forum_cancel_shielded"));
            }
            if (userService.currentUserIsAdmin()) {
                list.add(resource.getString("mc_forum_moderator_setting"));
            }
        }

        // The listener looks up function[which] in this same array and compares it with the
        // labels, so taps are dispatched by text and any order of items works.
        final String[] function = MCForumReverseList.convertListToArray(list);
        new AlertDialog.Builder(context).setTitle(
                resource.getString("mc_forum_topic_function")).setItems(
                function, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(addFriend)) {
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            // With a null target class the interceptor serves only as a login
                            // gate; the follow request starts only when it returns true.
                            if (LoginInterceptor.doInterceptorByDialog(context,
                                    resource, null, map)) {
                                FollowUserAsyncTask followUserAsyncTask = new FollowUserAsyncTask(
                                        context.getApplicationContext(),
                                        resource, currentUserId, replyModel
                                                .getReplyUserId(), replyModel
                                                .getUserNickName());
                                followUserAsyncTask
                                        .setTaskExecuteDelegate(new TaskExecuteDelegate() {

                                            public void executeSuccess() {
                                                // Only the local model is marked as followed, so the
                                                // next menu built for this reply leaves out add
                                                // friend; a failed follow leaves the model
                                                // unchanged.
                                                replyModel.setFollow(true);

                                            }

                                            public void executeFail() {
                                            }
                                        });
                                followUserAsyncTask.execute();
                            }
                        } else if (function[which].equals(sendMsg)) {
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            // The map mirrors the intent extras below and is handed to the
                            // interceptor together with the chat activity class.
                            map.put("chatUserId", replyModel.getReplyUserId());
                            map.put("chatUserNickname", replyModel
                                    .getUserNickName());

                            if (LoginInterceptor.doInterceptorByDialog(context,
                                    resource,
                                    MsgChatRoomFragmentActivity.class, map)) {
                                Intent intent = new Intent(context,
                                        MsgChatRoomFragmentActivity.class);
                                intent.putExtra("chatUserId", replyModel
                                        .getReplyUserId());
                                intent.putExtra("chatUserNickname", replyModel
                                        .getUserNickName());
                                context.startActivity(intent);
                            }

                        } else if (function[which].equals(visitHome)) {
                            // Cast to Activity, so the adapter's context must be an Activity for
                            // this item to work.
                            MCForumHelper.gotoUserInfo((Activity) context,
                                    resource, replyModel.getReplyUserId());
                        } else if (function[which].equals(resource
                                .getString("mc_forum_banned"))) {

                            setUserBanned(replyModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_cancel_banned"))) {
                            cancelUserBanned(replyModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_shielded"))) {
                            setUserShielded(replyModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_cancel_shielded"))) {
                            cancelUserShielded(replyModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_moderator_setting"))) {
                            setModerator(replyModel);
                        }

                    }
                }).show();
    }

    /**
     * Topic-author version of the reply menu above, driven by the topic author's id, follow flag,
     * role and ban and shield flags; its moderation items call the TopicModel overloads.
     */
    private void getUserFunctionDialog(final TopicModel topicModel) {
        final List<String> list = new ArrayList<String>();
        final String addFriend = resource.getString("mc_forum_add_friend");
        final String sendMsg = resource.getString("mc_forum_send_msg");
        final String visitHome = resource.getString("mc_forum_visit_user_home");
        list.add(addFriend);
        list.add(sendMsg);
        list.add(visitHome);

        if (topicModel.isFollow()) {
            list.remove(addFriend);
        }
        if (topicModel.getUserId() == currentUserId) {
            list.remove(sendMsg);
            list.remove(addFriend);
        }

        if (isShowAdmin(topicModel.getRoleNum())) {
            if (!topicModel.getBannedUser()) {
                list.add(resource.getString("mc_forum_banned"));
            } else {
                list.add(resource.getString("mc_forum_cancel_banned"));
            }
            if (!topicModel.getShieldedUser()) {
                list.add(resource.getString("mc_forum_shielded"));
            } else {
                list.add(resource.getString("mc_forum_cancel_shielded"));
            }
            if (userService.currentUserIsAdmin()) {
                list.add(resource.getString("mc_forum_moderator_setting"));
            }
        }

        final String[] function = MCForumReverseList.convertListToArray(list);
        new AlertDialog.Builder(context).setTitle(
                resource.getString("mc_forum_topic_function")).setItems(
                function, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(addFriend)) {
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            if (LoginInterceptor.doInterceptorByDialog(context,
                                    resource, null, map)) {
                                FollowUserAsyncTask followUserAsyncTask = new FollowUserAsyncTask(
                                        context.getApplicationContext(),
                                        resource, currentUserId, topicModel
                                                .getUserId(), topicModel
                                                .getUserNickName());
                                followUserAsyncTask
                                        .setTaskExecuteDelegate(new TaskExecuteDelegate() {

                                            public void executeSuccess() {
                                                topicModel.setFollow(true);
                                            }

                                            public void executeFail() {
                                            }
                                        });
                                followUserAsyncTask.execute();
                            }
                        } else if (function[which].equals(sendMsg)) {
                            HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                            map.put("chatUserId", topicModel.getUserId());
                            map
                                    .put("chatUserNickname", topicModel
                                            .getUserNickName());

                            if (LoginInterceptor.doInterceptorByDialog(context,
                                    resource,
                                    MsgChatRoomFragmentActivity.class, map)) {
                                Intent intent = new Intent(context,
                                        MsgChatRoomFragmentActivity.class);
                                intent.putExtra("chatUserId", topicModel
                                        .getUserId());
                                intent.putExtra("chatUserNickname", topicModel
                                        .getUserNickName());
                                context.startActivity(intent);
                            }

                        } else if (function[which].equals(visitHome)) {
                            MCForumHelper.gotoUserInfo((Activity) context,
                                    resource, topicModel.getUserId());
                        } else if (function[which].equals(resource
                                .getString("mc_forum_banned"))) {

                            setUserBanned(topicModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_cancel_banned"))) {
                            cancelUserBanned(topicModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_shielded"))) {
                            setUserShielded(topicModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_cancel_shielded"))) {
                            cancelUserShielded(topicModel);
                        } else if (function[which].equals(resource
                                .getString("mc_forum_moderator_setting"))) {
                            setModerator(topicModel);
                        }
                    }
                }).show();
    }

    /**
     * Scans for a row of post type 1 and stops at the first; an empty list gives false.
     * getReplyView uses the answer to choose between setPostsAdapterHolder and the helper's own ad
     * placement.
     */
    private boolean havePostsTopic() {
        boolean havePostsTopic = false;
        int listSize = postsList.size();
        for (int i = 0; i < listSize; i++) {
            PostsModel pModel = postsList.get(i);
            // 1: 主题帖
            if (pModel.getPostType() == 1) {
                havePostsTopic = true;
                break;
            }
        }

        return havePostsTopic;
    }

    private void hideLoadingBox(PostsTopicAdapterHolder topicHolder) {
        if (topicHolder.getLoadingContainer().getVisibility() == View.VISIBLE) {
            topicHolder.getLoadingContainer().setVisibility(View.GONE);

        }
    }

    /**
     * Attaches the topic row's listeners on every bind. Each closure captures the topicModel and
     * holder passed in, while the more, delete and poll handlers read the shared fields at tap
     * time.
     */
    private void initPostsTopicActions(View view,
            final PostsTopicAdapterHolder topicHolder,
            final TopicModel topicModel) {
        // 收藏
        topicHolder.getTopicFavoriteBtn().setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        if (LoginInterceptor.doInterceptor(context, null, null)) {
                            // Disabled until FavoriteAsyncTask.onPostExecute re-enables it, which
                            // keeps repeated taps from sending overlapping add or remove requests.
                            topicHolder.getTopicFavoriteBtn().setEnabled(false);
                            // The arguments are read back by position and cast to Integer, Long,
                            // Long and ImageButton, so their order and boxed types must match
                            // doInBackground.
                            new FavoriteAsyncTask().execute(topicModel
                                    .getIsFavor(), topicModel.getTopicId(),
                                    boardId, topicHolder.getTopicFavoriteBtn());
                        }
                    }

                });

        // 分享
        topicHolder.getTopicShareBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        String shareContent = getShareContent(topicModel, null);
                        // The 70-character test counts the whole share text including the
                        // "#title#" prefix: a 70-character body under title "Hi" gives 5 + 70 = 75
                        // characters and takes the image path, as does any topic flagged as having
                        // an image. The suffix -1 here, against -0 on reply shares, keeps the two
                        // kinds of id apart.
                        if (topicModel.isHasImg()
                                || shareContent.length() > 70) {
                            MCForumLaunchShareHelper
                                    .shareContentWithImageUrl(
                                            shareContent, topicModel
                                                    .getTopicId()
                                                    + "-" + 1, "", "", context);

                        } else {
                            MCForumLaunchShareHelper.shareContent(
                                    shareContent, "", "", context);
                        }

                    }
                });

        // 回复
        topicHolder.getTopicReplyBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                        map.put("boardId", boardId);
                        map.put("boardName", boardName);
                        map.put("topicId", topicModel.getTopicId());
                        // -1 as the target reply id addresses the topic itself; reply rows pass
                        // their own reply id here instead.
                        map.put("toReplyId", -1L);
                        map.put("isQuoteTopic", true);
                        // The context is cast to PostsActivity to read the participant list, so
                        // this adapter only works inside that activity; the same list goes into
                        // both the interceptor map and the intent.
                        ArrayList<UserInfoModel> list = ((PostsActivity) context)
                                .getPostsUserList();
                        map.put("postsUserList", list);
                        if (LoginInterceptor.doInterceptor(context,
                                ReplyTopicActivity.class, map)) {
                            Intent intent = new Intent(context,
                                    ReplyTopicActivity.class);
                            intent.putExtra("boardId", boardId);
                            intent.putExtra("boardName", boardName);
                            intent.putExtra("topicId", topicModel.getTopicId());
                            intent.putExtra("toReplyId", -1L);
                            intent.putExtra("isQuoteTopic", true);
                            intent.putExtra("postsUserList", list);
                            context.startActivity(intent);
                        }
                    }
                });

        // Dialog
        topicHolder.getTopicMoreBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The builder exists only after initTopicFunctionDialog has run for a live
                        // topic; while it is null the tap does nothing.
                        if (topicFunctionDialog != null) {
                            topicFunctionDialog.show();
                        }
                    }
                });

        // 点击图像
        topicHolder.getTopicUserImg().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        getUserFunctionDialog(topicModel);
                    }
                });

        // 删除话题
        topicHolder.getTopicDeleteBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The 1 selects topic deletion in DeleteTopicTask, and the delete button
                        // is passed so the task can disable it and re-enable it on failure.
                        AlertDialog.Builder builder = initExitAlertDialog(
                                topicHolder.getTopicDeleteBtn(), 1, boardId,
                                topicModel.getTopicId());
                        builder.show();
                    }
                });

        // 投票
        topicHolder.getPollSubmitBtn().setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        // Votes at once when logged in; otherwise the interceptor gets a null
                        // target and publishPoll runs only if it reports true.
                        if (userService.isLogin()) {
                            publishPoll();
                        } else {
                            if (LoginInterceptor.doInterceptor(context, null,
                                    null)) {
                                publishPoll();
                            }
                        }

                    }
                });

    }

    /**
     * Looks up every topic-row view by resource name; the layout inflated from
     * mc_forum_posts_topic_item must contain all these ids, since a missing one leaves a null in
     * the holder that later binds dereference.
     */
    private void initPostsTopicAdapterHolder(View view,
            PostsTopicAdapterHolder topicHolder) {
        topicHolder.setTopicUserImg((ImageView) view.findViewById(resource
                .getViewId("mc_forum_topic_user_img")));
        topicHolder.setRoleImg((ImageView) view.findViewById(resource.getViewId("mc_forum_role_img")));
        topicHolder.setUserRoleText((TextView) view.findViewById(resource
                .getViewId("mc_forum_role_text")));
        topicHolder.setTopicTitleText((TextView) view.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));
        topicHolder.setTopicUserText((TextView) view.findViewById(resource
                .getViewId("mc_forum_topic_user_text")));
        topicHolder.setTopicTimeText((TextView) view.findViewById(resource
                .getViewId("mc_forum_topic_time_text")));
        topicHolder.setTopicContentText((TextView) view.findViewById(resource
                .getViewId("mc_forum_topic_content_text")));
        topicHolder.setTopicThumbnailImg((ImageView) view.findViewById(resource
                .getViewId("mc_forum_topic_thumbnail_img")));
        topicHolder.setTopicMoreImg((ImageView) view.findViewById(resource
                .getViewId("mc_forum_topic_more_img")));
        topicHolder.setTopicFavoriteBtn((ImageButton) view
                .findViewById(resource.getViewId("mc_forum_topic_favorite_btn")));
        topicHolder.setTopicShareBtn((ImageButton) (view.findViewById(resource
                .getViewId("mc_forum_topic_share_btn"))));
        topicHolder.setTopicReplyBtn((ImageButton) (view.findViewById(resource
                .getViewId("mc_forum_topic_reply_btn"))));
        topicHolder.setTopicDeleteBtn((ImageButton) (view.findViewById(resource
                .getViewId("mc_forum_topic_delete_btn"))));
        topicHolder.setTopicMoreBtn((ImageButton) (view.findViewById(resource
                .getViewId("mc_forum_topic_more_btn"))));
        topicHolder.setTopicContentLayout((LinearLayout) (view
                .findViewById(resource.getViewId("mc_forum_topic_content_layout"))));
        topicHolder.setTopicMoreBtn((ImageButton) (view.findViewById(resource
                .getViewId("mc_forum_topic_more_btn"))));
        topicHolder.setLoadingContainer((RelativeLayout) view
                .findViewById(resource.getViewId("mc_forum_loading_container")));
        topicHolder.setProgressBar((MCProgressBar) view.findViewById(resource
                .getViewId("mc_forum_progress_bar")));
        topicHolder.setPollImg((ImageView) view.findViewById(resource
                .getViewId("mc_froum_poll_img")));

        topicHolder.setAdViewBox((RelativeLayout) view.findViewById(resource
                .getViewId("mc_ad_box")));

        topicHolder.setPollLayout((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_poll_layout")));
        topicHolder.setPollSelectLayout((LinearLayout) view
                .findViewById(resource.getViewId("mc_forum_poll_select_layout")));
        topicHolder.setPollSubmitBtn((Button) view.findViewById(resource
                .getViewId("mc_froum_poll_submit_btn")));
        topicHolder.setPollRsLayout((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_poll_rs_layout")));
        topicHolder.setPollTitleText((TextView) view.findViewById(resource
                .getViewId("mc_forum_poll_title_text")));

        topicHolder.setLocationBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_posts_location_box")));
        topicHolder.setLocationText((TextView) view.findViewById(resource
                .getViewId("mc_forum_topic_location_text")));
        topicHolder.setLevelBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_level_box")));

        topicHolder.setRepostBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_posts_repost_box")));
        topicHolder.setRepostUserName((TextView) view.findViewById(resource
                .getViewId("mc_forum_posts_repost_user_name")));

        topicHolder.setRepostContentLayout((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_posts_repost_content_layout")));

        topicHolder.setRepostBoardName((TextView) view.findViewById(resource
                .getViewId("mc_forum_posts_repost_board_name")));
        topicHolder.setRepostTime((TextView) view.findViewById(resource
                .getViewId("mc_forum_posts_repost_time")));

        topicHolder.setLevelBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_level_box")));

        // Widens the tap area of the four small action buttons by 10 through MCTouchUtil, keeping
        // the visible icons small.
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicFavoriteBtn(), 10);
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicShareBtn(), 10);
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicReplyBtn(), 10);
        MCTouchUtil.createTouchDelegate(topicHolder.getTopicDeleteBtn(), 10);

    }

    /**
     * 初始化回复列表适配层元素
     */
    private void initReplyListAdapterHolder(View view,
            PostsReplyAdapterHolder holder) {
        // Resolves reply-row views by name against mc_forum_posts_reply_item; getReplyView calls
        // this only for freshly inflated rows and then stores the holder as the view's tag.
        holder.setReplyUserImg((ImageView) view.findViewById(resource
                .getViewId("mc_forum_reply_user_img")));
        holder.setRoleImg((ImageView) view.findViewById(resource.getViewId("mc_forum_role_img")));
        holder.setUserRoleText((TextView) view.findViewById(resource
                .getViewId("mc_forum_role_text")));
        holder.setReplyUserText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_user_text")));
        holder.setReplyTimeText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_time_text")));
        holder.setReplyContentText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_content_text")));

        holder.setReplyContentLayout((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_reply_content_layout")));

        holder.setReplyQuoteContentText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_quote_content_text")));
        holder.setReplyShareBtn((ImageButton) view.findViewById(resource
                .getViewId("mc_forum_reply_share_btn")));
        holder.setReplyReplyBtn((ImageButton) view.findViewById(resource
                .getViewId("mc_forum_reply_reply_btn")));
        holder.setReplyMoreBtn((ImageButton) view.findViewById(resource
                .getViewId("mc_forum_reply_more_btn")));
        holder.setReplyDeleteBtn((ImageButton) view.findViewById(resource
                .getViewId("mc_forum_reply_delete_btn")));

        holder.setReplyMoreBtn((ImageButton) view.findViewById(resource
                .getViewId("mc_forum_reply_more_btn")));
        holder.setLevelBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_reply_level_box")));

        holder.setReplyLabText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_lab_text")));

        holder.setLocationBox((LinearLayout) view.findViewById(resource
                .getViewId("mc_forum_posts_location_box")));
        holder.setLocationText((TextView) view.findViewById(resource
                .getViewId("mc_forum_reply_location_text")));

        holder.setAdViewBox((RelativeLayout) view.findViewById(resource
                .getViewId("mc_ad_box")));

        // Reply rows carry an ad header box besides the ad box, since setPostsAdapterHolder can
        // put one ad above a reply and another below the last one.
        holder.setAdViewHeaderBox((RelativeLayout) view.findViewById(resource
                .getViewId("mc_ad_header_box")));
    }

    /**
     * Builds the topic menu once: forward first, then the moderation set (top, essence and close
     * toggles showing the action or its undo, plain delete and physical delete) when isShowAdmin
     * allows it for the topic's author, a plain delete for one's own topic, or the two report
     * items otherwise. It reads the topicModel field, which must be set before the first call.
     */
    private void initTopicFunctionDialog() {
        if (topicFunctionDialog == null || topicFunctionList == null) {
            topicFunctionList = new ArrayList<String>();

            // 转发
            topicFunctionList.add(resource
                    .getString("mc_forum_topic_function_forward"));

            if (isShowAdmin(topicModel.getRoleNum())) {
                // A top value of 1 means pinned, so the menu offers to unpin; any other value
                // offers to pin. Essence below uses the same test on 1.
                if (topicModel.getTop() == 1) {
                    topicFunctionList.add(resource.getString("mc_forum_cancel_top"));
                } else {
                    topicFunctionList.add(resource.getString("mc_forum_top"));
                }

                if (topicModel.getEssence() == 1) {
                    topicFunctionList.add(resource.getString("mc_forum_cancel_essence"));
                } else {
                    topicFunctionList.add(resource.getString("mc_forum_add_essence"));
                }
                // Status 2 counts as closed, so the menu offers reopening instead of closing.
                if (topicModel.getStatus() == POSTS_STATUS_CLOSE) {
                    topicFunctionList.add(resource.getString("mc_forum_cancel_close"));
                } else {
                    topicFunctionList.add(resource.getString("mc_forum_close"));
                }

                topicFunctionList.add(resource
                        .getString("mc_forum_topic_function_delete"));
                topicFunctionList.add(resource
                        .getString("mc_forum_topic_function_delete_topic"));
            } else if (topicModel.getUserId() == currentUserId) {
                topicFunctionList.add(resource
                        .getString("mc_forum_topic_function_delete"));
            } else {
                topicFunctionList.add(resource
                        .getString("mc_forum_topic_function_report_topic"));
                topicFunctionList.add(resource
                        .getString("mc_forum_topic_function_report_user"));
            }

            topicFunctionItemListener = new DialogInterface.OnClickListener() {

                // Resolves the tapped item by its label in topicFunctionList rather than by fixed
                // positions, so the list must keep the order last given to the dialog.
                public void onClick(DialogInterface dialog, int which) {
                    if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_topic_function_forward"))) {// 转发
                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                        map.put("topicModel", topicModel);
                        map.put("boardName", boardName);
                        if (LoginInterceptor.doInterceptorByDialog(context,
                                resource, RepostTopicActivity.class, map)) {
                            Intent intent = new Intent(context,
                                    RepostTopicActivity.class);
                            intent.putExtra("topicModel", topicModel);
                            intent.putExtra("boardName", boardName);
                            // topicModel goes in as a Serializable extra, with the current board
                            // sent as repostBoardId.
                            intent.putExtra("repostBoardId", boardId);
                            context.startActivity(intent);
                        }

                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_topic_function_delete"))) {
                        AlertDialog.Builder builder = initExitAlertDialog(
                                topicHolder.getTopicDeleteBtn(), 1, boardId,
                                topicModel.getTopicId());
                        builder.show();
                    } else if (topicFunctionList
                            .get(which)
                            .equals(resource
                                    .getString("mc_forum_topic_function_report_topic"))) {
                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                        // Report type 1 is used for a topic and 3 for a user, with the topic id or
                        // the author id as oid; reply rows use type 2 with the reply id.
                        map.put("reportType", 1);
                        map
                                .put("oid", topicModel.getTopicId());
                        if (LoginInterceptor.doInterceptorByDialog(context,
                                resource, ReportActivity.class, map)) {

                            Intent intent = new Intent(context,
                                    ReportActivity.class);
                            intent.putExtra("reportType", 1);
                            intent
                                    .putExtra("oid", topicModel.getTopicId());
                            context.startActivity(intent);
                        }
                    } else if (topicFunctionList
                            .get(which)
                            .equals(resource
                                    .getString("mc_forum_topic_function_report_user"))) {
                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                        map.put("reportType", 3);
                        map
                                .put("oid", topicModel.getUserId());
                        if (LoginInterceptor.doInterceptorByDialog(context,
                                resource, ReportActivity.class, map)) {
                            Intent intent = new Intent(context,
                                    ReportActivity.class);
                            intent.putExtra("reportType", 3);
                            intent
                                    .putExtra("oid", topicModel.getUserId());
                            context.startActivity(intent);
                        }
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_top"))) {
                        setTopicTop(topicModel);
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_cancel_top"))) {
                        cancelTopicTop(topicModel);
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_add_essence"))) {
                        addEssenceTopicTop(topicModel);
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_cancel_essence"))) {
                        cancelEssenceTopicTop(topicModel);
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_close"))) {
                        closeTopic(topicModel);
                    } else if (topicFunctionList.get(which).equals(
                            resource.getString("mc_forum_cancel_close"))) {
                        cancelcloseTopic(topicModel);
                    } else if (topicFunctionList
                            .get(which)
                            .equals(
                                    resource
                                            .getString("mc_forum_topic_function_delete_topic"))) {
                        physicalDelTopic(topicModel);
                    }

                }
            };
            topicFunctionDialog = new AlertDialog.Builder(context).setTitle(
                    resource.getString("mc_forum_topic_function")).setItems(
                    MCForumReverseList.convertListToArray(topicFunctionList),
                    topicFunctionItemListener);
        }

    }

    /**
     * Decides whether moderation items are offered against an author with the given role. An admin
     * gets them for any author except roles 8 and 16; a moderator of this board only for authors
     * holding none of 4, 8 or 16; anyone else gets none. Example: an admin viewing a role-4 author
     * gets true, while a board moderator viewing the same author gets false.
     */
    private boolean isShowAdmin(int roleNum) {
        // 角色：4 版主，8 管理员，16 超级管理员
        boolean show = true;
        if (userService.currentUserIsAdmin()) {
            if (roleNum == 8
                    || roleNum == 16) {
                show = false;
            }
        } else if (moderatorService.BoardPermission(boardId, userService.getLoginUserId())) {
            if (roleNum == 8
                    || roleNum == 4
                    || roleNum == 16) {
                show = false;
            }
        } else {
            // 无权限
            show = false;
        }
        return show;
    }

    /**
     * Asks before a physical delete; only the positive button starts PhysicalDelTopicAsyncTask,
     * which receives just the topic id, and the negative button closes the dialog with no effect.
     */
    private void physicalDelTopic(final TopicModel topicModel) {
        new AlertDialog.Builder(context).setTitle(
                resource.getStringId("mc_forum_dialog_tip")).setMessage(
                resource.getStringId("mc_forum_warn_physical_delete_topic"))
                .setPositiveButton(
                        resource.getStringId("mc_forum_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                new PhysicalDelTopicAsyncTask(context,
                                        resource, topicModel.getTopicId())
                                        .execute();
                            }
                        })
                .setNegativeButton(
                        resource.getStringId("mc_forum_dialog_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        }).show();
    }

    /**
     * Sends a vote only with exactly one bar ticked: none shows the select hint, and two or more
     * show the single-choice hint. The chosen item's int id is widened to Long to fit
     * UserPollTask's Long varargs after the board id and the shared topicModel's id.
     */
    private void publishPoll() {
        int num = selectedPollViewList.size();
        if (num == 0) {
            Toast.makeText(context,
                    context.getText(resource.getStringId("mc_forum_poll_select")),
                    Toast.LENGTH_SHORT).show();
        } else if (num > 1) {
            Toast.makeText(context,
                    context.getText(resource.getStringId("mc_forum_poll_single")),
                    Toast.LENGTH_SHORT).show();
        } else {
            MCPollSelectBar mBar = selectedPollViewList.get(0);
            int pollItemId = mBar.getPollItem().getPollItemId();
            new UserPollTask().execute(boardId, topicModel.getTopicId(),
                    Long.valueOf(pollItemId));
        }
    }

    /**
     * Joins base URL and file name unless the base is null, blank or the literal text "null". For
     * base "img/" and name "a.jpg" the result is "img/a.jpg"; for base "null" it is just "a.jpg".
     */
    private String getFullImageUrl(TopicContentModel tModel) {
        if (tModel.getBaseUrl() != null
                && !tModel.getBaseUrl().trim().equals("")
                && !tModel.getBaseUrl().trim().equals("null")) {
            return tModel.getBaseUrl() + tModel.getInfor();
        }
        return tModel.getInfor();
    }

    /**
     * The whole gallery and the tapped URL go to the viewer; richImageModelList is read at tap
     * time, so a gallery rebuilt after binding is the one shown.
     */
    private void setAllImageOnClickAction(ImageView imageView, final String picPath) {
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
                intent.putExtra("richImageList", richImageModelList);
                intent.putExtra("imageUrl", picPath);

                context.startActivity(intent);
            }
        });

    }

    /**
     * Places ads for reply rows when the page also holds the topic. Both boxes are emptied first
     * so a recycled row does not keep an earlier ad. Only key 1 of the ad map is used, and nothing
     * is added when it holds no ads.
     */
    private void setPostsAdapterHolder(PostsReplyAdapterHolder postsAdapterHolder, int i, int position) {
        postsAdapterHolder.getAdViewBox().removeAllViews();
        postsAdapterHolder.getAdViewHeaderBox().removeAllViews();
        if (getAdHashMap() != null) {
            List<AdModel> adModels = getAdHashMap().get(new Integer(1));
            if (null != adModels && adModels.size() > 0) {
                // Header ads go on row 1 and on rows below pageSize that are multiples of pageSize
                // / 2 + 1. With pageSize 20 that is rows 0, 1 and 11; the ad index i / 10 +
                // position gives position for rows 0 and 1 and position + 1 for row 11.
                if (i == 1 || (i % (pageSize / 2 + 1) == 0 && (i < pageSize))) {
                    MCAdExhibitionHelper.setAdViewBox((Activity) context, postsAdapterHolder.getAdViewHeaderBox(), mcAdHelper, EXHIBITION_BOARD, i / (pageSize / 2) + position, adHashMap, new Integer(1), inflater, appKey);
                } else if (i == getPostsList().size() - 1 && getPostsList().size() >= pageSize) {

                    // Otherwise the last row of a full page, one with at least pageSize rows, gets
                    // a footer ad at index position + 2.
                    MCAdExhibitionHelper.setAdViewBox((Activity) context, postsAdapterHolder.getAdViewBox(), mcAdHelper, EXHIBITION_BOARD, position + 2, adHashMap, new Integer(1), inflater, appKey);
                }
            }

        }
    }

    private void showLoadingBox(PostsTopicAdapterHolder topicHolder) {
        topicHolder.getLoadingContainer().setVisibility(View.VISIBLE);
        topicHolder.getProgressBar().show();
    }

    /**
     * Builds the role label: 4, 8 and 16 map to the moderator, administrator and super
     * administrator texts, and other roles give nothing. Followed authors other than the current
     * user also get the friend text, on a new line when a role text exists. A followed role-4
     * author gives the moderator text, a newline, then the friend text; a followed role-0 author
     * gives the friend text alone.
     */
    private void showUserRole(TextView userRoleTextView, int role,
            boolean isFriend, long currUserId) {
        String roleStr = "";
        if (role == 4) {
            roleStr = context.getResources().getString(resource.getStringId("mc_forum_role_moderator"));
        } else if (role == 8) {
            roleStr = context.getResources().getString(resource.getStringId("mc_forum_role_administrator"));
        } else if (role == 16) {
            roleStr = context.getResources().getString(resource.getStringId("mc_forum_role_super_administrator"));
        }

        if (isFriend && currUserId != this.currentUserId) {
            if (!StringUtil.isEmpty(roleStr)) {
                roleStr = roleStr
                        + "\n"
                        + context.getResources().getString(
                                resource.getStringId("mc_forum_friend"));
            } else {
                roleStr = roleStr
                        + context.getResources().getString(
                                resource.getStringId("mc_forum_friend"));
            }
        }

        userRoleTextView.setText(roleStr);
    }

    private void switchTopicType(int topicType, PostsTopicAdapterHolder holder) {
        this.topicShowType = topicType;
        if (this.topicShowType == TOPIC_DETAIL) {
            holder.getTopicMoreImg().setVisibility(View.GONE);
            if (!isTopicLoaded) {

                new ObtainTopicContentTask().execute(boardId, topicModel
                        .getTopicId());
            } else {
                holder.getTopicThumbnailImg().setVisibility(View.GONE);
                holder.getTopicContentText().setVisibility(View.GONE);
                holder.getTopicContentLayout().setVisibility(View.VISIBLE);

                updatePostsDetailView(topicContentList, holder
                        .getTopicContentLayout());
                if (pollItemList != null && !pollItemList.isEmpty()) {
                    holder.getPollLayout().setVisibility(View.GONE);
                    updatePollLayoutView(pollModel, holder);
                }
                if (repostTopicModel != null) {
                    updateTopicRepostView(repostTopicModel, holder);
                }

            }

        } else {
            holder.getTopicContentLayout().setVisibility(View.GONE);
            holder.getPollLayout().setVisibility(View.GONE);
            holder.getRepostBox().setVisibility(View.GONE);
            holder.getTopicContentText().setVisibility(View.VISIBLE);
            if (hasThumbnailImg) {
                holder.getTopicThumbnailImg().setVisibility(View.VISIBLE);
            }

            holder.getTopicMoreImg().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a reply whose status is 0: author, level, role, time, floor label and location still
     * show, the body becomes the deleted notice, and the reply, share, delete and more buttons are
     * hidden. Tapping the avatar goes straight to the user's page instead of opening the function
     * menu.
     */
    private void updateDeletedReplyView(final ReplyModel replyMolde,
            PostsReplyAdapterHolder holder, int i) {

        holder.getLevelBox().removeAllViews();
        new MCLevelView(context, replyMolde.getLevel(), holder.getLevelBox(),
                inflater, 0);

        showUserRole(holder.getUserRoleText(), replyMolde.getRoleNum(),
                replyMolde.isFollow(), replyMolde.getReplyUserId());
        // 昵称
        holder.getReplyUserText().setText(replyMolde.getUserNickName());
        // 发布时间
        holder.getReplyTimeText().setText(
                DateUtil.getFormatTimeByYear(replyMolde.getPostsDate()));

        holder.getReplyContentText().setVisibility(View.VISIBLE);
        holder
                .getReplyContentText()
                .setText(
                        context
                                .getResources()
                                .getString(
                                        resource
                                                .getStringId("mc_forum_topic_deleted")));
        // 隐藏内容
        holder.getReplyContentLayout().setVisibility(View.GONE);

        // 隐藏回复信息
        holder.getReplyQuoteContentText().setVisibility(View.GONE);
        updateLabView(replyMolde, holder, i);

        holder.getReplyReplyBtn().setVisibility(View.GONE);
        holder.getReplyShareBtn().setVisibility(View.GONE);
        holder.getReplyDeleteBtn().setVisibility(View.GONE);
        holder.getReplyDeleteBtn().setVisibility(View.GONE);
        holder.getReplyMoreBtn().setVisibility(View.GONE);

        holder.getReplyUserImg().setImageResource(
                resource.getDrawableId("mc_forum_head"));
        // Clearing the tag before any new load makes a bitmap still arriving for this row's
        // earlier URL fail the tag check in updateImageView and be dropped; with no icon the
        // default head stays.
        holder.getReplyUserImg().setTag(null);
        if (!StringUtil.isEmpty(replyMolde.getIcon())) {

            // Avatar URLs are the icon base plus the icon name, requested at 100x100 through
            // AsyncTaskLoaderImage.formatUrl.
            updateImageView(AsyncTaskLoaderImage.formatUrl(
                    replyMolde.getIconUrl() + replyMolde.getIcon(), "100x100"), holder
                    .getReplyUserImg());
        }
        if (!StringUtil.isEmpty(replyMolde.getLocation())) {
            holder.getLocationBox().setVisibility(View.VISIBLE);
            holder.getLocationText().setText(replyMolde.getLocation());
        } else {
            holder.getLocationBox().setVisibility(View.GONE);
            holder.getLocationText().setText("");
        }

        holder.getReplyUserImg().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MCForumHelper.gotoUserInfo((Activity) context, resource,
                        replyMolde.getReplyUserId());
            }
        });

    }

    /**
     * Tags the view with its URL before starting the load, so the callback can tell whether the
     * row still wants this image; with picture mode off nothing is loaded and the caller's
     * placeholder stays.
     */
    private void updateImageView(final String imageUrl,
            final ImageView imageView) {
        imageView.setTag(imageUrl);
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(imageUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap image,
                        final String imageUrl) {
                    // The result is applied through mHandler, so the view is changed on the
                    // handler's thread. A null bitmap keeps the placeholder, and so does a row
                    // that now shows another image.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (image != null && imageUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(image);
                            }
                        }
                    });

                }
            });
        }

    }

    /**
     * Sets the floor label of reply row i. On page p > 1 the base is (p - 1) * pageSize + 1, so
     * with pageSize 20 the first row of page 3 reads 41. On page 1 the base is 1 only when row 0
     * is a reply; when row 0 is the topic it stays 0 and the reply at row 1 reads 1. The page
     * comes from the PostsActivity pager bar, so the context must be that activity.
     */
    private void updateLabView(ReplyModel replyMolde,
            PostsReplyAdapterHolder holder, int i) {
        MCFooterPagerBar pagerBar = ((PostsActivity) context).getPagerBar();
        int currPage = pagerBar.getCurrentPage();
        int repliesCount = 0;
        if (currPage > 1) {
            repliesCount = (pagerBar.getCurrentPage() - 1) * pageSize + 1;
        }
        if (currPage == 1) {
            // 首项为回复（0）时
            if (getItem(0).getPostType() == 0) {
                repliesCount = (pagerBar.getCurrentPage() - 1) * pageSize + 1;
            }
        }
        holder.getReplyLabText().setText(
                MCStringBundleUtil.resolveString(resource
                        .getStringId("mc_forum_posts_reply_lab"),
                        new String[] { "" + (repliesCount + i) }, context));
    }

    /**
     * Draws a poll and decides whether its submit button shows. For a logged-in user a stored end
     * time wins: a future time hides submit and shows results, and a past one shows both. Without
     * a stored time the poll status decides: 1 hides submit and shows results, 2 shows submit
     * only, 3 shows both, and other values leave the button as it was. A logged-out user sees
     * submit without results.
     */
    private void updatePollLayoutView(PollTopicModel pollModel,
            PostsTopicAdapterHolder holder) {
        if (pollModel != null) {
            pollItemList = pollModel.getPooList();
            if (pollItemList != null && !pollItemList.isEmpty()) {
                holder.getPollImg().setVisibility(View.VISIBLE);
                // The single-choice bars are rebuilt with the poll's recorded selection ids, which
                // updatePollSelectView counts as already ticked.
                updatePollSelectView(pollItemList, holder, pollModel.getPollId());

                if (userService.isLogin()) {
                    // This local id shadows the currentUserId field and is read fresh, so a login
                    // made after construction is the one used for the vote lookup.
                    long currentUserId = userService.getLoginUserId();
                    long endTime = postsDBUtil.getposts(topicModel
                            .getTopicId(), currentUserId);
                    if (endTime != 0) {
                        long currTime = System.currentTimeMillis();
                        // The end time was written by UserPollTask as the vote time plus one day,
                        // so for 24 hours after voting the button stays hidden.
                        if (endTime - currTime > 0) {
                            holder.getPollSubmitBtn().setVisibility(View.GONE);
                            updatePollResultView(pollItemList, holder);
                        } else {

                            holder.getPollSubmitBtn().setVisibility(
                                    View.VISIBLE);
                            updatePollResultView(pollItemList, holder);
                        }
                    } else {
                        if (pollModel.getPollStatus() == 1) {
                            holder.getPollSubmitBtn().setVisibility(View.GONE);
                            updatePollResultView(pollItemList, holder);
                        } else if (pollModel.getPollStatus() == 2) {
                            holder.getPollSubmitBtn().setVisibility(
                                    View.VISIBLE);
                        } else if (pollModel.getPollStatus() == 3) {
                            holder.getPollSubmitBtn().setVisibility(
                                    View.VISIBLE);
                            updatePollResultView(pollItemList, holder);
                        }
                    }
                } else {
                    holder.getPollSubmitBtn().setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Fills bar i with the counts of item i; it relies on pollViewList having been built from the
     * same item list, with at least as many bars as items.
     */
    private void updatePollResultView(List<PollItemModel> pollItemList,
            PostsTopicAdapterHolder holder) {
        if (pollItemList != null && pollItemList.size() > 0) {
            int pollSize = pollItemList.size();
            for (int i = 0; i < pollSize; i++) {
                PollItemModel pollItemModel = pollItemList.get(i);
                MCPollSelectBar mBar = pollViewList.get(i);
                mBar.updateResultView(pollItemModel);
            }

        }
    }

    /**
     * 更新单选投票
     * */
    private void updatePollSelectView(List<PollItemModel> pollItemList,
            final PostsTopicAdapterHolder holder, int[] select) {
        // Rebuilds the single-choice poll from scratch: clears the layout and both bar lists,
        // numbers items from 1, and creates one bar per item whose select callback adds or removes
        // that bar in selectedPollViewList without duplicates.
        holder.getPollLayout().setVisibility(View.VISIBLE);
        LinearLayout pollSelectLayout = holder.getPollSelectLayout();

        // 单选
        holder.getPollTitleText().setText(
                resource.getStringId("mc_froum_radio_poll"));
        pollSelectLayout.removeAllViews();
        selectedPollViewList.clear();
        pollViewList.clear();
        int size = pollItemList.size();
        MCPollSelectBar mBar;
        PollItemModel pollItemModel;
        for (int i = 0; i < size; i++) {
            pollItemModel = pollItemList.get(i);
            pollItemModel.setNum(i + 1);

            mBar = new MCPollSelectBar(inflater, resource, pollItemModel,
                    new MCPollSelectBar.SelectPollDelegate() {
                        public void onItemSelect(View v, MCPollSelectBar mBar,
                                boolean isSelect) {
                            if (isSelect) {
                                if (!selectedPollViewList.contains(mBar)) {
                                    selectedPollViewList.add(mBar);
                                }
                            } else {
                                if (selectedPollViewList.contains(mBar)) {
                                    selectedPollViewList.remove(mBar);
                                }
                            }
                        }
                    }, context);
            pollViewList.add(mBar);
            // Items whose id appears in select are added to the ticked list once, so publishPoll
            // counts them as chosen without a new tap.
            if (select != null && select.length > 0) {
                for (int j = 0; j < select.length; j++) {
                    if (select[j] == pollItemModel.getPollItemId()) {
                        mBar.setSelect(false);
                        if (!selectedPollViewList.contains(mBar)) {
                            selectedPollViewList.add(mBar);
                        }
                        break;
                    }
                }
            }

            pollSelectLayout.addView(mBar.getView());
        }

    }

    /**
     * Draws a topic whose status is 0: the title becomes the deleted notice, the body is emptied,
     * and thumbnail, content, repost, poll and every action button are hidden. Author, level,
     * role, time, location and avatar still show, and no function menu is built here.
     */
    private void updatePostTopicDeletedView(View view,
            PostsTopicAdapterHolder topicHolder, TopicModel topicModel) {

        topicHolder.getLevelBox().removeAllViews();
        new MCLevelView(context, topicModel.getLevel(),
                topicHolder.getLevelBox(), inflater, 0);

        showUserRole(topicHolder.getUserRoleText(), topicModel.getRoleNum(),
                topicModel.isFollow(), topicModel.getUserId());

        // 1: 投票帖
        if (topicType == 1) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);
        }
        topicHolder.getTopicUserText().setText(topicModel.getUserNickName());
        topicHolder.getTopicTimeText().setText(
                DateUtil.getFormatTimeByYear(topicModel.getCreateDate()));
        topicHolder
                .getTopicTitleText()
                .setText(
                        context
                                .getResources()
                                .getString(
                                        resource
                                                .getStringId("mc_forum_topic_deleted")));

        topicHolder.getTopicContentText().setText("");
        topicHolder.getTopicThumbnailImg().setVisibility(View.GONE);
        topicHolder.getTopicMoreImg().setVisibility(View.GONE);
        topicHolder.getTopicFavoriteBtn().setVisibility(View.GONE);
        topicHolder.getTopicShareBtn().setVisibility(View.GONE);
        topicHolder.getTopicReplyBtn().setVisibility(View.GONE);
        topicHolder.getTopicDeleteBtn().setVisibility(View.GONE);
        topicHolder.getTopicContentLayout().setVisibility(View.GONE);
        topicHolder.getRepostBox().setVisibility(View.GONE);
        topicHolder.getPollLayout().setVisibility(View.GONE);
        topicHolder.getTopicMoreBtn().setVisibility(View.GONE);

        if (!StringUtil.isEmpty(topicModel.getLocation())) {
            topicHolder.getLocationBox().setVisibility(View.VISIBLE);
            topicHolder.getLocationText().setText(topicModel.getLocation());
        } else {
            topicHolder.getLocationBox().setVisibility(View.GONE);
            topicHolder.getLocationText().setText("");
        }

        topicHolder.getTopicUserImg().setImageResource(
                resource.getDrawableId("mc_forum_head"));
        if (!StringUtil.isEmpty(topicModel.getIcon())) {

            updateImageView(AsyncTaskLoaderImage.formatUrl(topicModel.getIconUrl()
                    + topicModel.getIcon(), "100x100"), topicHolder.getTopicUserImg());
        }
    }

    /**
     * Draws a live topic. The favorite icon reflects isFavor (1 uses mc_forum_icon27, anything
     * else mc_forum_icon28, the same pairing FavoriteAsyncTask sets). After the header fields it
     * builds the function menu, then renders the rich content inline and takes poll and repost
     * data from the first content element.
     */
    private void updatePostTopicNormalView(View view,
            PostsTopicAdapterHolder topicHolder, TopicModel topicModel) {

        topicHolder.getLevelBox().removeAllViews();
        new MCLevelView(context, topicModel.getLevel(),
                topicHolder.getLevelBox(), inflater, 0);

        showUserRole(topicHolder.getUserRoleText(), topicModel.getRoleNum(),
                topicModel.isFollow(), topicModel.getUserId());

        if (topicType == 1) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);
        }

        topicHolder.getTopicDeleteBtn().setVisibility(View.GONE);
        if (topicModel.getIsFavor() == 1) {
            topicHolder.getTopicFavoriteBtn().setBackgroundResource(
                    resource.getDrawableId("mc_forum_icon27"));
        } else {
            topicHolder.getTopicFavoriteBtn().setBackgroundResource(
                    resource.getDrawableId("mc_forum_icon28"));
        }
        topicHolder.getTopicTitleText().setText(topicModel.getTitle());
        MCFaceUtil.setStrToFace(topicHolder.getTopicTitleText(), topicModel
                .getTitle(), context);

        topicHolder.getTopicUserText().setText(topicModel.getUserNickName());
        topicHolder.getTopicTimeText().setText(
                DateUtil.getFormatTimeByYear(topicModel.getCreateDate()));

        // A non-empty thumbnail from the caller flags the model as having an image, which makes
        // the share button use the image path whatever the text length.
        if (!StringUtil.isEmpty(thumbnailUrl)) {
            hasThumbnailImg = true;
            topicModel.setHasImg(true);
        }

        if (!StringUtil.isEmpty(topicModel.getLocation())) {
            topicHolder.getLocationBox().setVisibility(View.VISIBLE);
            topicHolder.getLocationText().setText(topicModel.getLocation());
        } else {
            topicHolder.getLocationBox().setVisibility(View.GONE);
            topicHolder.getLocationText().setText("");
        }

        // 用户头像
        topicHolder.getTopicUserImg().setImageResource(
                resource.getDrawableId("mc_forum_head"));
        if (!StringUtil.isEmpty(topicModel.getIcon())) {
            updateImageView(AsyncTaskLoaderImage.formatUrl(topicModel.getIconUrl()
                    + topicModel.getIcon(), "100x100"), topicHolder.getTopicUserImg());
        }

        // Called here because getTopicView has just assigned topicModel, whose role, top, essence
        // and status the menu reads; later binds keep the first menu, changed only through its
        // label swaps.
        initTopicFunctionDialog();

        topicHolder.getTopicContentLayout().setVisibility(View.VISIBLE);

        isTopicLoaded = true;
        topicContentList = topicModel.getTopicContentList();
        if (topicContentList != null && topicContentList.size() > 0) {

            updatePostsDetailView(topicContentList, topicHolder
                    .getTopicContentLayout());

            // Poll and repost data ride on element 0 only; updatePollLayoutView accepts a null
            // poll model and then draws nothing.
            pollModel = topicContentList.get(0).getPollTopicModel();
            updatePollLayoutView(pollModel, topicHolder);
            repostTopicModel = topicContentList.get(0).getRepostTopicModel();
            if (repostTopicModel != null) {
                updateTopicRepostView(repostTopicModel, topicHolder);
            }
        }
    }

    /**
     * Renders a content list into layout, replacing its children: type 0 becomes a text item, type
     * 1 an image item, type 5 a sound view from the base class, and other types are skipped.
     * Nothing changes for a null or empty list, and the same layout is returned.
     */
    private LinearLayout updatePostsDetailView(List<TopicContentModel> infoList,
            LinearLayout layout) {
        if (infoList != null && infoList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            int size = infoList.size();
            for (int i = 0; i < size; i++) {
                TopicContentModel tContentModel = infoList.get(i);

                View v = null;
                if (tContentModel.getType() == 0) {// 普通文本

                    v = inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_text_item"),
                            null);

                    TextView textView = (TextView) v
                            .findViewById(resource
                                    .getViewId("mc_forum_topic_info_text"));
                    textView.setText(tContentModel.getInfor());
                    MCFaceUtil.setStrToFace(textView, tContentModel.getInfor(),
                            context);
                } else if (tContentModel.getType() == 1) {// 图片

                    v = inflater.inflate(resource
                            .getLayoutId("mc_forum_posts_topic_img_item"),
                            null);

                    ImageView topicImg = (ImageView) v
                            .findViewById(resource
                                    .getViewId("mc_forum_topic_info_img"));
                    // Builds the full URL with the same rule as getFullImageUrl; the viewer
                    // receives this full URL while the inline view loads a 320x480 version of it.
                    String finalImgUrl = "";
                    if (tContentModel.getBaseUrl() != null
                            && !tContentModel.getBaseUrl().trim().equals("")
                            && !tContentModel.getBaseUrl().trim().equals("null")) {
                        finalImgUrl = tContentModel.getBaseUrl()
                                + tContentModel.getInfor();
                    } else {
                        finalImgUrl = tContentModel.getInfor();
                    }
                    setAllImageOnClickAction(topicImg, finalImgUrl);
                    topicImg.setImageResource(resource
                            .getDrawableId("mc_forum_x_img3"));

                    // An empty file name keeps the placeholder and starts no load.
                    if (!StringUtil.isEmpty(tContentModel.getInfor())) {
                        updateImageView(AsyncTaskLoaderImage.formatUrl(finalImgUrl,
                                "320x480"), topicImg);
                    } else {
                        topicImg.setImageResource(resource
                                .getDrawableId("mc_forum_x_img3"));
                    }
                } else if (tContentModel.getType() == 5) {// 声音
                    // Sound items come from getSoundView in the base class; a null view is simply
                    // not added.
                    v = getSoundView(tContentModel.getSoundModel());

                }
                if (v != null) {
                    layout.addView(v);
                }
            }
            layout.setVisibility(View.VISIBLE);
        }
        return layout;
    }

    /**
     * Draws a live reply: level, role, author and time, then the rich content list or, when there
     * is none, plain text; an optional quote line, the floor label, location, and the reply,
     * share, more and avatar listeners. Each listener captures this row's reply model, so a
     * recycled row gets fresh listeners on every bind.
     */
    private void updateReplyNormalView(View view,
            final ReplyModel replyMolde, final PostsReplyAdapterHolder holder, int i) {

        holder.getLevelBox().removeAllViews();
        new MCLevelView(context, replyMolde.getLevel(), holder.getLevelBox(),
                inflater, 0);

        // Reply rows also switch on the poll icon in the topic row, through the shared
        // topicHolder, when the thread is a poll topic and a topic row has been drawn.
        if (topicType == 1 && topicHolder != null) {
            topicHolder.getPollImg().setVisibility(View.VISIBLE);
        }
        // 角色
        showUserRole(holder.getUserRoleText(), replyMolde.getRoleNum(),
                replyMolde.isFollow(), replyMolde.getReplyUserId());
        // 昵称
        holder.getReplyUserText().setText(replyMolde.getUserNickName());
        // 发布时间
        holder.getReplyTimeText().setText(
                DateUtil.getFormatTimeByYear(replyMolde.getPostsDate()));

        List<TopicContentModel> contentList = replyMolde.getReplyContentList();
        if (contentList != null && contentList.size() > 0) {
            holder.getReplyContentText().setVisibility(View.GONE);
            holder.getReplyContentLayout().setVisibility(View.VISIBLE);
            updatePostsDetailView(replyMolde.getReplyContentList(), holder
                    .getReplyContentLayout());

        } else {

            holder.getReplyContentText().setVisibility(View.VISIBLE);
            holder.getReplyContentLayout().setVisibility(View.GONE);
            holder.getReplyContentText().setText(replyMolde.getReplyContent());
        }

        if (replyMolde.isQuote()) {
            holder.getReplyQuoteContentText().setVisibility(View.VISIBLE);
            // The quoted name ends with a colon; the highlight below covers quoteUser.length() - 1
            // characters, so for "Ann:" it colours characters 0 to 2, the name without the colon.
            String quoteUser = replyMolde.getQuoteUserName() + ":";

            String text = quoteUser + " " + replyMolde.getQuoteContent();
            // BufferType.SPANNABLE is what lets the text be cast to Spannable for the highlight
            // that follows.
            holder.getReplyQuoteContentText().setText(text,
                    TextView.BufferType.SPANNABLE);
            MCFaceUtil.setStrToFace(holder.getReplyQuoteContentText(), text,
                    context);
            // 高亮被引用者昵称（不含冒号）
            ((Spannable) holder.getReplyQuoteContentText().getText())
                    .setSpan(new ForegroundColorSpan(resource
                            .getColor("mc_forum_text_hight_color")), 0,
                            quoteUser.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            holder.getReplyQuoteContentText().setVisibility(View.GONE);
        }

        updateLabView(replyMolde, holder, i);

        if (!StringUtil.isEmpty(replyMolde.getLocation())) {
            holder.getLocationBox().setVisibility(View.VISIBLE);
            holder.getLocationText().setText(replyMolde.getLocation());
        } else {
            holder.getLocationBox().setVisibility(View.GONE);
            holder.getLocationText().setText("");
        }
        holder.getReplyReplyBtn().setVisibility(View.VISIBLE);
        holder.getReplyReplyBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                        map.put("boardId", boardId);
                        map.put("boardName", boardName);
                        map.put("topicId", topicModel.getTopicId());
                        // Unlike the topic's reply button, this one targets the reply's own id,
                        // while the topic id comes from the shared topicModel at tap time.
                        map.put("toReplyId", replyMolde.getReplyPostsId());
                        map.put("isQuoteTopic", true);

                        ArrayList<UserInfoModel> userList = ((PostsActivity) context)
                                .getPostsUserList();
                        map.put("postsUserList", userList);
                        if (LoginInterceptor.doInterceptor(context,
                                ReplyTopicActivity.class, map)) {
                            Intent intent = new Intent(context,
                                    ReplyTopicActivity.class);
                            intent.putExtra("boardId", boardId);
                            intent.putExtra("boardName", boardName);
                            intent.putExtra("topicId", topicModel
                                    .getTopicId());
                            intent.putExtra("toReplyId", replyMolde
                                    .getReplyPostsId());
                            intent.putExtra("isQuoteTopic", true);
                            intent.putExtra("postsUserList", userList);
                            context.startActivity(intent);
                        }

                    }
                });
        holder.getReplyShareBtn().setVisibility(View.VISIBLE);

        holder.getReplyShareBtn().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        String shareContent = getShareContent(topicModel,
                                replyMolde);
                        // Same 70-character rule as the topic share, with the suffix -0 after the
                        // reply id.
                        if (replyMolde.isHasImg() || shareContent.length() > 70) {
                            MCForumLaunchShareHelper.shareContentWithImageUrl(
                                    shareContent, replyMolde.getReplyPostsId()
                                            + "-" + 0, "", "", context);
                        } else {
                            MCForumLaunchShareHelper.shareContent(shareContent,
                                    "", "", context);
                        }

                    }
                });

        // The row's own delete button stays hidden; replies are deleted through the more menu,
        // which opens the same confirmation dialog with type 0.
        holder.getReplyDeleteBtn().setVisibility(View.GONE);
        holder.getReplyDeleteBtn().setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        AlertDialog.Builder builder = initExitAlertDialog(
                                holder.getReplyDeleteBtn(), 0, boardId,
                                replyMolde.getReplyPostsId());
                        builder.show();
                    }
                });

        MCTouchUtil.createTouchDelegate(holder.getReplyReplyBtn(), 10);
        MCTouchUtil.createTouchDelegate(holder.getReplyShareBtn(), 10);
        MCTouchUtil.createTouchDelegate(holder.getReplyDeleteBtn(), 10);

        holder.getReplyUserImg().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getUserFunctionDialog(replyMolde);

            }
        });
        holder.getReplyUserImg().setImageResource(
                resource.getDrawableId("mc_forum_head"));
        holder.getReplyUserImg().setTag(null);
        if (!StringUtil.isEmpty(replyMolde.getIcon())) {

            updateImageView(AsyncTaskLoaderImage.formatUrl(replyMolde.getIconUrl()
                    + replyMolde.getIcon(), "100x100"), holder.getReplyUserImg());
        }
        // The items come from the function array getReplyView stored on the reply model during
        // this bind, and taps are matched to labels by text.
        holder.getReplyMoreBtn().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                new AlertDialog.Builder(context).setTitle(resource.getString("mc_forum_topic_function"))
                        .setItems(replyMolde.getDialogFunction(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (replyMolde.getDialogFunction()[which].equals(resource.getString("mc_forum_topic_function_delete"))) {
                                    AlertDialog.Builder builder = initExitAlertDialog(holder.getReplyDeleteBtn(), 0, boardId, replyMolde.getReplyPostsId());
                                    builder.show();
                                } else if (replyMolde.getDialogFunction()[which].equals(resource
                                        .getString("mc_forum_topic_function_report_topic"))) {
                                    HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                                    // Type 2 reports the reply itself by its id; type 3 below
                                    // reports its author by user id.
                                    map.put("reportType", 2);
                                    map.put("oid", replyMolde.getReplyPostsId());
                                    if (LoginInterceptor.doInterceptorByDialog(context,
                                            resource, ReportActivity.class, map)) {

                                        Intent intent = new Intent(context,
                                                ReportActivity.class);
                                        intent.putExtra("reportType", 2);
                                        intent.putExtra("oid", replyMolde
                                                .getReplyPostsId());
                                        context.startActivity(intent);
                                    }
                                } else if (replyMolde.getDialogFunction()[which].equals(resource
                                        .getString("mc_forum_topic_function_report_user"))) {
                                    HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                                    map.put("reportType", 3);
                                    map.put("oid", replyMolde.getReplyUserId());
                                    if (LoginInterceptor.doInterceptorByDialog(context,
                                            resource, ReportActivity.class, map)) {
                                        Intent intent = new Intent(context,
                                                ReportActivity.class);
                                        intent.putExtra("reportType", 3);
                                        intent.putExtra("oid", replyMolde
                                                .getReplyUserId());
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }).show();

            }
        });
    }

    /**
     * Shows the reposted block with a header made of the repost label, "//@", the original
     * nickname and a colon, plus repost time, board name and the repost's own content list; a null
     * model hides the block.
     */
    private void updateTopicRepostView(RepostTopicModel repostTopicModel,
            PostsTopicAdapterHolder topicHolder) {
        if (repostTopicModel != null) {
            topicHolder.getRepostBox().setVisibility(View.VISIBLE);
            topicHolder.getRepostUserName().setText(
                    context.getResources().getString(
                            resource.getStringId("mc_forum_posts_repost"))
                            + "//" + "@" + repostTopicModel.getNickName() + ":");

            topicHolder.getRepostTime().setText(
                    DateUtil.getFormatTimeByYear(repostTopicModel
                            .getRepostTime()));

            topicHolder.getRepostBoardName().setText(
                    repostTopicModel.getBoardName());

            updatePostsDetailView(repostTopicModel.getRepostContentList(),
                    topicHolder.getRepostContentLayout());

        } else {
            topicHolder.getRepostBox().setVisibility(View.GONE);
        }

    }

    /**
     * Marks the topic as essence without asking first. On success the add label is swapped for
     * cancel at the same index and the items are reapplied to the kept builder, so the next show
     * offers cancelling; indexOf finds the label because the action was picked from this list.
     * Failure changes nothing.
     */
    protected void addEssenceTopicTop(final TopicModel topicModel) {
        EssenceTopicAsyncTask task = new EssenceTopicAsyncTask(context,
                resource, topicModel.getTopicId(), boardId, 1);
        task.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                int index = topicFunctionList.indexOf(context.getResources().getString(
                        resource.getStringId("mc_forum_add_essence")));
                topicFunctionList.set(index, context.getResources().getString(
                        resource.getStringId("mc_forum_cancel_essence")));
                topicFunctionDialog.setItems(MCForumReverseList.convertListToArray(topicFunctionList), topicFunctionItemListener);
                topicModel.setEssence(1);
            }

            public void executeFail() {

            }

        });
        task.execute();

    }

    /**
     * Asks for confirmation, then sends essence value 0; on success the cancel label turns back
     * into add and the model's essence becomes 0.
     */
    protected void cancelEssenceTopicTop(final TopicModel topicModel) {
        new AlertDialog.Builder(context).setMessage(
                context.getResources().getString(
                        resource.getStringId("mc_forum_essence_cancel")))
                .setNegativeButton(
                        context.getResources().getString(
                                resource.getStringId("mc_forum_dialog_cancel")),
                        null).setPositiveButton(
                        resource.getStringId("mc_forum_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                EssenceTopicAsyncTask task = new EssenceTopicAsyncTask(
                                        context, resource, topicModel
                                                .getTopicId(), boardId, 0);
                                task
                                        .setTaskExecuteDelegate(new TaskExecuteDelegate() {

                                            public void executeSuccess() {
                                                int index = topicFunctionList
                                                        .indexOf(context
                                                                .getResources()
                                                                .getString(
                                                                        resource
                                                                                .getStringId("mc_forum_cancel_essence")));
                                                topicFunctionList
                                                        .set(
                                                                index,
                                                                context
                                                                        .getResources()
                                                                        .getString(
                                                                                resource
                                                                                        .getStringId("mc_forum_add_essence")));
                                                topicFunctionDialog
                                                        .setItems(
                                                                MCForumReverseList
                                                                        .convertListToArray(topicFunctionList),
                                                                topicFunctionItemListener);
                                                topicModel.setEssence(0);

                                            }

                                            public void executeFail() {

                                            }

                                        });
                                task.execute();

                            }
                        }).show();

    }

    /**
     * Asks for confirmation, then sends top value 0; on success the model's top flag is cleared
     * and the cancel-top label turns back into top.
     */
    protected void cancelTopicTop(final TopicModel topicModel) {
        new AlertDialog.Builder(context).setMessage(
                context.getResources().getString(
                        resource.getStringId("mc_forum_top_cancel"))).setNegativeButton(
                context.getResources().getString(
                        resource.getStringId("mc_forum_dialog_cancel")), null)
                .setPositiveButton(
                        resource
                                .getStringId("mc_forum_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                TopTopicAsyncTask topTopicAsyncTask = new TopTopicAsyncTask(
                                        context, resource, topicModel
                                                .getTopicId(), boardId, 0);
                                topTopicAsyncTask
                                        .setTaskExecuteDelegate(new TaskExecuteDelegate() {

                                            public void executeSuccess() {
                                                topicModel.setTop(0);
                                                int index = topicFunctionList
                                                        .indexOf(context
                                                                .getResources()
                                                                .getString(
                                                                        resource
                                                                                .getStringId("mc_forum_cancel_top")));
                                                topicFunctionList
                                                        .set(
                                                                index,
                                                                context
                                                                        .getResources()
                                                                        .getString(
                                                                                resource
                                                                                        .getStringId("mc_forum_top")));
                                                topicFunctionDialog
                                                        .setItems(
                                                                MCForumReverseList
                                                                        .convertListToArray(topicFunctionList),
                                                                topicFunctionItemListener);

                                            }

                                            public void executeFail() {

                                            }

                                        });
                                topTopicAsyncTask.execute();

                            }
                        }).show();

    }

    /**
     * Lifts a ban on the reply's author in this board; 4 is the code this class uses with bans and
     * 1 with shields, and boardId is narrowed to int. Success clears the model's banned flag so
     * the next avatar menu offers banning again; failure sets it back to true.
     */
    protected void cancelUserBanned(final ReplyModel replyModel) {
        long cancelBannedUserId = replyModel.getReplyUserId();
        CancelBannedShieldedAsyncTask cancelBannedTask = new CancelBannedShieldedAsyncTask(
                context, resource, 4,
                cancelBannedUserId, (int) boardId);
        cancelBannedTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                replyModel.setBannedUser(false);
            }

            public void executeFail() {
                replyModel.setBannedUser(true);
            }
        });
        cancelBannedTask.execute();
    }

    /**
     * Topic-author version of the ban cancel above, with the same code and the same flag updates
     * on the topic model.
     */
    protected void cancelUserBanned(final TopicModel topicModel) {
        long cancelBannedUserId = topicModel.getUserId();
        CancelBannedShieldedAsyncTask cancelBannedTask = new CancelBannedShieldedAsyncTask(
                context, resource, 4,
                cancelBannedUserId, (int) boardId);
        cancelBannedTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                topicModel.setBannedUser(false);
            }

            public void executeFail() {
                topicModel.setBannedUser(true);
            }
        });

        cancelBannedTask.execute();

    }

    /**
     * Lifts a shield with code 1; success clears the reply's shielded flag and failure sets it
     * back to true.
     */
    protected void cancelUserShielded(final ReplyModel replyModel) {
        long cancelShieldedUserId = replyModel.getReplyUserId();
        CancelBannedShieldedAsyncTask cancelShieldedTask = new CancelBannedShieldedAsyncTask(
                context, resource, 1,
                cancelShieldedUserId, (int) boardId);
        cancelShieldedTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                replyModel.setShieldedUser(false);
            }

            public void executeFail() {
                replyModel.setShieldedUser(true);
            }
        });
        cancelShieldedTask.execute();

    }

    /**
     * Topic-author version of the shield cancel above, updating the topic model's shielded flag.
     */
    protected void cancelUserShielded(final TopicModel topicModel) {
        long cancelShieldedUserId = topicModel.getUserId();
        CancelBannedShieldedAsyncTask cancelShieldedTask = new CancelBannedShieldedAsyncTask(
                context, resource, 1,
                cancelShieldedUserId, (int) boardId);
        cancelShieldedTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                topicModel.setShieldedUser(false);
            }

            public void executeFail() {
                topicModel.setShieldedUser(true);
            }
        });
        cancelShieldedTask.execute();

    }

    /**
     * Reopens without confirmation; on success close becomes 0 and the reopen label turns back
     * into close. The topic model's status is not touched here, so the menu label is the visible
     * change.
     */
    protected void cancelcloseTopic(TopicModel topicModel) {
        CloseTopicAsyncTask closeAsync = new CloseTopicAsyncTask(context,
                resource, topicModel.getTopicId(), boardId, 0);
        closeAsync.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                close = 0;
                int index = topicFunctionList.indexOf(context.getResources().getString(
                        resource.getStringId("mc_forum_cancel_close")));
                topicFunctionList.set(index, context.getResources().getString(
                        resource.getStringId("mc_forum_close")));
                topicFunctionDialog.setItems(MCForumReverseList.convertListToArray(topicFunctionList),
                        topicFunctionItemListener);

            }

            public void executeFail() {
            }
        });
        closeAsync.execute();

    }

    /**
     * Asks before closing, then sends 1; on success close becomes 1 and the close label is swapped
     * for reopen in the kept menu.
     */
    protected void closeTopic(final TopicModel topicModel) {
        new AlertDialog.Builder(context).setMessage(
                context.getResources().getString(
                        resource.getStringId("mc_forum_close_cancel")))
                .setNegativeButton(
                        context.getResources().getString(
                                resource.getStringId("mc_forum_dialog_cancel")),
                        null).setPositiveButton(
                        resource.getStringId("mc_forum_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {
                                CloseTopicAsyncTask closeAsync = new CloseTopicAsyncTask(
                                        context, resource, topicModel.getTopicId(), boardId, 1);
                                closeAsync.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                                    public void executeSuccess() {
                                        close = 1;
                                        int index = topicFunctionList.indexOf(context.getResources()
                                                .getString(resource.getStringId("mc_forum_close")));
                                        topicFunctionList.set(index, context.getResources().getString(
                                                resource.getStringId("mc_forum_cancel_close")));
                                        topicFunctionDialog.setItems(MCForumReverseList
                                                .convertListToArray(topicFunctionList),
                                                topicFunctionItemListener);
                                    }

                                    public void executeFail() {
                                    }
                                });
                                closeAsync.execute();

                            }
                        }).show();

    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    /**
     * Collects the gallery for the image viewer in order: images in the topic content, then in the
     * repost, then in each reply on the page. Each entry carries the full URL and, as its
     * description, the share text of the topic, or of topic and reply for reply images. A null or
     * empty list returns null rather than an empty list.
     */
    public ArrayList<RichImageModel> getAllImageUrl(List<PostsModel> postsList) {
        ArrayList<RichImageModel> imageList = null;
        if (postsList != null && postsList.size() != 0) {

            imageList = new ArrayList<RichImageModel>();

            List<TopicContentModel> contentList = getTopicContentList();
            if (contentList != null && contentList.size() > 0) {
                for (TopicContentModel tModel : contentList) {
                    if (tModel.getType() == 1) {

                        RichImageModel rImageModel = new RichImageModel();
                        rImageModel.setImageUrl(getFullImageUrl(tModel));
                        if (topicModel != null) {
                            rImageModel.setImageDesc(getShareContent(
                                    topicModel, null));
                        } else {
                            // Falls back to the first row's topic while topicModel is unset; if
                            // that row has no topic, getShareContent catches the failure and the
                            // description is empty.
                            rImageModel.setImageDesc(getShareContent(postsList.get(0)
                                    .getTopic(), null));
                        }

                        imageList.add(rImageModel);
                    }
                }
            }

            RepostTopicModel repostTopicModel = getRepostTopicModel();
            if (repostTopicModel != null) {
                List<TopicContentModel> repostContentList = repostTopicModel
                        .getRepostContentList();
                if (repostContentList != null && repostContentList.size() > 0) {
                    for (TopicContentModel tModel : repostContentList) {
                        if (tModel.getType() == 1) {
                            RichImageModel rImageModel = new RichImageModel();
                            String baseUrl;
                            if (tModel.getBaseUrl() != null
                                    && !tModel.getBaseUrl().trim().equals("")
                                    && !tModel.getBaseUrl().trim().equals(
                                            "null")) {
                                baseUrl = tModel.getBaseUrl()
                                        + tModel.getInfor();
                            } else {
                                baseUrl = tModel.getInfor();
                            }
                            rImageModel.setImageUrl(baseUrl);

                            if (topicModel != null) {
                                rImageModel.setImageDesc(getShareContent(
                                        topicModel, null));
                            } else {
                                rImageModel.setImageDesc(getShareContent(
                                        postsList.get(0).getTopic(), null));
                            }
                            imageList.add(rImageModel);
                        }
                    }
                }
            }
            // Only rows of post type 0 are read as replies here; their images are added after the
            // topic and repost images.
            int size = postsList.size();
            for (int i = 0; i < size; i++) {
                PostsModel posts = postsList.get(i);
                // 0: 回复
                if (posts.getPostType() == 0) {
                    ReplyModel replyModel = posts.getReply();
                    List<TopicContentModel> replyContentList = replyModel
                            .getReplyContentList();
                    if (replyContentList != null && replyContentList.size() > 0) {
                        int listSize = replyContentList.size();
                        for (int j = 0; j < listSize; j++) {
                            TopicContentModel tModel = replyContentList.get(j);
                            if (tModel.getType() == 1) {
                                RichImageModel rImageModel = new RichImageModel();
                                rImageModel.setImageUrl(getFullImageUrl(tModel));
                                if (topicModel != null) {
                                    rImageModel.setImageDesc(getShareContent(
                                            topicModel, replyModel));
                                } else {
                                    rImageModel
                                            .setImageDesc(getShareContent(
                                                    postsList.get(0).getTopic(),
                                                    replyModel));
                                }
                                imageList.add(rImageModel);
                            }
                        }
                    }
                }
            }
        }

        return imageList;
    }

    /**
     * 获取当前页所有发帖者的iconURL
     * 
     * @param postsList
     * @return
     */
    public List<String> getAllUserIconURL(List<PostsModel> postsList) {
        // Collects icon base plus icon name for each topic and reply author on the page, skipping
        // authors with an empty icon base; duplicates are kept, and a null or empty list yields an
        // empty list.
        List<String> iconURLList = new ArrayList<String>();
        if (postsList != null && !postsList.isEmpty()) {
            for (PostsModel postsModel : postsList) {
                // 话题
                TopicModel topicModel = postsModel.getTopic();
                if (topicModel != null) {
                    String iconURL = topicModel.getIconUrl();
                    if (!StringUtil.isEmpty(iconURL)) {
                        iconURL = iconURL + topicModel.getIcon();
                        iconURLList.add(iconURL);// 字符串格式：photourl+icon
                    }
                }
                // 回复
                ReplyModel replyModel = postsModel.getReply();
                if (replyModel != null) {
                    String iconURL = replyModel.getIconUrl();
                    if (!StringUtil.isEmpty(iconURL)) {
                        iconURL = iconURL + replyModel.getIcon();
                        iconURLList.add(iconURL);
                    }
                }
            }
        }
        return iconURLList;
    }

    public int getClose() {
        return close;
    }

    public int getCount() {
        return postsList.size();
    }

    public int getEssence() {
        return essence;
    }

    public PostsModel getItem(int i) {
        return postsList.get(i);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i) {
        return 0;
    }

    public List<PostsModel> getPostsList() {
        return postsList;
    }

    /**
     * Builds a reply row. The more menu is chosen first: delete for moderators allowed on this
     * author and for one's own reply, otherwise the two report items; it is stored on the model
     * for the listener. A recycled view is reused only if its tag is a reply holder: a topic
     * holder throws ClassCastException, a missing tag casts to null, and both cases inflate a
     * fresh row.
     */
    public View getReplyView(final int position, View convertView,
            ViewGroup parent) {

        final ReplyModel replyModel = getItem(position).getReply();
        String[] function = null;
        if (isShowAdmin(replyModel.getRoleNum())) {
            function = new String[] { resource.getString("mc_forum_topic_function_delete") };

        } else if (replyModel.getReplyUserId() == currentUserId) {
            function = new String[] { resource.getString("mc_forum_topic_function_delete") };
        } else {
            function = new String[] { resource.getString("mc_forum_topic_function_report_topic"),
                    resource.getString("mc_forum_topic_function_report_user") };
        }
        replyModel.setDialogFunction(function);
        View v;
        PostsReplyAdapterHolder holder;
        if (convertView == null) {
            v = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply_item"), null);
            holder = new PostsReplyAdapterHolder();
            initReplyListAdapterHolder(v, holder);
            v.setTag(holder);
        } else {

            try {
                holder = (PostsReplyAdapterHolder) convertView.getTag();
                v = convertView;
            } catch (ClassCastException e) {
                v = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply_item"), null);
                holder = new PostsReplyAdapterHolder();
                initReplyListAdapterHolder(v, holder);
                v.setTag(holder);
            }
        }

        if (holder == null) {
            v = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply_item"), null);
            holder = new PostsReplyAdapterHolder();
            initReplyListAdapterHolder(v, holder);
            v.setTag(holder);
        }

        // Status 0 selects the deleted layout; any other status gets the normal layout.
        if (replyModel.getStatus() == 0) {
            updateDeletedReplyView(replyModel, holder, position);
        } else {

            updateReplyNormalView(v, replyModel, holder, position);
        }
        // When the page holds the topic row, reply ads use this class's own placement; otherwise
        // the helper places them and reads the current page through the delegate.
        if (havePostsTopic()) {
            setPostsAdapterHolder(holder, position, POSTS_POSITION);
        } else {
            MCAdExhibitionHelper.setAdapterHolder((Activity) context, adHashMap, postsList, mcAdHelper, holder.getAdViewHeaderBox(), holder.getAdViewBox(),
                    EXHIBITION_BOARD, POSTS_POSITION, inflater, position, new Integer(1), pageSize, new MCAdGetDataDelegate() {
                        @Override
                        public List getCurrentPageContentList() {
                            return postsList;
                        }

                    }, appKey);
        }

        return v;

    }

    public RepostTopicModel getRepostTopicModel() {
        return repostTopicModel;
    }

    public int getTop() {
        return top;
    }

    public List<TopicContentModel> getTopicContentList() {
        return topicContentList;
    }

    /**
     * Builds the topic row and stores its holder in topicHolder for reply rows and tasks.
     * Recycling mirrors getReplyView. Before drawing, the model is refreshed from the outside top,
     * essence and close values; a status of 0 then selects the deleted layout, and both layouts
     * get the same topic ad.
     */
    public View getTopicView(final int position, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater
                    .inflate(resource
                            .getLayoutId("mc_forum_posts_topic_item"), null);

            topicHolder = new PostsTopicAdapterHolder();
            initPostsTopicAdapterHolder(convertView, topicHolder);
            convertView.setTag(topicHolder);

        } else {
            try {
                topicHolder = (PostsTopicAdapterHolder) convertView.getTag();
            } catch (ClassCastException e) {

                convertView = inflater.inflate(resource
                        .getLayoutId("mc_forum_posts_topic_item"), null);

                topicHolder = new PostsTopicAdapterHolder();
                initPostsTopicAdapterHolder(convertView, topicHolder);
                convertView.setTag(topicHolder);
            }
        }

        if (topicHolder == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_posts_topic_item"), null);

            topicHolder = new PostsTopicAdapterHolder();
            initPostsTopicAdapterHolder(convertView, topicHolder);
            convertView.setTag(topicHolder);
        }

        topicModel = getItem(position).getTopic();
        // essence and top come from the setters and overwrite what the model held; close is
        // applied only when it equals 2, so values of 1 or 0 leave the status alone.
        topicModel.setEssence(essence);
        topicModel.setTop(top);
        if (close == POSTS_STATUS_CLOSE) {
            topicModel.setStatus(close);
        }
        // Listeners are attached before either layout is drawn; the deleted layout hides the
        // buttons they sit on.
        initPostsTopicActions(convertView, topicHolder, topicModel);
        if (topicModel.getStatus() == 0) {
            updatePostTopicDeletedView(convertView, topicHolder, topicModel);
            MCAdExhibitionHelper.setAdViewBox((Activity) context, topicHolder.getAdViewBox(), MAIN_POSTS_POSITION, inflater, adHashMap,
                    EXHIBITION_TOPIC, mcAdHelper, new Integer(1), appKey);
        } else {
            updatePostTopicNormalView(convertView, topicHolder, topicModel);
            MCAdExhibitionHelper.setAdViewBox((Activity) context, topicHolder.getAdViewBox(), MAIN_POSTS_POSITION, inflater, adHashMap,
                    EXHIBITION_TOPIC, mcAdHelper, new Integer(1), appKey);
        }

        return convertView;
    }

    /**
     * Dispatches by post type: 1 builds the topic row and every other value a reply row. Both
     * kinds share recycled views, which is why each builder checks the recycled view's tag type.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        PostsModel postsModel = getItem(position);

        if (postsModel.getPostType() == 1) {

            return getTopicView(position, convertView, parent);

        } else {
            return getReplyView(position, convertView, parent);
        }

    }

    /**
     * Builds, but does not show, the delete confirmation; the caller shows it. topicOrReply is 1
     * for a topic and 0 for a reply, and the values are autoboxed to Integer and Long in the order
     * DeleteTopicTask casts them.
     */
    protected AlertDialog.Builder initExitAlertDialog(
            final ImageButton deleteBtn, final int topicOrReply, final long goToReplyBoardId, final long topicId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
                resource.getStringId("mc_forum_dialog_tip")).setMessage(
                resource.getStringId("mc_forum_warn_delete_topic"));
        builder.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTopicTask(deleteBtn).execute(topicOrReply,
                                goToReplyBoardId, topicId);
                    }
                });
        builder.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder;
    }

    /**
     * Ads map used by all later binds; a null map stops reply ads from setPostsAdapterHolder but
     * is still passed to the helper calls.
     */
    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    /**
     * Opens moderator settings for the reply's author, passing the reply id alongside; the topic
     * overload passes the topic id instead.
     */
    protected void setModerator(ReplyModel replyModel) {
        Intent intent = new Intent(context, ModeratorActivity.class);
        intent.putExtra("userId", replyModel.getReplyUserId());
        intent.putExtra("replyPostsId", replyModel.getReplyPostsId());
        context.startActivity(intent);
    }

    protected void setModerator(TopicModel topicModel) {
        Intent intent = new Intent(context, ModeratorActivity.class);
        intent.putExtra("userId", topicModel.getUserId());
        intent.putExtra("topicId", topicModel.getTopicId());
        context.startActivity(intent);
    }

    /**
     * Replaces the rows. When the first row is a topic, topicModel, its content list and the
     * repost from the first content element are refreshed; otherwise the earlier values are kept.
     * The gallery is rebuilt last so it sees the new content, and postsList must not be null.
     */
    public void setPostsList(List<PostsModel> postsList) {
        this.postsList = postsList;

        if (!postsList.isEmpty() && postsList.get(0).getPostType() == 1) {
            topicModel = postsList.get(0).getTopic();
            topicContentList = topicModel.getTopicContentList();
            if (topicContentList != null && topicContentList.size() > 0) {
                repostTopicModel = topicContentList.get(0).getRepostTopicModel();
            }
        }

        richImageModelList = getAllImageUrl(postsList);

    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Pins without confirmation; on success the model's top becomes 1 and the top label is swapped
     * for cancel-top in the kept menu.
     */
    protected void setTopicTop(final TopicModel topicModel) {
        TopTopicAsyncTask topTopicAsyncTask = new TopTopicAsyncTask(this.context,
                this.resource, topicModel.getTopicId(), this.boardId, 1);
        topTopicAsyncTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                topicModel.setTop(1);

                int index = topicFunctionList
                        .indexOf(context.getResources().getString(
                                resource.getStringId("mc_forum_top")));
                topicFunctionList.set(index, context.getResources().getString(
                        resource.getStringId("mc_forum_cancel_top")));
                topicFunctionDialog.setItems(MCForumReverseList.convertListToArray(topicFunctionList), topicFunctionItemListener);

            }

            public void executeFail() {

            }

        });
        topTopicAsyncTask.execute();

    }

    /**
     * Hands banning to UserBannedActivity with ban code 4, the acting user's id, the board and the
     * target user, plus the reply model as a Serializable extra; the topic overload sends the
     * topic model instead.
     */
    protected void setUserBanned(ReplyModel replyModel) {
        Intent intent = new Intent(context, UserBannedActivity.class);
        intent
                .putExtra("bannedType",
                        4);
        intent.putExtra("userId", this.currentUserId);
        intent.putExtra("boardId", boardId);
        intent.putExtra("bannedUserId", replyModel.getReplyUserId());
        intent.putExtra("replyModel", replyModel);
        context.startActivity(intent);
    }

    protected void setUserBanned(TopicModel topicModel) {
        Intent intent = new Intent(context, UserBannedActivity.class);
        intent
                .putExtra("bannedType",
                        4);
        intent.putExtra("userId", this.currentUserId);
        intent.putExtra("boardId", boardId);
        intent.putExtra("bannedUserId", topicModel.getUserId());
        intent.putExtra("topicModel", topicModel);
        context.startActivity(intent);

    }

    /**
     * Hands shielding to UserShieldedActivity with code 1, the acting user, the board, the target
     * user and the reply model; the topic overload sends the topic model.
     */
    protected void setUserShielded(ReplyModel replyModel) {
        Intent intent = new Intent(context, UserShieldedActivity.class);
        intent.putExtra("shieldedType",
                1);
        intent.putExtra("userId", this.currentUserId);
        intent.putExtra("boardId", boardId);
        intent.putExtra("shieldedUserId", replyModel.getReplyUserId());
        intent.putExtra("replyModel", replyModel);
        context.startActivity(intent);
    }

    protected void setUserShielded(TopicModel topicModel) {
        Intent intent = new Intent(context, UserShieldedActivity.class);
        intent.putExtra("shieldedType",
                1);
        intent.putExtra("userId", this.currentUserId);
        intent.putExtra("boardId", boardId);
        intent.putExtra("shieldedUserId", topicModel.getUserId());
        intent.putExtra("topicModel", topicModel);
        context.startActivity(intent);

    }

    /**
     * Shows a short toast for the string resource named msgId.
     */
    protected void warnMessageById(String msgId) {
        Toast.makeText(context, resource.getStringId(msgId), Toast.LENGTH_SHORT)
                .show();
    }

    public void warnMessageByStr(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Deletes a topic (type 1) or a reply (any other type) on a background thread. The delete
     * button is disabled as soon as the task is created and re-enabled only when the server
     * reports an error.
     */
    private class DeleteTopicTask extends AsyncTask<Object, Void, String> {
        private ImageButton deleteBtn;

        public DeleteTopicTask(ImageButton deleteBtn) {
            super();
            this.deleteBtn = deleteBtn;
            this.deleteBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(Object... args) {
            // Arguments arrive in the order built by initExitAlertDialog: type, board id, then the
            // topic or reply id; other boxed types fail these casts with ClassCastException.
            int topicOrReply = (Integer) args[0];
            long goToReplyBoardId = (Long) args[1];
            final long topicId = (Long) args[2];
            String backCode = null;
            PostsService postsService = new PostsServiceImpl(context);
            if (topicOrReply == 1) {
                backCode = postsService.deleteTopic(goToReplyBoardId, topicId);
            } else {
                backCode = postsService.deleteReply(goToReplyBoardId, topicId);
            }
            // A null code means success; any other value is an error code that MCForumErrorUtil
            // turns into a message.
            return backCode;
        }

        @Override
        protected void onPostExecute(String backCode) {
            if (backCode != null) {

                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context, backCode));
                deleteBtn.setEnabled(true);
            } else {
                warnMessageByStr(context.getResources().getString(
                        resource.getStringId("mc_forum_delete_topic_succ")));
                // On success the shared topicModel's status becomes 0, which getTopicView treats
                // as deleted, and the host PostsActivity is asked to reload its content.
                topicModel.setStatus(0);
                ((PostsActivity) context).getRefreshContentDelegate().refreshContent();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Submits a single vote and shows the resulting counts; its arguments are board id, topic id
     * and poll item id, in that order.
     */
    private class UserPollTask extends AsyncTask<Long, Void, List<PollItemModel>> {
        @Override
        protected List<PollItemModel> doInBackground(Long... arguments) {
            long boardId = arguments[0];
            long topicId = arguments[1];
            long pollItemId = arguments[2];
            PostsService postsService = new PostsServiceImpl(
                    context);
            return postsService.getUserPolls(boardId, topicId, pollItemId);
        }

        @Override
        protected void onPostExecute(List<PollItemModel> pollItemModelList) {
            super.onPostExecute(pollItemModelList);
            // loadDialog was created in onPreExecute, which runs on the UI thread before this
            // method.
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            // A null or empty result leaves submit disabled and shows nothing; an error code in
            // the first item re-enables submit and shows the converted message.
            if (pollItemModelList != null && pollItemModelList.size() > 0) {
                if (!StringUtil.isEmpty(pollItemModelList.get(0).getErrorCode())) {
                    topicHolder.getPollSubmitBtn().setEnabled(true);
                    Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context,
                            pollItemModelList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                } else {
                    long userId = userService.getLoginUserId();

                    // Records the vote with an end time 24 * 60 * 60 * 1000 = 86,400,000 ms ahead;
                    // updatePollLayoutView keeps submit hidden until that time passes.
                    postsDBUtil.updatePosts(userId, topicModel.getTopicId(),
                            System.currentTimeMillis() + 24 * 60 * 60 * 1000,
                            System.currentTimeMillis());
                    topicHolder.getPollSubmitBtn().setVisibility(View.GONE);

                    // The server counts replace both the shown items and the poll model's list, so
                    // a later redraw of the topic shows them.
                    pollItemList = pollItemModelList;

                    pollModel.setPooList(pollItemList);

                    updatePollResultView(pollItemList, topicHolder);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // Submit is disabled before the request so no second vote can be sent until the result
            // arrives.
            topicHolder.getPollSubmitBtn().setEnabled(false);
            super.onPreExecute();

            loadDialog = ProgressDialog.show(
                    context,
                    context.getResources().getString(
                            resource.getStringId("mc_forum_please_wait")),
                    context.getResources().getString(
                            resource.getStringId("mc_forum_loading_poll")),
                    true);

        }

    }

    /**
     * Adds or removes the topic from favorites according to the isFavor value it is given, where 1
     * means it is a favorite now and gets removed; the outcome updates the model, a toast and the
     * button icon.
     */
    private class FavoriteAsyncTask extends AsyncTask<Object, Void, String> {
        private int isFavor;

        private ImageButton favorBtn;

        @Override
        protected String doInBackground(Object... args) {
            // The fields assigned here are read again in onPostExecute, which AsyncTask runs on
            // the UI thread after this method returns.
            isFavor = (Integer) args[0];
            long topicId = (Long) args[1];
            long toReplyBoardId = (Long) args[2];
            favorBtn = (ImageButton) args[3];

            String backStr;

            if (isFavor == 1) {
                backStr = favoriteService.delFavoriteTopic(topicId,
                        toReplyBoardId);
            } else {
                backStr = favoriteService.addFavoriteTopic(topicId,
                        toReplyBoardId);
            }

            return backStr;
        }

        @Override
        protected void onPostExecute(String backCode) {
            // A non-null code is an error; the model and icon stay as they were.
            if (backCode != null) {

                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context, backCode));
            } else {

                // The shared topicModel is updated, which is the topic of the page bound or
                // assigned most recently.
                if (topicModel != null) {
                    if (isFavor == 1) {
                        topicModel.setIsFavor(0);
                        Toast.makeText(context, resource.getStringId("mc_forum_cancel_favorit_succ"),
                                Toast.LENGTH_SHORT).show();
                        favorBtn
                                .setBackgroundResource(resource.getDrawableId("mc_forum_icon28"));
                    } else {
                        Toast.makeText(context,
                                resource.getStringId("mc_forum_add_favorit_succ"),
                                Toast.LENGTH_SHORT).show();
                        topicModel.setIsFavor(1);
                        favorBtn.setBackgroundResource(resource.getDrawableId("mc_forum_icon27"));
                    }
                }
            }

            // Re-enabled on every outcome, undoing the disable done by the tap handler.
            favorBtn.setEnabled(true);

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the service exists by the time the
            // request is made and is kept for later taps.
            if (favoriteService == null) {
                favoriteService = new FavoriteServiceImpl(
                        context.getApplicationContext());
            }
        }

    }

    /**
     * 参数：版块ID，帖子ID
     * */
    private class ObtainTopicContentTask extends AsyncTask<Long, Void, List<TopicContentModel>> {

        @Override
        protected List<TopicContentModel> doInBackground(Long... arguments) {
            long boardId = arguments[0];
            long topicId = arguments[1];
            List<TopicContentModel> topicContentList;
            if (PostsListAdapter.this.topicContentList == null || PostsListAdapter.this.topicContentList.size() <= 0) {
                PostsService postsService = new PostsServiceImpl(context);
                topicContentList = postsService.getTopicContent(boardId, topicId, currentUserId);
            } else {
                topicContentList = PostsListAdapter.this.topicContentList;
            }
            return topicContentList;
        }

        @Override
        protected void onPostExecute(List<TopicContentModel> topicContentList) {
            hideLoadingBox(topicHolder);
            super.onPostExecute(topicContentList);

            if (topicContentList != null && topicContentList.size() > 0) {
                if (!StringUtil.isEmpty(topicContentList.get(0).getErrorCode())) {
                    Toast
                            .makeText(
                                    context,
                                    MCForumErrorUtil.convertErrorCode(context,
                                            topicContentList.get(0).getErrorCode()),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    isTopicLoaded = true;
                    PostsListAdapter.this.topicContentList = topicContentList;
                    topicModel.setTopicContentList(topicContentList);
                    if (topicContentList != null && topicContentList.size() > 0) {

                        topicHolder.getTopicContentText().setVisibility(View.GONE);
                        topicHolder.getTopicThumbnailImg().setVisibility(View.GONE);
                        topicHolder.getTopicContentLayout().setVisibility(View.VISIBLE);
                        topicHolder.getPollImg().setVisibility(View.GONE);
                        initTopicFunctionDialog();
                        topicFunctionList.add(0, resource
                                .getString("mc_forum_topic_function_forward"));

                        topicFunctionDialog.setItems(MCForumReverseList
                                .convertListToArray(topicFunctionList), topicFunctionItemListener);

                        updatePostsDetailView(topicContentList, topicHolder
                                .getTopicContentLayout());
                        pollModel = topicContentList.get(0).getPollTopicModel();
                        updatePollLayoutView(pollModel, topicHolder);

                        repostTopicModel = topicContentList.get(0).getRepostTopicModel();
                        if (repostTopicModel != null) {
                            updateTopicRepostView(repostTopicModel, topicHolder);
                        }

                        richImageModelList = getAllImageUrl(postsList);

                    }

                }
            } else {
                Toast.makeText(context, resource.getString("mc_forum_no_data"),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingBox(topicHolder);
        }
    }
}
