/*
 * Shows one image from the "imageUrl" extra in a PointImageView, with a progress indicator while
 * loading and a failure icon when no usable bitmap arrives. Loading happens only when the
 * picture-mode flag in SharedPreferencesDB is set; otherwise the progress indicator stays on
 * screen. The cache callback changes views only inside a Runnable posted to mHandler. The bitmap
 * it shows is kept so that onDestroy can recycle it.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.android.ui.widget.pointimageview.PointImageView;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.forum.android.db.SharedPreferencesDB;

import java.util.List;

public class PointImageViewActivity extends BaseActivity {
    
    private PointImageView pointView;
    /**
     * The bitmap currently shown, kept only so that onDestroy can recycle it.
     */
    private Bitmap imageTemp;
    private MCProgressBar pointLoadingProgress;
    private ImageView pointLoadingFail;
    private String iconUrl;
    
    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }
    
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extra is read through getSerializableExtra and cast to String.
        iconUrl = (String) intent.getSerializableExtra("imageUrl");
        
    }
    
    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_point_imageview"));
        pointView = (PointImageView) findViewById(resource
                .getViewId("mc_forum_point_imageview"));
        pointLoadingProgress = (MCProgressBar) findViewById(resource
                .getViewId("mc_forum_point_progress"));
        // The progress indicator is visible from the moment the views are bound and is stopped
        // only by the load callback.
        pointLoadingProgress.show();
        pointLoadingFail = (ImageView) findViewById(resource
                .getViewId("mc_forum_point_loading_fail"));
    }
    
    @Override
    protected void initWidgetActions() {
        // When the flag is false, nothing is requested and the progress indicator keeps showing.
        if(SharedPreferencesDB.getInstance(this).getPicModeFlag()){
            // The cache named "point" loads the URL after formatUrl has applied the "100x100" size
            // string to it.
            MCBitmapImageCache.getInstance(getApplicationContext(), "point").loadAsync(
                    MCBitmapImageCache.formatUrl(iconUrl, "100x100"),
                    new MCBitmapImageCache.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pointLoadingProgress.stop();
                                    pointLoadingProgress.setVisibility(View.GONE);
                                    // A null bitmap and an already recycled one both end in the
                                    // failure icon; only a live bitmap is shown and kept.
                                    if (image != null) {
                                        if (!image.isRecycled()) {
                                            imageTemp = image;
                                            pointView.setImageBitmap(image);
                                            
                                        } else {
                                            pointLoadingFail.setVisibility(View.VISIBLE);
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
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        // Recycles only a bitmap that is still alive, and does so before the base class's
        // teardown.
        if(imageTemp != null && !imageTemp.isRecycled()){
            imageTemp.recycle();
        }
        super.onDestroy();
        
    }
    

}
