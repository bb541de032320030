/*
 * Binds a list of topic models to recycled list rows, turning each model into a title with marks,
 * author, date, reply and hit counts, a thumbnail, a voice icon and ad slots. getView reuses a row
 * and its holder through getTopicConvertView, fills the fields, passes the holder's two ad
 * containers to MCAdExhibitionHelper through getAd, starts a thumbnail load through
 * updateThumbnailImage, and sets a click handler. Tapping an announcement row (AnnoModel) opens
 * AnnounceActivity. Tapping any other row goes to the PostsClickListener when one was given, and
 * to PostsActivity when it was not. The topic list and the ad map are held by reference and can be
 * replaced through the setters.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.AnnounceActivity;
import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.SearchTopicListActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.TopicAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListAdapter extends BaseAdapter implements PostsApiConstant, MCConstant {

    private Activity activity;

    /**
     * May be null; when it is set, its toString value replaces the activity's as the owner key
     * passed to the ad helper.
     */
    private Fragment fragment;

    private LayoutInflater inflater;

    private List<TopicModel> topicList;

    private MCResource resource;

    private String boardName;

    private Handler mHandler;

    private MCAdHelper mcAdHelper;

    /**
     * Ad data keyed by Integer, supplied only through setAdHashMap and passed to the ad helper for
     * every row; it stays null until set.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    /**
     * Passed to the ad helper together with the row's page number.
     */
    private int pageSize;

    /**
     * Forum key, read once in the constructor and passed to the ad helper on every bind.
     */
    private String appKey;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    private int adPosition;

    /**
     * When non-null, it replaces the default PostsActivity navigation for ordinary topic rows;
     * announcement rows ignore it.
     */
    private PostsClickListener postsClickListener;

    /**
     * MCResource and the forum key are resolved from ac at once, so ac must be non-null here. The
     * list is stored by reference, so later changes the caller makes to it show up in getCount and
     * getItem.
     */
    public TopicListAdapter(Activity ac, List<TopicModel> topicList,
            String boardName, Handler mHandler, LayoutInflater inflater,
            MCAdHelper mcAdHelper, int pageSize,
            AsyncTaskLoaderImage asyncTaskLoaderImage, int adPosition,PostsClickListener postsClickListener,Fragment fragment) {
        this.activity = ac;
        this.topicList = topicList;
        this.inflater = inflater;
        this.boardName = boardName;
        this.mHandler = mHandler;
        this.resource = MCResource.getInstance(ac);
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.appKey = new ForumServiceImpl().getForumKey(ac);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.adPosition = adPosition;
        this.postsClickListener = postsClickListener;
        this.fragment = fragment;
    }

    /**
     * Callback for taps on non-announcement rows; it receives the tapped row view, its model and
     * this adapter's board name.
     */
    public interface PostsClickListener {
        void onPostsClick(View v, TopicModel topicModel, String boardName);
    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    /**
     * Reads the current list on every call, so a list passed to setTopicList is used on the next
     * layout pass; a null list throws a NullPointerException here.
     */
    public int getCount() {
        return this.getTopicList().size();
    }

    public Object getItem(int position) {
        return this.getTopicList().get(position);
    }

    /**
     * The row id is the topic id rather than the position.
     */
    public long getItemId(int position) {
        return this.getTopicList().get(position).getTopicId();
    }

    /**
     * Hands the row's header and body ad containers, the row index, its page and the page size to
     * the ad helper, together with a delegate that supplies the list the helper works against.
     */
    private void getAd(final String exhibition_styles, int adPosition,
            TopicAdapterHolder holder, final TopicModel topicModel, int position) {


        // The helper gets a string that identifies the owning screen: the fragment's toString when
        // the adapter sits in a fragment, otherwise the activity's.
        String context = null;
        if(fragment != null){
            context = fragment.toString();
        }else {
            context = activity.toString();
        }
        MCAdExhibitionHelper.setAdapterHolder(context, getAdHashMap(),
                getTopicList(), mcAdHelper, holder.getAdViewHeaderBox(),
                holder.getAdViewBox(), exhibition_styles, adPosition,
                this.inflater, position, topicModel.getPage(), pageSize,
                new MCAdGetDataDelegate() {

                    // For the topic exhibition style the whole topic list is returned; for any
                    // other style, such as search, only the topics on the same page as this row
                    // are returned.
                    @Override
                    public List getCurrentPageContentList() {
                        if (exhibition_styles.equals(activity.getResources()
                                .getString(
                                        resource.getStringId("mc_forum_exhibition_topic")))) {
                            return topicList;
                        } else {
                            return getTopList(topicModel);
                        }
                    }
                }, appKey);

    }

    /**
     * Keeps the topics whose page equals the given topic's page, in their list order. Example:
     * pages [1,1,2,2,2] with a topic on page 2 give the last three entries; an empty list gives an
     * empty result.
     */
    private List<TopicModel> getTopList(TopicModel topicModel) {
        List<TopicModel> list = new ArrayList<TopicModel>();
        int size = getTopicList().size();
        for (int i = 0; i < size; i++) {
            if (getTopicList().get(i).getPage() == topicModel.getPage()) {
                list.add(getTopicList().get(i));
            }
        }
        return list;
    }

    public List<TopicModel> getTopicList() {
        return topicList;
    }

    /**
     * Reuses convertView when it carries a holder in its tag. Otherwise a new row is inflated and
     * its holder is built once, so later binds skip the view lookups.
     */
    private View getTopicConvertView(View convertView) {
        TopicAdapterHolder holder = null;
        View view = null;
        if (convertView == null) {
            View TopicView = inflater.inflate(
                    resource.getLayoutId("mc_forum_topic_item"), null);
            holder = new TopicAdapterHolder();
            this.initTopicAdapterHolder(TopicView, holder);
            TopicView.setTag(holder);
            view = TopicView;
        } else {
            holder = (TopicAdapterHolder) convertView.getTag();
            view = convertView;
        }

        // Covers a recycled view whose tag is null, such as a view that was not made by this
        // method, by inflating a new row instead.
        if (holder == null) {
            View TopicView = inflater.inflate(
                    resource.getLayoutId("mc_forum_topic_item"), null);
            holder = new TopicAdapterHolder();
            this.initTopicAdapterHolder(TopicView, holder);
            TopicView.setTag(holder);
            view = TopicView;
        }

        return view;
    }

    /**
     * Looks up each child view by resource name through MCResource and stores it in the holder. It
     * runs once per inflated row.
     */
    private void initTopicAdapterHolder(View convertView,
            TopicAdapterHolder holder) {
        holder.setPreviewImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_thumbnail_img")));
        holder.setTopicLastUpdateTimeText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_last_update_time_text")));
        holder.setTopicPublishUserText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_nickname_text")));
        holder.setTopicReplyHitText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_reply_hit_text")));
        holder.setTopicTitleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));
        holder.setTopIconImage((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_top_icon_img")));
        holder.setAdViewBox((RelativeLayout) convertView.findViewById(resource
                .getViewId("mc_ad_box")));
        holder.setAdViewHeaderBox((RelativeLayout) convertView
                .findViewById(resource.getViewId("mc_ad_header_box")));
        holder.setTopicVoiceImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_topic_voice_img")));
    }

    /**
     * Resets every field that a recycled row may still show from its last topic. The mark prefix
     * in text is built in both branches before the title is assembled, and the image tag is
     * cleared before a new thumbnail load sets it again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicModel topicModel = (TopicModel) getItem(position);
        View itemView = getTopicConvertView(convertView);
        TopicAdapterHolder holder = (TopicAdapterHolder) itemView.getTag();
        String text = "";
        // An announcement shows its author and start date, and clears the reply and hit text a
        // recycled row may still hold.
        if (topicModel instanceof AnnoModel) {
            AnnoModel annoModel = (AnnoModel) topicModel;
            text =
                    activity.getResources().getString(
                            resource.getStringId("mc_forum_announce_mark"));
            holder.getTopicPublishUserText().setText(annoModel.getAuthor());
            // A negative date counts as no date, and the time text is cleared.
            if (annoModel.getAnnoStartDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(
                        DateUtil.getFormatTime(annoModel.getAnnoStartDate()));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }
            holder.getTopicReplyHitText().setText("");
        } else {
            // Nicknames of up to 7 characters are shown whole; longer ones are cut to the first 6
            // characters plus "...". For example, "abcdefghij" shows as "abcdef...".
            if(topicModel.getUserNickName().length() <=7){
                holder.getTopicPublishUserText().setText(topicModel.getUserNickName());
            }else{
                holder.getTopicPublishUserText().setText(topicModel.getUserNickName().substring(0,6)+"...");
            }
            if (topicModel.getLastReplyDate() >= 0) {
                holder.getTopicLastUpdateTimeText().setText(
                        DateUtil.getFormatTime(topicModel.getLastReplyDate()));
            } else {
                holder.getTopicLastUpdateTimeText().setText("");
            }
            // A hit count of zero or less hides the counts entirely.
            if (topicModel.getHitCount() > 0) {
                // start is the number of digits in the reply count, so only the reply part is
                // highlighted. Example: 12 replies and 345 hits give "12/345" with start 2, and
                // characters 0 to 2 are coloured.
                int start = (topicModel.getReplieCount() + "").length();
                String txtStr = topicModel.getReplieCount() + "/"
                        + topicModel.getHitCount();
                MCColorUtil.setTextViewPart(activity, holder
                        .getTopicReplyHitText(), txtStr, 0, start,
                        "mc_forum_text_hight_color");
            } else {
                holder.getTopicReplyHitText().setText("");
            }
            // The pin icon can appear only on TopicListFragmentActivity and only when top is 1; on
            // every other host it is hidden.
            if(activity instanceof TopicListFragmentActivity){
                if (topicModel.getTop() == 1) {
                    holder.getTopIconImage().setVisibility(View.VISIBLE);
                } else {
                    holder.getTopIconImage().setVisibility(View.GONE);
                }
            }else{
                holder.getTopIconImage().setVisibility(View.GONE);
            }

            // When a topic is both hot and essence, the essence mark comes before the hot mark.
            if (topicModel.getHot() == 1 && topicModel.getEssence() == 1) {
                text =
                        activity.getResources().getString(
                                resource.getStringId("mc_forum_essence_posts_mark"))
                                + activity.getResources().getString(
                                        resource.getStringId("mc_forum_hot_posts_mark"));
            } else if (topicModel.getHot() == 1) {
                text =
                        activity.getResources().getString(
                                resource.getStringId("mc_forum_hot_posts_mark"));
            } else if (topicModel.getEssence() == 1) {
                text =
                        activity.getResources().getString(
                                resource.getStringId("mc_forum_essence_posts_mark"));
            } else {
                text = "";
            }
            // A poll (type 1) and a closed topic (status 2) each add a bracketed mark after the
            // hot and essence marks.
            if (topicModel.getType() == 1) {
                text += "["
                        + activity.getResources().getString(
                                resource.getStringId("mc_forum_poll")) + "]";
            }
            if (topicModel.getStatus() == 2) {
                text +=
                        "["
                                + activity.getResources().getString(
                                        resource.getStringId("mc_forum_topic_status_close"))
                                + "]";
            }
        }

        // The search screen uses the search exhibition style, and every other host uses the topic
        // style. The style also decides which list the ad delegate returns.
        if (activity instanceof SearchTopicListActivity) {
            getAd(
                    activity.getResources().getString(
                            resource.getStringId("mc_forum_exhibition_search")),
                    adPosition, holder, topicModel, position);
        } else {
            getAd(
                    activity.getResources().getString(
                            resource.getStringId("mc_forum_exhibition_topic")),
                    adPosition, holder, topicModel, position);
        }

        // The marks come first, and start equals their length, so only the marks are highlighted.
        // With no marks, start is 0.
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(topicModel.getTitle());
        int start = text.length();
        String titleStr = builder.toString();
        holder.getTopicTitleText().setText(titleStr);
        MCColorUtil.setTextViewPart(activity,
                holder.getTopicTitleText(), titleStr,
                0, start, "mc_forum_text_hight_color");
        // The placeholder image and a null tag are set first, so a recycled row neither shows nor
        // accepts the previous topic's thumbnail.
        holder.getPreviewImage().setImageResource(
                resource.getDrawableId("mc_forum_x_img"));
        holder.getPreviewImage().setTag(null);
        // A null path, or one that is blank after trimming, hides the thumbnail.
        if (topicModel.getPicPath() != null
                && !topicModel.getPicPath().trim().equals("")) {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            String imageUrl = topicModel.getBaseUrl() + topicModel.getPicPath();
            updateThumbnailImage(imageUrl, holder.getPreviewImage());
        } else {
            holder.getPreviewImage().setVisibility(View.GONE);
        }

        // Upload type 2 shows the voice icon; every other value hides it.
        if (topicModel.getUploadType() == 2) {
            holder.getTopicVoiceImg().setVisibility(View.VISIBLE);
        } else {
            holder.getTopicVoiceImg().setVisibility(View.GONE);
        }
        // A new listener is attached on each bind and captures this row's topicModel, so a
        // recycled row opens the topic it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (topicModel instanceof AnnoModel) {
                    Intent intent = new Intent(activity,
                            AnnounceActivity.class);
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("announceId",
                            ((AnnoModel) topicModel).getAnnoId());
                    intent.putExtra("baseUrl", topicModel.getBaseUrl());
                    activity.startActivity(intent);
                } else {
                    if (postsClickListener != null) {
                        postsClickListener.onPostsClick(v, topicModel, boardName);
                    } else {
                        Intent intent = new Intent(activity, PostsActivity.class);
                        intent.putExtra("boardId", topicModel.getBoardId());
                        intent.putExtra("boardName", boardName);
                        intent.putExtra("topicId", topicModel.getTopicId());
                        intent.putExtra("topicUserId", topicModel.getUserId());
                        intent.putExtra("baseUrl", topicModel.getBaseUrl());
                        intent.putExtra("thumbnailImageUrl",
                                topicModel.getPicPath());
                        intent.putExtra("type", topicModel.getType());
                        intent.putExtra("topic_stick", topicModel.getTop());
                        intent.putExtra("topic_essence", topicModel.getEssence());
                        intent.putExtra("close", topicModel.getStatus());
                        activity.startActivity(intent);
                    }

                }
            }
        });
        return itemView;
    }

    /**
     * Formats the URL for a 100x100 thumbnail and tags the view with it before any load. When the
     * picture-mode flag is false, nothing is loaded and the placeholder stays.
     */
    private void updateThumbnailImage(String imageUrl, final ImageView imageView) {
        final boolean flag = SharedPreferencesDB.getInstance(activity).getPicModeFlag();
        final String thumbUrl = AsyncTaskLoaderImage.formatUrl(imageUrl, "100x100");
        // The tag records which thumbnail the view currently wants, so the callback can check it.
        imageView.setTag(thumbUrl);
        if (flag) {
            asyncTaskLoaderImage.loadAsync(thumbUrl,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        public void onImageLoaded(final Bitmap image,
                                String url) {
                            if (image != null) {
                                // The bitmap is applied through mHandler, so the ImageView is
                                // changed on the handler's thread rather than on the loader's
                                // callback thread.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // A bitmap that arrives after the row was rebound to
                                        // another topic has a URL that no longer matches the tag,
                                        // and it is dropped.
                                        if (image != null
                                                && thumbUrl.equals(imageView.getTag())) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(image);
                                        }
                                    }
                                });
                            }
                        }
                    });

        }
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    /**
     * Replaces the list reference that getCount, getItem, getTopList and the ad delegate read.
     */
    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

}
