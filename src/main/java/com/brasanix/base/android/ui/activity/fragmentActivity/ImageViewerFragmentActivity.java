/*
 * Shows a full-screen, swipeable pager over the image list passed in the launching intent, opening
 * at the entry whose URL matches the "imageUrl" extra. initData reads the intent and registers a
 * list-replacement listener on the MCImageViewerHelper singleton, initViews builds the adapter and
 * pager from that list, and initWidgetActions wires the top bar buttons. A page-change listener
 * tracks drag direction so it can reset the zoom of the page being left. It also records the
 * current image URL and model that the download and share buttons act on. Downloading copies the
 * cached image into the system gallery on a background task and reports the outcome in a toast.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.ImageViewerFragmentAdapter;
import com.brasanix.base.android.ui.activity.fragment.ImageViewerFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.android.ui.activity.helper.MCImageViewerHelper;
import com.brasanix.base.android.ui.widget.pointimageview.ImageViewPager;
import com.brasanix.base.android.ui.widget.pointimageview.PointImageView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.ImageLoaderUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *图片全屏显示类
 */
public class ImageViewerFragmentActivity extends BaseFragmentActivity implements ImageViewerFragment.ImageViewerFragmentSelectedListener{
    private ImageViewPager mPager;
    private int imageIndex;
    private int imageSourceType;
    private List<RichImageModel> imageUrlList;
    private ImageViewerFragmentAdapter imageViewerFragmentAdapter;
    private RelativeLayout imageViewerTopbar;
    private ImageButton imageViewerBack;
    private ImageButton imageViewerDownload;
    private ImageButton imgShare;

    private int screenWidth;
    private int screenHeight;


    /**
     * Drag direction flags, set in onPageScrolled while dragging and read in onPageSelected to
     * pick which neighbour page to re-zoom; both false means no movement was seen.
     */
    private boolean left = false;
    private boolean right = false;

    /**
     * True only while the pager reports scroll state 1 (dragging), so settling after release does
     * not change left or right.
     */
    private boolean isScrolling = false;
    /**
     * Previous positionOffsetPixels, compared with each new offset to infer direction; starts at
     * -1 before any scroll callback.
     */
    private int lastValue = -1;
    protected int currentPosition = 0;

    /**
     * Null until a page is reported through onPageSelected or onSelected; download and share do
     * nothing while it is null or empty.
     */
    private String currentImageUrl = null;
    private RichImageModel currentImageModel = null;

