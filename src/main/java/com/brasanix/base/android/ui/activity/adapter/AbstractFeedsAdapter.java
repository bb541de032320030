/*
 * Builds the list-row views for a forum feed and the option dialogs behind each row's more button,
 * and leaves the BaseAdapter methods such as getCount and getView to subclasses. getUserTopicView
 * and getUserReplyView inflate a row and fill its texts through MCResource name lookups. They
 * start picture loads through updateImage and wire the more button to getTopicFunctionDialog or
 * getReplyFunctionDialog. Those dialogs act on a choice by comparing the picked label string, then
 * open a topic or announcement, the reply screen behind LoginInterceptor, a share built by
 * getShareContent, or the author's page. Loaded bitmaps are posted through mHandler before any
 * view is touched.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.AnnounceActivity;
import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.ReplyTopicActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.MsgChatRoomFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCForumReverseList;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.constant.FeedsConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description: 帖子适配器
 */
public abstract class AbstractFeedsAdapter extends BaseAdapter implements FeedsConstant {

    /**
     * Used to build dialogs and intents, and cast to Activity in the branches that open a user
     * page; a context that is not an Activity makes those branches throw ClassCastException.
     */
    protected Context context;
    
    /**
     * Row layouts are inflated with a null parent, and the returned view is handed back to the
     * caller to place.
     */
    protected LayoutInflater inflater;
    
    /**
     * Resolves layouts, view ids, strings and drawables by their resource name; every row text and
     * dialog label goes through it.
     */
    protected MCResource resource;
    
    /**
     * Loader callbacks post their view updates here, so this handler must run on the thread that
     * owns the views, normally the main thread.
     */
    protected Handler mHandler;
    
    /**
     * Shared loader for topic pictures and user icons; both update methods start loads through it
     * only when picture mode is on.
     */
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    
    /**
     * Searched by tag in updateImage to find the row image that still carries a given URL when its
     * bitmap arrives.
     */
    protected ListView listView;
    
    public AbstractFeedsAdapter(Context context, LayoutInflater inflater, Handler handler, 
            AsyncTaskLoaderImage asyncTaskLoaderImage, ListView listView) {
        // Every argument is kept as given; resource is fetched once here from the same context for
        // use by all the helpers below.
        this.context = context;
        this.inflater = inflater;
        resource = MCResource.getInstance(context);
        this.mHandler = handler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.listView = listView;
    }

