/*
 * Shows one image on a pager page, either as an animated GIF or as a still bitmap, and reports
 * setup and taps to the host activity. The host must implement
 * ImageViewerFragmentSelectedListener, which onAttach checks. setImageModel or setImageUrl must be
 * called before onActivityCreated, which picks the GIF path by the URL's extension and starts the
 * load. GIF data comes from a GifCache task and bitmaps come from an AsyncTaskLoaderImage under a
 * per-image cache key. onDestroyView cancels the tasks, recycles the recorded bitmaps and frees
 * the GIF views.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.android.ui.widget.gifview.GifCache;
import com.brasanix.base.android.ui.widget.gifview.GifView;
import com.brasanix.base.android.ui.widget.pointimageview.ImageViewPager;
import com.brasanix.base.android.ui.widget.pointimageview.PointImageView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends BaseFragment {

    /**
     * Set from the host activity in onAttach and used for taps, for the pager and for the
     * onSelected notice.
     */
    private ImageViewerFragmentSelectedListener imageViewerFragmentSelectedListener;

    public static ImageViewerFragment newInstance() {
        return new ImageViewerFragment();
    }

    private RelativeLayout imageviewerFragmentPagerItem;
    private PointImageView pointImageView;
    private ImageView pointLoadingFail;
    private MCProgressBar pointLoadingProgress;
    private GifView gifImageview;

    /**
     * GifCache tasks started by this page, cancelled in onDestroyView.
     */
    private List<AsyncTask> asyncTaskList;

    private String imageUrl = null;
    /**
     * The view now showing the image, either pointImageView or gifImageview; it stays null until
     * onActivityCreated picks one.
     */
    private ImageView imageView;
    /**
     * GIF views that were given data; onDestroyView frees them and clears the list.
     */
    private List<GifView> gifViewList;

    /**
     * A value of 1 makes loadImage fetch the bitmap even when getPicModeFlag returns false.
     */
    private int imageSourceType;

    /**
     * URLs of bitmaps actually set into pointImageView; only these are recycled in onDestroyView.
     */
    private List<String> imageUrls;
    


	private RichImageModel imageModel = null;
	/**
	 * Loader key. setImageModel appends the URL to the current value, so "imageviewer" becomes
	 * "imageviewera.jpg" for a.jpg and each image gets its own loader; calling it twice appends a
	 * second URL.
	 */
	private String imageCacheKey = "imageviewer";

    @Override
    protected void initData() {
        asyncTaskList = new ArrayList<AsyncTask>();
        gifViewList = new ArrayList<GifView>();
        imageUrls = new ArrayList<String>();

    }

    /**
     * Taps on the still image are passed to the host's onSingleTap.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	imageviewerFragmentPagerItem = (RelativeLayout) inflater
                .inflate(
                        mcResource
                                .getLayoutId("mc_forum_imageviewer_fragment_pager_item"),
                        container, false);
        pointImageView = (PointImageView) imageviewerFragmentPagerItem
                .findViewById(mcResource
                        .getViewId("mc_forum_point_imageview"));
        gifImageview = (GifView) imageviewerFragmentPagerItem
                .findViewById(mcResource
                        .getViewId("mc_forum_gif_imageview"));
        pointLoadingProgress = (MCProgressBar) imageviewerFragmentPagerItem
                .findViewById(mcResource
                        .getViewId("mc_forum_download_progress_bar"));
        pointLoadingFail = (ImageView) imageviewerFragmentPagerItem
                .findViewById(mcResource.getViewId("mc_forum_point_loading_fail"));
        pointImageView.setPointImageViewSingleTapListener(new PointImageView.PointImageViewSingleTapListener() {
            @Override
            public void onSingleTap(MotionEvent ev) {
                imageViewerFragmentSelectedListener.onSingleTap(ev);
            }
        });
        return imageviewerFragmentPagerItem;
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pointLoadingProgress.show();
        // The extension test ignores case, so .GIF and .gif both take the GIF path; imageUrl must
        // already be set by setImageModel or setImageUrl.
        if(StringUtil.getExtensionName(imageUrl).toLowerCase().equals("gif")){
            pointImageView.setVisibility(View.GONE);
            gifImageview.setVisibility(View.VISIBLE);
            GifCache gifCache = new GifCache(getActivity(), imageUrl,
                    new GifCache.GifCallback() {

                        @Override
                        public void onGifLoaded(final InputStream inputStream,
                                String url) {
                            // A null stream changes nothing, so the progress bar stays shown.
                            if (inputStream != null) {
                                pointLoadingProgress.stop();
                                pointLoadingProgress.setVisibility(View.GONE);
                                gifImageview
                                        .setGifViewListener(new GifView.GifViewListener(){

                                            @Override
                                            public void done(final boolean isFail) {
                                                // Posted through mHandler so the fail icon's
                                                // visibility is changed on the handler's thread,
                                                // whatever thread calls done.
                                                mHandler.post(new Runnable() {
                                                    
                                                    @Override
                                                    public void run() {
                                                        if(isFail){
                                                            pointLoadingFail.setVisibility(View.VISIBLE);
                                                        }else{
                                                            pointLoadingFail.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }

											@Override
											public void onSingleTap(MotionEvent ev) {
												imageViewerFragmentSelectedListener.onSingleTap(ev);
											}
                                            
                                        });
                                // setImageView records the GIF view as the current one, and adding
                                // it to gifViewList lets onDestroyView free it.
                                gifImageview.setVisibility(View.VISIBLE);
                                setImageView(gifImageview);
                                gifImageview.setGifImageType(GifView.GifImageType.SYNC_DECODER);
                                gifImageview.setGifImage(inputStream);
                                gifViewList.add(gifImageview);
                            }

                        }

                    });

            // Kept in asyncTaskList so onDestroyView can cancel it if the page goes away first.
            asyncTaskList.add(gifCache);
            gifCache.execute();
            
        }else{
            pointImageView.setVisibility(View.VISIBLE);
            gifImageview.setVisibility(View.GONE);
            // loadImage is given imageCacheKey, the same key onDestroyView uses when recycling.
            setImageView(pointImageView);
            loadImage(pointImageView, imageCacheKey, imageUrl);
            
        }

        // Notify the host activity that this page has been set up
        imageViewerFragmentSelectedListener.onSelected();
    }

    /**
     * Fails with ClassCastException at attach time when the activity does not implement
     * ImageViewerFragmentSelectedListener, rather than later at the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            imageViewerFragmentSelectedListener = (ImageViewerFragmentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }

    /**
     * Cancels the tasks before recycling. The loader is looked up with imageCacheKey, the key
     * loadImage was given, and only URLs recorded in imageUrls are recycled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
            for (AsyncTask task : asyncTaskList) {
                task.cancel(true);
            }
        }
        AsyncTaskLoaderImage.getInstance(getActivity(),
                imageCacheKey).recycleBitmaps(imageUrls);
        
        if (gifViewList != null && !gifViewList.isEmpty()) {
            for (int i = 0; i < gifViewList.size(); i++) {
                GifView view = gifViewList.get(i);
                view.free();
            }
        }
        gifViewList.clear();
    }

    /**
     * onSelected is called at the end of onActivityCreated, after the load has started but before
     * it has finished; getViewPager must return an ImageViewPager, since loadImage casts it.
     */
    public interface ImageViewerFragmentSelectedListener {
        public void onSelected();
        public void onSingleTap(MotionEvent ev);
        public ViewPager getViewPager();
    }

    public RichImageModel getImageModel() {
        return imageModel;
    }

    /**
     * imageModel must not be null; it sets imageUrl and extends imageCacheKey, so it must run
     * before onActivityCreated starts the load.
     */
    public void setImageModel(RichImageModel imageModel) {
        this.imageModel = imageModel;
        this.imageUrl = imageModel.getImageUrl();
        this.imageCacheKey = imageCacheKey+imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    
    /**
     * Does nothing unless getPicModeFlag returns true or imageSourceType is 1; otherwise the
     * progress bar stays shown. The result is posted through mHandler before any view is touched.
     */
    public void loadImage(final PointImageView imageView,
            final String cacheKey, String url) {
        Log.i("imageSourceType",imageSourceType+"");
        if (SharedPreferencesDB.getInstance(ImageViewerFragment.this.getActivity()).getPicModeFlag() || imageSourceType == 1) {
            AsyncTaskLoaderImage loader = AsyncTaskLoaderImage.getInstance(
                    this.getActivity(), cacheKey);
            loader.loadAsync(url,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, final String url) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    pointLoadingProgress.stop();
                                    pointLoadingProgress.setVisibility(View.GONE);
                                    // A bitmap that arrives while the fragment is not visible is
                                    // recycled at once and not recorded, since no view holds it; a
                                    // recycled or null bitmap shows the fail icon instead.
                                    if (image != null) {
                                        if(isVisible()){
                                            if (!image.isRecycled()) {
                                                imageView.setImageBitmap(image);
                                                imageView.setViewPager((ImageViewPager)imageViewerFragmentSelectedListener.getViewPager());
                                                // Recorded so onDestroyView recycles this bitmap.
                                                imageUrls.add(url);
                                            }else{
                                                pointLoadingFail.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            if (!image.isRecycled()) {
                                                AsyncTaskLoaderImage loader = AsyncTaskLoaderImage.getInstance(getActivity(),
                                                        cacheKey);
                                                loader.recycleBitmap(url);
                                            }
                                        }
                                    } else {
                                        pointLoadingFail.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    });
        }
    }

    /**
     * Returns null, so this page reports no image URLs through this method.
     */
    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setImageSourceType(int imageSourceType) {
        this.imageSourceType = imageSourceType;
    }

    /**
     * Sets only the URL, leaving imageCacheKey and imageModel unchanged, unlike setImageModel.
     */
    public void setImageUrl(String url){
        this.imageUrl = url;
    }
}
