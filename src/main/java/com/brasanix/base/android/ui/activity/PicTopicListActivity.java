/*
 * Shows picture topics as a three-column waterfall that is filled page by page through
 * PostsServiceImpl. onCreate finishes earlier instances, asks whether pictures should be shown and
 * loads the first page with isLocal set. Later pulls from the top run RefreshTask and pulls from
 * the bottom run MoreTask, both with isLocal cleared. The tasks share page, topicList and the
 * waterfall, while the item listener ties waterfall cells to imageMap views and bitmapMap bitmaps:
 * loadLayout creates a view, loadImage fills it and recycleImage frees it.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshBase;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshWaterFall;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PicTopicListActivity extends BaseActivity {

    private PullToRefreshWaterFall pullToRefreshWaterFall;

    /**
     * Topics in the order drawn: replaced by RefreshTask, appended to by MoreTask, and read by
     * position in onItemClick.
     */
    private List<TopicModel> topicList;
    /**
     * Cell ImageViews by image key, filled by loadLayout and cleared at the start of each
     * RefreshTask.
     */
    private Map<String, ImageView> imageMap;
    /**
     * Next page to request. RefreshTask sets it to 1 before loading and raises it after success,
     * while MoreTask raises it only after success, so a failed bottom load retries the same page.
     * Example: a refresh loads page 1 and leaves 2, then one bottom load fetches page 2 and leaves
     * 3.
     */
    private int page =1;
    private int pageSize = 30;
    private Button backBtn;
    /**
     * Shared by all instances. Each onCreate finishes the instances already registered before
     * adding itself, and onDestroy removes the instance again.
     */
    private static Set<PicTopicListActivity> activitys = null;
    /**
     * Loaded bitmaps by image key, kept so that recycleImage can free them.
     */
    private Map<String, Bitmap> bitmapMap;
    /**
     * Gate for loadImage, set by checkPicModel and its dialog.
     */
    private boolean showPic = false;
    /**
     * True only for the first RefreshTask from onCreate. Both pull listeners clear it before
     * starting a task, and each task passes it to getPicTopicList.
     */
    private boolean isLocal = false;
    
    class RefreshTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            PostsServiceImpl postsService = new PostsServiceImpl(PicTopicListActivity.this);
            return postsService.getPicTopicList(page, pageSize,isLocal);
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            pullToRefreshWaterFall.onRefreshComplete();
            super.onPostExecute(result);
            // A null or empty result is reported as no topics received. Otherwise the first
            // element carries any error code for the whole page.
            if (result != null && !result.isEmpty()) {
                if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
                    Toast.makeText(PicTopicListActivity.this, 
                            MCForumErrorUtil.convertErrorCode(PicTopicListActivity.this, result.get(0).getErrorCode()), 
                            Toast.LENGTH_SHORT).show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                }else{
                    // Passes 0 here and 1 in MoreTask, matching topicList being replaced here and
                    // appended to there.
                    pullToRefreshWaterFall.onDrawWaterFall(result,0);
                    // Raised before a cached page starts the network refresh below, whose
                    // onPreExecute sets it back to 1.
                    page++;
                    // The first topic's hasNext picks the footer state. A value of 1 gives state
                    // 0, and -1 shows the last-update time from getLastUpdate and then calls
                    // onRefresh. Any other value gives state 3.
                    if(result.get(0).getHasNext() == 1){
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    }else if(result.get(0).getHasNext() == -1){
                        // getLastUpdate is parsed with Long.valueOf, so it must hold a decimal
                        // number or this throws NumberFormatException.
                        String updateText = MCStringBundleUtil.resolveString(
                                resource.getStringId("mc_forum_last_update"), 
                                MCStringBundleUtil.timeToString(PicTopicListActivity.this,Long.valueOf(result.get(0).getLastUpdate())), 
                                PicTopicListActivity.this);
                        pullToRefreshWaterFall.onBottomRefreshComplete(3,updateText);
                        pullToRefreshWaterFall.onRefresh();
                    }else{
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }                
                    topicList = result;
                }
            }else{
                Toast.makeText(PicTopicListActivity.this, 
                        getString(resource.getStringId("mc_forum_no_topic_receive")), 
                        Toast.LENGTH_SHORT).show();
                pullToRefreshWaterFall.onBottomRefreshComplete(0);
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the reload, so views from the old page are no longer filled; images
            // that arrive for old keys only reach bitmapMap.
            imageMap.clear();
            page = 1;
        }
    }
    
    
    /**
     * Loads the page after the current one and appends it. Unlike RefreshTask, it leaves page and
     * imageMap untouched before starting.
     */
    class MoreTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            PostsServiceImpl postsService = new PostsServiceImpl(PicTopicListActivity.this);
            return postsService.getPicTopicList(page, pageSize,isLocal);
        }

        @Override
        protected void onPostExecute(List<TopicModel> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
                    Toast.makeText(PicTopicListActivity.this, 
                            MCForumErrorUtil.convertErrorCode(PicTopicListActivity.this, result.get(0).getErrorCode()), 
                            Toast.LENGTH_SHORT).show();
                    pullToRefreshWaterFall.onBottomRefreshComplete(3);
                }else{                
                    pullToRefreshWaterFall.onDrawWaterFall(result,1);
                    if(result.get(0).getHasNext() == 1){
                        pullToRefreshWaterFall.onBottomRefreshComplete(0);
                    }else{
                        pullToRefreshWaterFall.onBottomRefreshComplete(3);
                    }
                    // Appended only on success, which keeps positions aligned with the cells the
                    // waterfall just drew.
                    topicList.addAll(result);
                    page++;
                }
            }else{
                Toast.makeText(PicTopicListActivity.this, 
                        getString(resource.getStringId("mc_forum_no_topic_receive")), 
                        Toast.LENGTH_SHORT).show();
                pullToRefreshWaterFall.onBottomRefreshComplete(0);
            }
        }
    }
    
    /**
     * Asks before showing pictures unless the picture-mode flag in SharedPreferencesDB is set. The
     * dialog does not block, so showPic stays false until confirm is tapped, and any loadImage
     * calls before then are skipped.
     */
    private void checkPicModel(){
        AlertDialog.Builder builder =  new AlertDialog.Builder(this)
        .setTitle(resource.getStringId("mc_forum_dialog_tip"))
        .setMessage(resource.getStringId("mc_forum_warn_pic_list_title"));
    
        builder.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"), 
                new DialogInterface.OnClickListener() {
    
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPic = true;
            }    
        });
        
        builder.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPic = false;
                    }
                }).create();
        
        if(!SharedPreferencesDB.getInstance(this).getPicModeFlag()){
            showPic = false;
            builder.show();
        } else {
            showPic = true;
        }
    }
    
    
    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }

    @Override
    protected void initData() {
        imageMap = new HashMap<String, ImageView>();
        bitmapMap = new HashMap<String, Bitmap>();
        topicList = new ArrayList<TopicModel>();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_pic_topic_list_activity"));
        pullToRefreshWaterFall = (PullToRefreshWaterFall)findViewById
        (resource.getViewId("mc_forum_list"));
        pullToRefreshWaterFall.setColumnCount(3);
        pullToRefreshWaterFall.initView(getApplicationContext());
        backBtn = (Button)findViewById(resource.getViewId("mc_forum_back_btn"));
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();
            }
        });
        
        pullToRefreshWaterFall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                isLocal = false;
                new RefreshTask().execute();
            }
        });
        
        pullToRefreshWaterFall.setOnBottomRefreshListener(
                new PullToRefreshBase.OnBottomRefreshListener() {
            
            @Override
            public void onRefresh() {
                isLocal = false;
                new MoreTask().execute();
            }
        });
        
        pullToRefreshWaterFall.setOnLoadItemListener(
                new PullToRefreshWaterFall.OnLoadItemListener(){
                
                @Override
                public void onItemClick(int position,FlowTag flowTag) {
                    // Copies the topic's board, author, picture and state fields into extras for
                    // PostsActivity.
                    TopicModel t = topicList.get(position);
                    Intent intent = new Intent(PicTopicListActivity.this
                            , PostsActivity.class);
                    intent.putExtra("boardId",t.getBoardId());
                    intent.putExtra("boardName","");
                    intent.putExtra("topicId",t.getTopicId());
                    intent.putExtra("topicUserId",t.getUserId());
                    intent.putExtra("baseUrl",t.getBaseUrl());
                    intent.putExtra("thumbnailImageUrl",t.getPicPath());
                    intent.putExtra("type",t.getType());
                    intent.putExtra("topic_stick", t.getTop());
                    intent.putExtra("topic_essence", t.getEssence());
                    intent.putExtra("close", t.getStatus());
                    PicTopicListActivity.this.startActivity(intent);
                }

                @Override
                public void loadImage(final String key){
                    if(!showPic) return;
                    // Requests the 240x320 form of key from the shared fallwall cache.
                    MCBitmapImageCache.getInstance(getApplicationContext(),"fallwall")
                    .loadAsync(MCBitmapImageCache.formatUrl(key, "240x320"),
                            new MCBitmapImageCache.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            // The view update is posted through mHandler rather than done in the
                            // cache callback. A null or recycled bitmap puts the placeholder
                            // drawable on the cell and is not stored. A good bitmap is shown if
                            // the cell still has a view, and it is kept in bitmapMap either way.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if(image == null || image.isRecycled()){
                                        if(imageMap.get(key) != null){
                                            imageMap.get(key).setImageDrawable(
                                                    themeResource.getDrawable("mc_forum_list9_x_img"));
                                        }
                                        return;
                                    }
                                    if(imageMap.get(key) != null){
                                        imageMap.get(key).setImageBitmap(image);
                                    }
                                    bitmapMap.put(key, image);
                                }
                            });
                        }
                    });
                    
                }

                @Override
                public void loadLayout(LinearLayout linearLayout,String key){
                    // Each cell gets one ImageView that fills its layout, registered under key so
                    // that loadImage can find it later. A second call with the same key replaces
                    // the map entry.
                    ImageView imageView = new ImageView(PicTopicListActivity.this
                            .getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            ( LinearLayout.LayoutParams.FILL_PARENT
                            , LinearLayout.LayoutParams.FILL_PARENT);
                    imageView.setBackgroundResource(
                            themeResource.getDrawableId("mc_forum_list9_li_bg"));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    linearLayout.addView(imageView,params);
                    imageMap.put(key, imageView);
                }

                @Override
                public void recycleImage(final String key) {
                    if(imageMap.get(key) != null){
                        // The view drops the bitmap before it is recycled, since drawing a
                        // recycled bitmap throws. The map entry is removed only when a live bitmap
                        // was recycled.
                        imageMap.get(key).setImageBitmap(null);
                    }
                    if(bitmapMap.get(key) != null && !bitmapMap.get(key).isRecycled()){
                        bitmapMap.get(key).recycle();
                        bitmapMap.remove(key);
                    }
                }
            
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activitys == null){
            // Created lazily by the first instance.
            activitys = new HashSet<PicTopicListActivity>();
        }
        
        // Each earlier instance is told to finish; it leaves the set in its own onDestroy.
        for(PicTopicListActivity activity : activitys){
            activity.finish();
        }
        activitys.add(this);
        checkPicModel();
        // The first load passes isLocal as true, and a hasNext of -1 from it leads to the network
        // refresh.
        isLocal = true;
        pullToRefreshWaterFall.onRefreshWithOutListener();
        new RefreshTask().execute();
          
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pullToRefreshWaterFall.onDestroyView();
        // Removing this instance keeps a later onCreate from calling finish on it.
        activitys.remove(this);
    }
    
    @Override
    protected void onTheme(){
        super.onTheme();
    }

}