    /**
     * Replaces the list contents in place and hands the list back to the adapter, so the pager
     * shows the new set; clearing first means the new items replace the old ones rather than being
     * appended.
     */
    private MCImageViewerHelper.ImageViewerSizeListener viewSizeListener = new MCImageViewerHelper.ImageViewerSizeListener()
    {
        @Override
        public void onViewerSizeListener(List<RichImageModel> richList) {
            imageUrlList.clear();
            imageUrlList.addAll(richList);
            imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
            imageViewerFragmentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void initData() {
        // Applies the fade animation on entry; onBackPressed applies the same pair on exit.
        overridePendingTransition(resource.getAnimId("mc_forum_fade_in"), resource.getAnimId("mc_forum_fade_out"));
        screenWidth = PhoneUtil.getDisplayWidth(this);
        screenHeight = PhoneUtil.getDisplayHeight(this);
        // Requires a "richImageList" extra holding an ArrayList; without it imageUrlList is null
        // and getPosition below fails.
        imageUrlList = (ArrayList<RichImageModel>)this.getIntent().getSerializableExtra("richImageList");
        imageSourceType = getIntent().getIntExtra("image_source_type", 0);
        imageIndex = getPosition(getIntent().getStringExtra("imageUrl"));
        // Starting currentPosition equal to imageIndex is what lets onSelected recognise that the
        // initial page is still shown.
        currentPosition = imageIndex;
        MCImageViewerHelper.getInstance().setOnViewSizeListener(viewSizeListener);
    }

    @Override
    protected List<String> getAllImageURL(){
        return null;
    }

    /**
     * Linear search returning the first index whose URL equals the argument, e.g. URLs [a, b, c]
     * and "b" give 1; no match or a null argument falls back to 0.
     */
    private int getPosition(String url){
        for (int i =0; i<imageUrlList.size(); i++){
            if (imageUrlList.get(i).getImageUrl().equals(url)){
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_imageviewer_fragment_pager"));
        imageViewerFragmentAdapter = new ImageViewerFragmentAdapter(getSupportFragmentManager());
        imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
        imageViewerFragmentAdapter.setImageSourceType(imageSourceType);

        mPager = (ImageViewPager)findViewById(resource.getViewId("mc_forum_imageviewer_pager"));
        mPager.setAdapter(imageViewerFragmentAdapter);
        // The initial item is set before the page-change listener is attached, so onPageSelected
        // does not run for it; onSelected fills the current image instead.
        mPager.setCurrentItem(imageIndex);
        mPager.setOnPageChangeListener(new ViewPageChangeListener());
        mPager.setPageMargin((int)getResources().getDimension(resource.getDimenId("mc_forum_image_detail_pager_margin")));

        imageViewerTopbar = (RelativeLayout)findViewById(resource.getViewId("mc_forum_imageviewer_bar"));
        imageViewerBack = (ImageButton)findViewById(resource.getViewId("mc_forum_img_back"));
        imageViewerDownload = (ImageButton)findViewById(resource.getViewId("mc_forum_img_download"));
        imgShare = (ImageButton)findViewById(resource.getViewId("mc_forum_img_share"));
    }

    @Override
    public ViewPager getViewPager(){
        return mPager;
    }

    @Override
    protected void initWidgetActions() {
        imageViewerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewerDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected yet, so there is no image to save.
                if(currentImageUrl == null || "".equals(currentImageUrl))
                    return;
                AsyncTaskDownloadImage downloadImage = new AsyncTaskDownloadImage();
                downloadImage.execute();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentImageUrl == null || "".equals(currentImageUrl))
                    return;
                // Builds the cache file path from the cache directory and the hash of the URL, the
                // same path the download task copies from.
                String filePath = MCLibIOUtil.getImageCachePath(getApplicationContext())+ AsyncTaskLoaderImage.getHash(currentImageUrl);
                // currentImageModel is set together with currentImageUrl, so it is non-null once
                // the guard above passes.
                MCForumLaunchShareHelper.shareContentWithImageFileAndUrl(currentImageModel.getImageDesc(), filePath, currentImageUrl, "", "", ImageViewerFragmentActivity.this);
            }
        });

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(resource.getAnimId("mc_forum_fade_in"), resource.getAnimId("mc_forum_fade_out"));
    }
    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 1) {//手势拖动中
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isScrolling) {
                // A falling offset sets right, a rising one sets left, an equal one clears both;
                // e.g. lastValue 300 then 250 gives right = true.
                if (lastValue > positionOffsetPixels) {
                    right = true;
                    left = false;
                } else if (lastValue < positionOffsetPixels) {
                    right = false;
                    left = true;
                } else if (lastValue == positionOffsetPixels) {
                    right = left = false;
                }
            }
            // Updated on every callback, even when not dragging, so the next drag compares against
            // the latest offset.
            lastValue = positionOffsetPixels;

        }

        @Override
        public void onPageSelected(int currentPosition) {
            ImageViewerFragmentActivity.this.currentPosition = currentPosition;
            ImageViewerFragment lastFragment = null;
            // left looks at the page before, right at the page after, each bounds-checked against
            // 0 and getCount(); at page 0 with left set there is no neighbour.
            if(left && (currentPosition-1) >= 0){
                lastFragment = (ImageViewerFragment)imageViewerFragmentAdapter.getItem(currentPosition-1);
            }else if (right && (currentPosition + 1) < imageViewerFragmentAdapter.getCount()){
                lastFragment = (ImageViewerFragment)imageViewerFragmentAdapter.getItem(currentPosition+1);
            }
            // Only a PointImageView neighbour is re-zoomed, to its own scale rate, around the
            // screen centre, with the value 200f passed as the last argument.
            if (lastFragment != null && lastFragment.getImageView() != null && lastFragment.getImageView() instanceof PointImageView){
                if(lastFragment != null && lastFragment.getImageView() != null)
                    ((PointImageView)lastFragment.getImageView()).zoomTo(((PointImageView)lastFragment.getImageView()).getScaleRate(), screenWidth / 2, screenHeight / 2, 200f);
            }

            // Updates the image used by download and share; a null fragment leaves the previous
            // image in place.
            ImageViewerFragment fragment = (ImageViewerFragment)imageViewerFragmentAdapter.getItem(currentPosition);
            if (fragment != null) {
                currentImageUrl = fragment.getImageUrl();
                currentImageModel = fragment.getImageModel();
            }
            // Forwards the new position to whatever page listener is registered on the helper
            // singleton.
            if (MCImageViewerHelper.getInstance().getListener() != null){
                MCImageViewerHelper.getInstance().getListener().onViewerPageSelect(currentPosition);
            }
        }
    }

    private class AsyncTaskDownloadImage extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            String fileName = ImageLoaderUtil.getPathName(currentImageUrl);
            MCLogUtil.i("ImageViewerFragmentActivity","fileName = " + fileName);
            String srcPath = MCLibIOUtil
                    .getImageCachePath(ImageViewerFragmentActivity.this.getApplicationContext())
                            + AsyncTaskLoaderImage.getHash(currentImageUrl);

            // Only a "gif" extension, compared case-insensitively, is saved as .gif; e.g. "x.GIF"
            // gives "x.GIF.gif" and any other extension gets ".jpg" appended.
            String extensionName = StringUtil.getExtensionName(fileName);
            if("gif".equals(extensionName.toLowerCase()))
                result = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, srcPath, fileName + ".gif");
            else
                result = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, srcPath, fileName + ".jpg");
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Shows the success or failure message depending on what addToSysGallery returned.
            if(result == true){
                Toast.makeText(ImageViewerFragmentActivity.this.getApplicationContext(),
                        ImageViewerFragmentActivity.this.resource.getStringId("mc_forum_add_to_sys_gallery_succ"),
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ImageViewerFragmentActivity.this.getApplicationContext(),
                        ImageViewerFragmentActivity.this.resource.getStringId("mc_forum_add_to_sys_gallery_fail"),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the page listener on the helper singleton, the one onPageSelected notifies.
        MCImageViewerHelper.getInstance().setListener(null);
    }

    @Override
    public void onSelected() {
        // Acts only while the pager is still on the initial page, since no onPageSelected call
        // records that page.
        if (currentPosition == imageIndex){
            ImageViewerFragment fragment = (ImageViewerFragment)imageViewerFragmentAdapter.getItem(currentPosition);
            currentImageUrl = fragment.getImageUrl();
            currentImageModel = fragment.getImageModel();
        }
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        // Single taps toggle the top bar between visible and gone.
        if(imageViewerTopbar.isShown()){
            imageViewerTopbar.setVisibility(View.GONE);
        }else{
            imageViewerTopbar.setVisibility(View.VISIBLE);
        }
    }
}
