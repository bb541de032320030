/*
 * Binds each PostsNoticeModel to a recycled row that keeps its views in a
 * PostsNoticeAdapterHolder. getView fills the header texts and unread marker, rebuilds the reply
 * content through updateContentView, and sets the avatar through updateUserIcon. It wires three
 * taps to the optional PostsNoticeClickListener and passes the row's ad boxes to
 * MCAdExhibitionHelper. All pictures go through loadImage, which marks each ImageView with its URL
 * so that a late result lands only on the row still showing that URL. Voice pieces come from the
 * inherited getSoundView.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.holder.PostsNoticeAdapterHolder;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reply (or @) notices of the message screen: who wrote, on which topic, when, and the reply
 * itself (text, images, voice). Its tag is the fragment's toString(), which the message screen
 * and MediaService use to route the voice's play state back to this list.
 */
public class PostsNoticeListAdapter extends BaseSoundListAdapter implements MCConstant {

    private Activity activity;

    private List<PostsNoticeModel> noticeList;

    private Handler mHandler;

    private MCAdHelper mcAdHelper;

    /**
     * Passed unchanged to the ad helper together with the notice's page number, so the helper can
     * place ads per page.
     */
    private int pageSize;

    private int adPosition;

    private Fragment fragment;

    /**
     * Null until setAdHashMap is called; handed as is to the ad helper on every getView, and the
     * getter returns the same map.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Read once in the constructor and passed to the ad helper for every row.
     */
    private String appKey;

    /**
     * Optional: every tap checks for null, so with no listener set the taps do nothing.
     */
    private PostsNoticeClickListener postsNoticeClickListener;

    public PostsNoticeListAdapter(Activity activity, List<PostsNoticeModel> noticeList, Handler mHandler,
            MCAdHelper mcAdHelper, LayoutInflater inflater, int pageSize, int adPosition, Fragment fragment) {
        // The fragment's toString() is the tag shared by the sound list base and the image loader.
        super(activity, fragment.toString(), inflater);
        this.activity = activity;
        this.noticeList = noticeList;
        this.mHandler = mHandler;
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.adPosition = adPosition;
        this.fragment = fragment;
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(activity.getApplicationContext(),
                fragment.toString());
        this.appKey = new ForumServiceImpl().getForumKey(activity);
    }

