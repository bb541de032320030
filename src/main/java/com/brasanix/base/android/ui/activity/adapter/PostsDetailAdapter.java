/*
 * Renders a post body as a sequence of content pieces, where type 0 is shown as text and type 1 as
 * an image. At construction, the full URL of every image piece is collected into
 * richImageModelList, and each image's click opens ImageViewerFragmentActivity with that list plus
 * the tapped URL. Images load through the shared AsyncTaskLoaderImage only when the picture-mode
 * preference is on. Results are posted through the handler and applied only if imageUrlMap still
 * links the view to the requested URL, so a recycled view never shows the previous row's picture.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.TopicContentImgHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.TopicContentTextHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.ImageViewerFragmentActivity;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PostsDetailAdapter extends BaseAdapter {

    private Context context;

    private List<TopicContentModel> topicContentList;

    private ArrayList<RichImageModel> richImageModelList;

    private Handler mHandler;

    private MCResource forumResource;

    private LayoutInflater inflater;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Holds the last URL requested for each ImageView. Weak keys keep this map from holding views
     * the list has dropped.
     */
    private Map<ImageView, String> imageUrlMap = new WeakHashMap<ImageView, String>();

    public PostsDetailAdapter(Context context,
            List<TopicContentModel> topicContentList, Handler handler, ArrayList<RichImageModel> richImageModelList, AsyncTaskLoaderImage asyncTaskLoaderImage) {
        this.context = context;
        this.topicContentList = topicContentList;
        this.mHandler = handler;
        this.forumResource = MCResource.getInstance(this.context);
        this.inflater = LayoutInflater.from(this.context);
        // The image list is built once here from the content list, so later changes to
        // topicContentList are not reflected in what a click sends.
        this.richImageModelList = getAllImageUrl(topicContentList);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
    }

    
    /**
     * 
     * 格式化获取图片返回的一系列url
     * 
     */
    public ArrayList<RichImageModel> getAllImageUrl(
            List<TopicContentModel> topicContentModelList) {

        // For a null or empty content list this returns null, so the list sent to the viewer can
        // be null.
        if (null == topicContentModelList
                || topicContentModelList.size() == 0) {
            return null;
        }

        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();

        if (null != topicContentModelList && topicContentModelList.size() > 0) {
            for (TopicContentModel topicContentModel : topicContentModelList) {
                // Only image pieces are collected, and the URL is base URL plus info. For example,
                // "img/" with "a.jpg" gives "img/a.jpg", the same concatenation
                // getTopicContentImgView uses, so the tapped URL matches an entry.
                if (topicContentModel.getType() == 1) {
                    RichImageModel richImageModel = new RichImageModel();
                    richImageModel.setImageUrl(topicContentModel.getBaseUrl()
                            + topicContentModel.getInfor());

                    richImageModelList.add(richImageModel);
                }

            }
        }
        return richImageModelList;
    }

    @Override
    public int getCount() {
        return topicContentList.size();
    }

    @Override
    public TopicContentModel getItem(int position) {
        return topicContentList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View topicInfoView = convertView;
        TopicContentModel topicInfo = getItem(position);

        // Type 0 is text and type 1 is an image.
        if (topicInfo.getType() == 0) {
            // 显示文本

            topicInfoView = getTopicContentTextView(topicInfo, convertView,
                    parent);

        } else if (topicInfo.getType() == 1) {
            // 显示图片
            topicInfoView = getTopicContentImgView(topicInfo, convertView,
                    parent);
        }

        return topicInfoView;
    }

    private View getTopicContentImgView(TopicContentModel topicContentModel,
            View convertView, ViewGroup parent) {

        TopicContentImgHolder holder;
        View topicContentImgView;
        if (convertView == null) {
            topicContentImgView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_posts_topic_img_item"), null);
            holder = new TopicContentImgHolder();
            topicContentImgView.setTag(holder);
            initTopicContentImgHolder(topicContentImgView, holder);

        } else {

            // The default single view type lets a text row be recycled here. Its holder then fails
            // the cast, and a fresh image row is inflated instead.
            try
            {
                topicContentImgView = convertView;
                holder = (TopicContentImgHolder) topicContentImgView.getTag();
                initTopicContentImgHolder(topicContentImgView, holder);
            }
            catch (ClassCastException e)
            {
                topicContentImgView = inflater.inflate(forumResource
                        .getLayoutId("mc_forum_posts_topic_img_item"), null);
                holder = new TopicContentImgHolder();
                topicContentImgView.setTag(holder);
                initTopicContentImgHolder(topicContentImgView, holder);
            }

        }
        String url = topicContentModel.getBaseUrl()
                + topicContentModel.getInfor();
        // The listener is reset on every bind so a recycled view opens the URL of its current
        // piece.
        setAllImageOnClickAction(holder.getTopicInfoImg(),url,richImageModelList);

        // With no image info, the view's mapping is removed so a pending load cannot replace the
        // placeholder.
        if (!StringUtil.isEmpty(topicContentModel.getInfor())) {
            updateTopicContentImage(topicContentModel.getBaseUrl()
                    + topicContentModel.getInfor(), holder.getTopicInfoImg());
        } else {
            imageUrlMap.remove(holder.getTopicInfoImg());
            holder.getTopicInfoImg().setImageResource(
                    forumResource.getDrawableId("mc_forum_x_img3"));
        }

        return topicContentImgView;
    }

    private View getTopicContentTextView(TopicContentModel topicContentModel,
            View convertView, ViewGroup parent) {

        TopicContentTextHolder holder;
        View topicContentImgView;
        if (convertView == null) {
            topicContentImgView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_posts_topic_text_item"), null);
            holder = new TopicContentTextHolder();
            topicContentImgView.setTag(holder);
            initTopicContentTextHolder(topicContentImgView, holder);
        } else {
            // A recycled image row has an image holder in its tag, so the cast fails and a new
            // text row is inflated.
            try
            {
                topicContentImgView = convertView;
                holder = (TopicContentTextHolder) topicContentImgView.getTag();
                initTopicContentTextHolder(topicContentImgView, holder);
            }
            catch (ClassCastException e)
            {
                topicContentImgView = inflater.inflate(forumResource
                        .getLayoutId("mc_forum_posts_topic_text_item"), null);
                holder = new TopicContentTextHolder();
                topicContentImgView.setTag(holder);
                initTopicContentTextHolder(topicContentImgView, holder);
            }

        }
        holder.getTopicInfoText().setText(topicContentModel.getInfor());
        // The text is set plainly first, then MCFaceUtil receives the same view and string
        // together with the context.
        MCFaceUtil.setStrToFace(holder.getTopicInfoText(), topicContentModel
                .getInfor(), context);
        return topicContentImgView;
    }

    private void initTopicContentImgHolder(View convertView,
            TopicContentImgHolder holder) {
        holder.setTopicInfoImg((ImageView) convertView
                .findViewById(forumResource.getViewId("mc_forum_topic_info_img")));
    }

    private void initTopicContentTextHolder(View convertView,
            TopicContentTextHolder holder) {
        holder.setTopicInfoText((TextView) convertView
                .findViewById(forumResource.getViewId("mc_forum_topic_info_text")));
    }

    private void setAllImageOnClickAction(ImageView imageView,final String imageUrl,final ArrayList<RichImageModel> richImageModelList) {

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ImageViewerFragmentActivity.class);
                intent.putExtra("richImageList", richImageModelList);
                intent.putExtra("imageUrl",imageUrl);

                context.startActivity(intent);
            }
        });
    }

    /**
     * Shows the placeholder and clears the view's old mapping before anything else, so a result
     * still in flight for the previous URL is rejected when it arrives.
     */
    private void updateTopicContentImage(String url, final ImageView imageView) {
        final SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB
                .getInstance(context);

        // Images load only when the picture mode flag is on. Otherwise nothing is requested and
        // the view shows the placeholder.
        imageView.setImageResource(forumResource.getDrawableId("mc_forum_x_img3"));
        imageUrlMap.remove(imageView);
        if (sharedPreferencesDB.getPicModeFlag())
        {

            // Requests the variant formatted for "320x480" instead of the raw URL.
            url = AsyncTaskLoaderImage.formatUrl(url, "320x480");
            final String requestUrl = url;
            // The mapping is recorded before loadAsync starts, so even an immediate callback finds
            // its URL in the map.
            imageUrlMap.put(imageView, requestUrl);
            asyncTaskLoaderImage.loadAsync(url,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image,
                                String url) {
                            // The view is updated inside a runnable posted to mHandler, not
                            // directly in the loader callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null bitmap, or a view since rebound to another URL or to
                                    // the placeholder, leaves the view unchanged.
                                    if (image != null
                                            && requestUrl.equals(imageUrlMap.get(imageView))) {
                                        imageView.setImageBitmap(image);
                                    }
                                }
                            });
                        }

                    });
        }

    }




}
