/*
 * Shows a full-screen splash while the forum and ad helpers are prepared, then opens
 * HomeTopicFragmentActivity after defaultDelayMillis and closes itself. initViews sets the
 * background image to the screen width, with a height of 1.5 times that width, and gives any
 * remaining height below it to a bottom bar with a loading indicator.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.ui.activity.helper.MCOffersManager;
import com.brasanix.ad.android.util.PhoneUtil;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;

import java.util.List;

public class SplashScreen extends BaseActivity {

    private ImageView splashBackgroundImg;

    private RelativeLayout splashBottomLayout;

    private MCProgressBar splashLoadingImg;

    /**
     * Delay in milliseconds before the home screen opens.
     */
    public Long defaultDelayMillis = 1200L;

    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(resource.getLayoutId("mc_forum_splash_activity"));
        splashBackgroundImg = (ImageView) findViewById(resource.getViewId("mc_forum_splash_background_img"));
        splashBottomLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_splash_bottom_layout"));
        splashLoadingImg = (MCProgressBar) findViewById(resource.getViewId("mc_forum_splash_loading_img"));
        int displayHeight = PhoneUtil.getDisplayHeight(this);
        int displayWidth = PhoneUtil.getDisplayWidth(this);
        // On a 720x1280 display the background is 1080 high, which leaves a 200-pixel bottom bar.
        int backgroundHeight = (int) (displayWidth * 1.5);
        int bottomLayoutHeight = displayHeight - backgroundHeight;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splashBackgroundImg
                .getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = backgroundHeight;
        // When the background fills the whole screen height or more, the bottom bar and its
        // loading indicator are hidden.
        if (displayHeight <= backgroundHeight) {
            splashBottomLayout.setVisibility(View.GONE);
        } else {
            splashBottomLayout.getLayoutParams().width = displayWidth;
            splashBottomLayout.getLayoutParams().height = bottomLayoutHeight;
            splashBottomLayout.setVisibility(View.VISIBLE);
            splashLoadingImg.show();
        }
    }

    @Override
    protected void initWidgetActions() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCForumHelper.prepareToLaunchForum(this);
        MCOffersManager.initAd(this, appKey);
        // The handler is created on the UI thread, so the runnable runs there once the delay has
        // passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreen.this, HomeTopicFragmentActivity.class);
                SplashScreen.this.startActivity(mainIntent);
                // Finishing the splash removes it from the back stack, so Back from the home
                // screen does not return to it.
                SplashScreen.this.finish();
            }
        }, defaultDelayMillis);
    }
}