    /**
     * Shows the option dialog for a reply row: view the topic, reply quoting this reply, share, or
     * visit the reply author's page. shareReplyContent decides whether the share option sends the
     * reply's text or the topic's text.
     */
    protected void getReplyFunctionDialog(final TopicModel topicModel, final ReplyModel replyModel,
            final boolean shareReplyContent) {
        List<String> list = new ArrayList<String>();

        final String checkTopic = resource.getString("mc_forum_check_topic");
        final String reply = resource.getString("mc_forum_reply");
        final String share = resource.getString("mc_forum_share");
        // This label embeds the reply author's nickname, so it differs for each reply; it is the
        // option handled by the final else rather than by an equality test.
        final String visitUserHome = MCStringBundleUtil.resolveString(
                resource.getStringId("mc_forum_visit_user_home_with_name"),
                replyModel.getUserNickName(), context);

        list.add(checkTopic);
        list.add(reply);
        list.add(share);
        list.add(visitUserHome);

        // The click handler compares the chosen label with each saved string instead of relying on
        // the index, so the branches act on the right option whatever order this array holds.
        final String[] function = MCForumReverseList.convertListToArray(list);
        new AlertDialog.Builder(context).setTitle(resource.getString("mc_forum_function"))
                .setItems(function, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(checkTopic)) {
                            // Same extras as visitTopic, built inline here; boardName is sent
                            // empty.
                            Intent intent = new Intent(context, PostsActivity.class);
                            intent.putExtra("boardId", topicModel.getBoardId());
                            intent.putExtra("boardName", "");
                            intent.putExtra("topicId", topicModel.getTopicId());
                            intent.putExtra("topicUserId", topicModel.getUserId());
                            intent.putExtra("baseUrl", topicModel.getBaseUrl());
                            intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
                            intent.putExtra("type", topicModel.getType());
                            intent.putExtra("topic_stick", topicModel.getTop());
                            intent.putExtra("topic_essence", topicModel.getEssence());
                            intent.putExtra("close", topicModel.getStatus());
                            context.startActivity(intent);
                        } else if (function[which].equals(reply)) {
                            // The same values go into paramMap for LoginInterceptor and into the
                            // intent below; isQuoteTopic is true and toReplyId is this reply's
                            // post id, so the new reply quotes this post.
                            HashMap<String, Serializable> paramMap = new HashMap<String, Serializable>();
                            paramMap.put("boardId", topicModel.getBoardId());
                            paramMap.put("topicId", topicModel.getTopicId());
                            paramMap.put("toReplyId", replyModel.getReplyPostsId());
                            paramMap.put("isQuoteTopic", true);
                            paramMap.put("postsUserList", (Serializable) new ArrayList<Object>());
                            // The reply screen is started here only when the interceptor returns
                            // true; on false this branch does nothing further itself.
                            if (LoginInterceptor.doInterceptor(context,
                                    ReplyTopicActivity.class, paramMap)) {
                                Intent intent = new Intent(context,ReplyTopicActivity.class);
                                intent.putExtra("boardId", topicModel.getBoardId());
                                intent.putExtra("topicId", topicModel.getTopicId());
                                intent.putExtra("toReplyId", replyModel.getReplyPostsId());
                                intent.putExtra("isQuoteTopic", true);
                                intent.putExtra("postsUserList", (Serializable) new ArrayList<Object>());
                                context.startActivity(intent);
                            }
                        } else if (function[which].equals(share)) {
                            if (shareReplyContent) {
                                shareReply(topicModel, replyModel);
                            } else {
                                shareTopic(topicModel);
                            }
                        } else {
                            // Reached for the visit-home label and for any label not matched
                            // above; opens the page of the reply's author.
                            MCForumHelper.gotoUserInfo((Activity) context, resource,
                                    replyModel.getReplyUserId());
                        }
                    }
                }).show();
    }

    /**
     * Builds share text as the title wrapped in # signs plus a newline, followed by at most the
     * first 70 characters of the topic thumbnail, or of the reply thumbnail when replyModel is not
     * null. Example: title "Hi" and a 100-character thumbnail give "#Hi#\n" plus 70 characters, 75
     * in all. Any exception, such as a null thumbnail, is caught, and the method then returns the
     * empty string, since content is assigned only at the end of each branch.
     */
    protected String getShareContent(TopicModel topic, ReplyModel replyModel) {
        String content = "";
        try {
            String string = "";
            // Announcements use their subject as the heading; every other topic uses its title.
            if (topic instanceof AnnoModel) {
                string = "#" + ((AnnoModel) topic).getSubject() + "#\n";
            } else {
                string = "#" + topic.getTitle() + "#\n";
            }
            if (replyModel == null) {
                // Texts of 70 characters or fewer are kept whole; longer ones are cut to exactly
                // 70, so substring never runs past the end.
                if (topic.getThumbnail().length() <= 70) {
                    content = string + topic.getThumbnail();
                } else {
                    content = string + topic.getThumbnail().substring(0, 70);
                }
            } else {
                if (replyModel.getThumbnail().length() <= 70) {
                    content = string + replyModel.getThumbnail();
                } else {
                    content = string + replyModel.getThumbnail().substring(0, 70);
                }
            }
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Shows the option dialog for a topic row. Announcements get a view-announcement entry in
     * place of view-topic, and lose the reply entry when getIsReply() is 0; the share option here
     * always shares the topic text.
     */
    protected void getTopicFunctionDialog(final TopicModel topicModel) {
        List<String> list = new ArrayList<String>();

        final String checkAnno = resource.getString("mc_forum_home_visit_anno");
        final String checkTopic = resource.getString("mc_forum_check_topic");
        final String reply = resource.getString("mc_forum_reply");
        final String share = resource.getString("mc_forum_share");
        String visitUserHome = MCStringBundleUtil.resolveString(
                resource.getStringId("mc_forum_visit_user_home_with_name"),
                topicModel.getUserNickName(), context);

        if (topicModel instanceof AnnoModel) {
            list.add(checkAnno);
        } else {
            list.add(checkTopic);
        }
        list.add(reply);
        if (topicModel instanceof AnnoModel && ((AnnoModel) topicModel).getIsReply() == 0) {
            // Removes the reply label just added, so an announcement with replies switched off
            // offers three entries instead of four.
            list.remove(reply);
        }
        list.add(share);
        list.add(visitUserHome);

        final String[] function = MCForumReverseList.convertListToArray(list);
        new AlertDialog.Builder(context).setTitle(resource.getString("mc_forum_function"))
                .setItems(function, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Taken for the view-topic label; visitTopic opens the posts screen with
                        // the topic's details.
                        if (function[which].equals(checkTopic)) {
                            visitTopic(topicModel);
                        } else if (function[which].equals(checkAnno)) {
                            if (topicModel instanceof AnnoModel) {
                                // An announcement whose getIsReply() is 1 opens in the posts
                                // screen like a topic; any other value opens AnnounceActivity with
                                // the announcement id and base URL.
                                if (((AnnoModel) topicModel).getIsReply() == 1) {
                                    visitTopic(topicModel);
                                } else {
                                    Intent intent = new Intent(context, AnnounceActivity.class);
                                    intent.putExtra("boardId",
                                            topicModel.getBoardId());
                                    intent.putExtra("announceId",
                                            ((AnnoModel) topicModel).getAnnoId());
                                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                                    context.startActivity(intent);
                                }
                            }
                        } else if (function[which].equals(reply)) {
                            // A plain reply to the topic: toReplyId is -1 and isQuoteTopic is
                            // false, unlike the quoting reply in getReplyFunctionDialog; paramMap
                            // and the intent carry the same values.
                            HashMap<String, Serializable> paramMap = new HashMap<String, Serializable>();
                            paramMap.put("boardId", topicModel.getBoardId());
                            paramMap.put("topicId", topicModel.getTopicId());
                            paramMap.put("toReplyId", -1l);
                            paramMap.put("isQuoteTopic", false);
                            paramMap.put("postsUserList", (Serializable) new ArrayList<Object>());
                            if (LoginInterceptor.doInterceptor(context,
                                    ReplyTopicActivity.class, paramMap)) {
                                Intent intent = new Intent(context,
                                        ReplyTopicActivity.class);
                                intent.putExtra("boardId",
                                        topicModel.getBoardId());
                                intent.putExtra("topicId", topicModel.getTopicId());
                                intent.putExtra("toReplyId", -1l);
                                intent.putExtra("isQuoteTopic", false);
                                intent.putExtra("postsUserList", (Serializable) new ArrayList<Object>());
                                context.startActivity(intent);
                            }
                        } else if (function[which].equals(share)) {
                            shareTopic(topicModel);
                        } else {
                            // Any label not matched above ends here, which is the visit label;
                            // opens the page of the topic's author.
                            MCForumHelper.gotoUserInfo((Activity) context, resource,
                                    topicModel.getUserId());
                        }
                    }
                }).show();
    }

    /**
     * Fills the reply text view inside an existing row with "nickname:thumbnail" and colours the
     * range from 0 to the nickname length; for nickname "Ann" that range is 0 to 3. The same view
     * it was given is returned.
     */
    protected View getTopicPeplyView(ReplyModel reply, View feedsView) {
        TextView replyTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_reply_text"));

        final int topicUserNameLen = reply.getUserNickName().length();

        String content = reply.getUserNickName() + ":" + reply.getThumbnail();

        MCColorUtil.setTextViewPart(context.getApplicationContext(), replyTextView, content, 0,
                topicUserNameLen, "mc_forum_text_hight_color");
        return feedsView;
    }

    /**
     * Shows a two-entry dialog for a user, send message or visit page, and returns the dialog
     * already shown so the caller can hold or dismiss it. The message option passes the user's id,
     * nickname, icon and black status to the chat screen.
     */
    protected AlertDialog getUserFunctionDialog(final UserInfoModel userInfo) {
        List<String> list = new ArrayList<String>();
        final String sendMsg = resource.getString("mc_forum_send_msg");
        final String visitHome = resource.getString("mc_forum_visit_user_home");
        list.add(sendMsg);
        list.add(visitHome);
        final String[] function = MCForumReverseList.convertListToArray(list);
        AlertDialog aDialog = new AlertDialog.Builder(context)
                .setTitle(resource.getString("mc_forum_function"))
                .setItems(function, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog1, int which) {
                        if (function[which].equals(sendMsg)) {
                            Intent intent = new Intent(context, MsgChatRoomFragmentActivity.class);
                            intent.putExtra("chatUserId", userInfo.getUserId());
                            intent.putExtra("chatUserNickname", userInfo.getNickname());
                            intent.putExtra("chatUserIcon", userInfo.getIcon());
                            intent.putExtra("blackUserStatus", userInfo.getBlackStatus());
                            context.startActivity(intent);
                        } else if (function[which].equals(visitHome)) {
                            MCForumHelper.gotoUserInfo((Activity) context, resource,
                                    userInfo.getUserId());
                        }

                    }
                }).create();
        aDialog.show();
        return aDialog;
    }

    /**
     * Inflates a reply row holding the topic title, the reply's time and its "nickname:thumbnail"
     * text, plus an optional quoted reply. Its more button opens the reply dialog with
     * shareReplyContent true. quoteReply may be null, in which case the quote text view is hidden
     * with GONE.
     */
    protected View getUserReplyView(final TopicModel topic, final ReplyModel replyModel, 
            ReplyModel quoteReply) {
        View feedsView = inflater.inflate(
                resource.getLayoutId("mc_forum_new_feeds_user_reply"), null);
        TextView feedTypeTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_type"));
        feedTypeTextView.setText(resource.getString("mc_forum_home_reply"));

        TextView feedTimeTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_time_text"));
        feedTimeTextView.setText(DateUtil.getFormatTimeByYear(replyModel.getPostsDate()));

        TextView feedTitleTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_content_text"));
        feedTitleTextView.setText(topic.getTitle());

        ImageView quoteContentImgView = (ImageView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_quote_content_img"));
        // The quote image is made visible and loaded only when the topic has an image; otherwise
        // its visibility stays as the layout declares it.
        if (topic.isHasImg()) {
            quoteContentImgView.setVisibility(View.VISIBLE);
            updateImage(topic.getPic(), quoteContentImgView);
        }

        TextView quoteContentTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_quote_content_text"));

        if (quoteReply != null) {
            // The quoted reply's nickname prefix is coloured by the same 0-to-nickname-length
            // range used for the reply text below.
            String quoteContent = quoteReply.getUserNickName() + ":" + quoteReply.getThumbnail();
            MCColorUtil.setTextViewPart(context.getApplicationContext(), quoteContentTextView,
                    quoteContent, 0, quoteReply.getUserNickName().length(),
                    "mc_forum_text_hight_color");
            quoteContentTextView.setVisibility(View.VISIBLE);
        } else {
            quoteContentTextView.setVisibility(View.GONE);
        }

        TextView replyedTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_replyed_text"));
        String replyContent = replyModel.getUserNickName() + ":" + replyModel.getThumbnail();
        replyedTextView.setText(replyContent);
        MCColorUtil.setTextViewPart(context.getApplicationContext(), replyedTextView, replyContent,
                0, replyModel.getUserNickName().length(), "mc_forum_text_hight_color");

        ImageButton moreBtn = (ImageButton) feedsView.findViewById(resource
                .getViewId("mc_forum_more_btn"));
        moreBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getReplyFunctionDialog(topic, replyModel, true);
            }
        });
        return feedsView;
    }

    /**
     * Inflates a topic row whose label and content text depend on feedType; the more button opens
     * the topic dialog. The voice icon and the thumbnail are shown or hidden from the topic's own
     * flags.
     */
    protected View getUserTopicView(final TopicModel topic, int feedType) {
        View feedsView = inflater.inflate(
                resource.getLayoutId("mc_forum_new_feeds_user_topic"), null);

        TextView feedTypeTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_type"));

        TextView feedTimeTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_time_text"));
        feedTimeTextView.setText(DateUtil.getFormatTimeByYear(topic.getCreateDate()));

        TextView feedTitleTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_title_text"));
        feedTitleTextView.setText(topic.getTitle());

        TextView feedContentTextView = (TextView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_content_text"));
        ImageView topicImage = (ImageView) feedsView.findViewById(resource
                .getViewId("mc_forum_feed_thumbnail_img"));

        ImageView voiceImg = (ImageView) feedsView.findViewById(resource
                .getViewId("mc_forum_voice_img"));

        // Only a value of exactly 1 shows the voice icon; any other value hides it.
        if (topic.getHasVoice() == 1) {
            voiceImg.setVisibility(View.VISIBLE);
        } else {
            voiceImg.setVisibility(View.GONE);
        }

        if (!topic.isHasImg()) {
            topicImage.setVisibility(View.GONE);
        } else {
            topicImage.setVisibility(View.VISIBLE);
            updateImage(topic.getPic(), topicImage);
        }

        // Feed types with no case below keep this empty key, and the content view is then left
        // unset by the branch further down.
        String typeString = "";
        switch (feedType) {
        case 1: // published topic
            typeString = "mc_forum_home_publish";
            break;
        case 3: // mention
            typeString = "mc_forum_home_mention2";
            break;
        case 5: // shared topic
            typeString = "mc_forum_home_share_topic";
            break;
        case 6: // followed topic
            typeString = "mc_forum_home_attention_topic";
            break;
        case 7: // top topic
            typeString = "mc_forum_home_top";
            break;
        case 8: // essence topic
            typeString = "mc_forum_home_enssence";
            break;
        case 10: // poll published
            typeString = "mc_forum_home_poll_publish";
            break;
        case 11: // poll replied
            typeString = "mc_forum_home_poll_reply";
            break;
        default:
            break;
        }

        feedTypeTextView.setText(resource.getString(typeString));

        // Types 1 and 10 show the thumbnail alone; types 3, 5, 6, 7, 8 and 11 put the author's
        // nickname in front and colour it. Example: nickname "Bo" and thumbnail "hello" give
        // "Bo:hello" with the range 0 to 2 coloured.
        if (feedType == 1 || feedType == 10) {
            feedContentTextView.setText(topic.getThumbnail());
        } else if (feedType == 6 || feedType == 11 || feedType == 5
                || feedType == 7 || feedType == 8 || feedType == 3) {
            String content = topic.getUserNickName() + ":" + topic.getThumbnail();
            feedContentTextView.setText(content);
            MCColorUtil.setTextViewPart(context.getApplicationContext(), feedContentTextView,
                    content, 0, topic.getUserNickName().length(), "mc_forum_text_hight_color");
        }

        ImageButton moreBtn = (ImageButton) feedsView.findViewById(resource
                .getViewId("mc_forum_more_btn"));
        moreBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getTopicFunctionDialog(topic);
            }

        });

        return feedsView;
    }

    /**
     * Shares the reply as plain text only when it has no image and the built content is at most 70
     * characters; otherwise it calls shareContentWithImageUrl with the reply post id followed by
     * "-0". The heading adds at least three characters, so a reply whose thumbnail is already 70
     * characters long always takes the second path.
     */
    protected void shareReply(TopicModel topic, ReplyModel replyModel) {
        String content = getShareContent(topic, replyModel);

        if (!replyModel.isHasImg() && content.length() <= 70) {
            MCForumLaunchShareHelper.shareContent(content, "", "", context);
        } else {
            MCForumLaunchShareHelper.shareContentWithImageUrl(content, 
                    replyModel.getReplyPostsId() + "-0", "", "", context);
        }
    }

    /**
     * Same choice as shareReply, for a topic and keyed by the topic id followed by "-1". For
     * example, a topic with no image, title "Hi" and a 66-character thumbnail yields 5 + 66 = 71
     * characters and so takes the second path.
     */
    protected void shareTopic(TopicModel topic) {
        String content = getShareContent(topic, null);

        if (!topic.isHasImg() && content.length() <= 70) {
            MCForumLaunchShareHelper.shareContent(content, "", "", context);
        } else {
            MCForumLaunchShareHelper.shareContentWithImageUrl(content,
                    topic.getTopicId() + "-1", "" , "", context);
        }
    }

    /**
     * Replaces the whole text of the given view with the role's title; any role value other than
     * the three listed sets it to the empty string.
     */
    protected void showUserRole(TextView nicknameTextView, int role) {
        String roleTitle = "";
        // 4: moderator, 8: administrator, 16: super administrator
        if (role == 4) {
            roleTitle = context.getResources().getString(
                    resource.getStringId("mc_forum_role_moderator"));

        } else if (role == 8) {
            roleTitle = context.getResources().getString(
                    resource.getStringId("mc_forum_role_administrator"));
        }

        else if (role == 16) {
            roleTitle = context.getResources().getString(
                    resource.getStringId("mc_forum_role_super_administrator"));
        }
        nicknameTextView.setText(roleTitle);
    }
    
    /**
     * Loads a picture into a list row only when the picture-mode flag is on; with it off, the view
     * is left untouched. The view is tagged with the URL first. When the bitmap arrives, the
     * callback posts to mHandler and looks up the first view under listView carrying that tag
     * instead of using imgView. A row reused for another URL therefore keeps its own picture. If
     * no view carries the tag any more, or the bitmap is null, nothing is set.
     */
    protected void updateImage(final String imageUrl, final ImageView imgView) {
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            imgView.setTag(imageUrl);
            asyncTaskLoaderImage.loadAsync(imageUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {

                /**
                 * 回调更新ui
                 */
                public void onImageLoaded(final Bitmap image, String url) {
                    if (image != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (image != null) {
                                    final ImageView imgView = (ImageView) listView
                                            .findViewWithTag(imageUrl);
                                    if (imgView != null) {
                                        imgView.setImageBitmap(image);
                                    }
                                }

                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Sets the default head drawable as the background at once, then swaps in the loaded bitmap as
     * a new background when it arrives, again only in picture mode. Unlike updateImage, this
     * callback writes to the captured imgView directly, so the tag set here is not consulted when
     * the bitmap arrives.
     */
    public void updateUserIcon(final String imageUrl, final ImageView imgView) {
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            imgView.setTag(imageUrl);
            imgView.setBackgroundResource(resource.getDrawableId("mc_forum_head"));
            asyncTaskLoaderImage.loadAsync(imageUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {

                /**
                 * 回调更新ui
                 */
                public void onImageLoaded(final Bitmap image, String url) {
                    if (image != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (image != null) {
                                    imgView.setBackgroundDrawable(new BitmapDrawable(image));
                                }

                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Opens the posts screen for a topic, passing its board, topic and author ids, base URL,
     * picture path, type, stick and essence values, and its status under the close key; boardName
     * is sent empty.
     */
    protected void visitTopic(TopicModel topic) {
        Intent intent = new Intent(context, PostsActivity.class);
        intent.putExtra("boardId", topic.getBoardId());
        intent.putExtra("boardName", "");
        intent.putExtra("topicId", topic.getTopicId());
        intent.putExtra("topicUserId", topic.getUserId());
        intent.putExtra("baseUrl", topic.getBaseUrl());
        intent.putExtra("thumbnailImageUrl", topic.getPicPath());
        intent.putExtra("type", topic.getType());
        intent.putExtra("topic_stick", topic.getTop());
        intent.putExtra("topic_essence", topic.getEssence());
        intent.putExtra("close", topic.getStatus());
        context.startActivity(intent);
    }

    /**
     * One onClick serves both ClickableSpan and View.OnClickListener, forwarding the clicked view
     * to the wrapped listener; that listener must not be null, or a click throws
     * NullPointerException.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        protected final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

    }

}