    public void setNoticeList(List<PostsNoticeModel> noticeList) {
        this.noticeList = noticeList;
    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public void setPostsNoticeClickListener(PostsNoticeClickListener postsNoticeClickListener) {
        this.postsNoticeClickListener = postsNoticeClickListener;
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the reply-remind ids, so they stay stable when the list is reordered.
        return noticeList.get(position).getReplyRemindId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PostsNoticeModel notice = noticeList.get(position);
        PostsNoticeAdapterHolder holder;
        // Only a new row inflates and finds its views; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_notice_item"), null);
            holder = new PostsNoticeAdapterHolder();
            initHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (PostsNoticeAdapterHolder) convertView.getTag();
        }

        holder.getNoticeUserText().setText(notice.getNickname());
        holder.getNoticeTimeText().setText(DateUtil.getFormatTimeByYear(notice.getReplyDate()));
        holder.getNoticeSubjectText().setText(notice.getTitle());
        // An isRead of 0 shows the new marker; any other value hides it.
        holder.getNoticeMsgNew().setVisibility(notice.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        updateContentView(notice.getReplyContentList(), holder.getNoticeContentLayout());
        updateUserIcon(notice, holder.getIconImg());

        // Listeners are set again on each bind so a recycled row reports its current notice, not
        // the one it first showed.
        holder.getIconImg().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (postsNoticeClickListener != null) {
                    postsNoticeClickListener.onUserHomeClick(v, notice);
                }
            }
        });
        holder.getNoticeCheckBtn().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (postsNoticeClickListener != null) {
                    postsNoticeClickListener.onPostsNoticeClick(v, notice);
                }
            }
        });
        holder.getNoticeReplyBtn1().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (postsNoticeClickListener != null) {
                    // The reply button always passes floor 0.
                    postsNoticeClickListener.onReplyNoticeClick(v, notice, 0);
                }
            }
        });

        MCAdExhibitionHelper.setAdapterHolder(fragment.toString(), adHashMap, noticeList, mcAdHelper,
                holder.getHeaderAdViewBox(), holder.getFooterAdViewBox(),
                resource.getString("mc_forum_exhibition_topic"), adPosition, inflater, position,
                notice.getPage(), pageSize, new MCAdGetDataDelegate() {

                    public List getCurrentPageContentList() {
                        // the notices loaded with this one, which share its page
                        List<PostsNoticeModel> list = new ArrayList<PostsNoticeModel>();
                        for (PostsNoticeModel model : noticeList) {
                            // Notices are matched by page number; with rows from pages 1, 1 and 2,
                            // a page-2 row gets only the third.
                            if (model.getPage() == notice.getPage()) {
                                list.add(model);
                            }
                        }
                        return list;
                    }
                }, appKey);
        return convertView;
    }

    private void initHolder(View view, PostsNoticeAdapterHolder holder) {
        holder.setIconImg((ImageView) view.findViewById(resource.getViewId("mc_forum_icon_img")));
        holder.setNoticeUserText((TextView) view.findViewById(resource.getViewId("mc_forum_notice_user_text")));
        holder.setNoticeTimeText((TextView) view.findViewById(resource.getViewId("mc_forum_notice_time_text")));
        holder.setNoticeSubjectText((TextView) view.findViewById(resource.getViewId("mc_forum_notice_subject_text")));
        holder.setNoticeMsgNew((TextView) view.findViewById(resource.getViewId("mc_forum_notice_msg_new")));
        holder.setNoticeContentLayout((LinearLayout) view.findViewById(resource.getViewId("mc_forum_notice_content_layout")));
        holder.setNoticeCheckBtn((Button) view.findViewById(resource.getViewId("mc_forum_notice_check_btn")));
        holder.setNoticeReplyBtn1((ImageButton) view.findViewById(resource.getViewId("mc_forum_notice_reply_btn")));
        holder.setHeaderAdViewBox((RelativeLayout) view.findViewById(resource.getViewId("mc_ad_header_box")));
        holder.setFooterAdViewBox((RelativeLayout) view.findViewById(resource.getViewId("mc_ad_box")));
    }

    /**
     * The reply's pieces: text (0), image (1) and voice (5).
     */
    private void updateContentView(List<TopicContentModel> contentList, LinearLayout layout) {
        // Cleared first because a recycled row still holds the previous notice's pieces.
        layout.removeAllViews();
        // A null list leaves the content area empty.
        if (contentList == null) {
            return;
        }
        for (TopicContentModel content : contentList) {
            View v = null;
            // Types other than 0, 1 and 5 produce no view and are skipped.
            if (content.getType() == 0) {
                v = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_text_item"), null);
                TextView textView = (TextView) v.findViewById(resource.getViewId("mc_forum_topic_info_text"));
                MCFaceUtil.setStrToFace(textView, content.getInfor(), context);
            } else if (content.getType() == 1) {
                v = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_img_item"), null);
                ImageView img = (ImageView) v.findViewById(resource.getViewId("mc_forum_topic_info_img"));
                // The placeholder is set first so a recycled row never shows the previous picture
                // while loading, or at all when picture mode is off.
                img.setImageResource(resource.getDrawableId("mc_forum_x_img3"));
                // A base URL that is empty or the literal text "null" means the info alone is the
                // address; otherwise the two are joined, e.g. "base/" and "a.jpg" give
                // "base/a.jpg".
                String url = StringUtil.isEmpty(content.getBaseUrl()) || content.getBaseUrl().trim().equals("null")
                        ? content.getInfor() : content.getBaseUrl() + content.getInfor();
                loadImage(AsyncTaskLoaderImage.formatUrl(url, "320x480"), img, false);
            } else if (content.getType() == 5) {
                v = getSoundView(content.getSoundModel());
            }
            if (v != null) {
                layout.addView(v);
            }
        }
    }

    private void updateUserIcon(PostsNoticeModel notice, ImageView iconImg) {
        // The default head is reset and the tag cleared on every bind, so a row whose notice has
        // no icon never keeps an earlier avatar.
        iconImg.setBackgroundResource(resource.getDrawableId("mc_forum_head"));
        iconImg.setTag(null);
        if (!StringUtil.isEmpty(notice.getIcon())) {
            // Loaded as a background, matching where the default head was set above.
            loadImage(AsyncTaskLoaderImage.formatUrl(notice.getIconUrl() + notice.getIcon(), "100x100"), iconImg,
                    true);
        }
    }

    /**
     * Pictures load only in picture mode; the tag keeps a recycled row from taking another row's
     * late image.
     */
    private void loadImage(final String url, final ImageView imageView, final boolean asBackground) {
        // The tag is set before the picture-mode check, so a load still pending for this view's
        // previous URL fails the match below even when nothing new is loaded.
        imageView.setTag(url);
        if (!SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(url, new AsyncTaskLoaderImage.BitmapImageCallback() {

            public void onImageLoaded(final Bitmap image, String imageUrl) {
                // The result is posted to mHandler so the view is changed on that handler's
                // thread.
                mHandler.post(new Runnable() {

                    public void run() {
                        // A null bitmap is ignored, and so is any result whose URL no longer
                        // matches the view's tag after recycling.
                        if (image != null && url.equals(imageView.getTag())) {
                            if (asBackground) {
                                imageView.setBackgroundDrawable(new BitmapDrawable(image));
                            } else {
                                imageView.setImageBitmap(image);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Implemented by the screen that shows the list; each callback receives the tapped view and
     * that row's notice.
     */
    public interface PostsNoticeClickListener {
        void onPostsNoticeClick(View view, PostsNoticeModel postsNoticeModel);

        void onReplyNoticeClick(View view, PostsNoticeModel postsNoticeModel, long floorNum);

        void onUserHomeClick(View view, PostsNoticeModel postsNoticeModel);
    }
}
