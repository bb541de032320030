/*
 * Header view for a pull-to-refresh list, used either at the top or as a bottom "load more"
 * footer. The constructor inflates the header layout into this LinearLayout and looks up its
 * label, arrow image, progress indicator and note text. It then builds two arrow rotations that
 * mirror each other. A caller moves the header through its states by calling these methods in
 * order: pullToRefresh, releaseToRefresh, refreshing, then reset. The bottom variant uses
 * showBottom, bottomRefreshing, changeBottomRefreshLabel and hideBottom. Each method only rewrites
 * the shared label, image and progress views.
 */
package com.brasanix.base.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;

/**
 * @description
 * 
 * <br><font color=red>作用：
 * pull to refresh 组件</font>
 * 
 */
public class PullToRefreshLayout extends LinearLayout {

    /**
     * Length in milliseconds of both arrow rotations.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 200;
    private String           pullLabel;
    private String           releaseLabel;
    private String           refreshingLabel;
    private TextView         headerLabel;
    private ImageView        headerImage;
    private Animation        rotateAnimation;
    private Animation        resetRotateAnimation;
    private MCProgressBar    headerProgress;
    private TextView         noteLabel;
    private MCResource       mcResource;
    private MCThemeResource  themeResource;

    public PullToRefreshLayout(Context context, int headerType, String releaseLabel, String pullLabel, String refreshingLabel) {

        super(context);
        mcResource = MCResource.getInstance(context);
        themeResource = MCThemeResource.getInstance(context, "packageName");
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // header is this layout and the lookups below search its children.
        LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(mcResource.getLayoutId("mc_forum_pull_to_refresh_header"),
                this);
        headerLabel = ((TextView) header.findViewById(mcResource.getViewId("mc_forum_pull_to_refresh_text")));
        headerImage = ((ImageView) header.findViewById(mcResource.getViewId("mc_forum_pull_to_refresh_image")));
        headerProgress = ((MCProgressBar) header.findViewById(mcResource.getViewId("mc_forum_pull_to_refresh_progress")));
        // The progress indicator starts stopped, so nothing animates until a refresh begins.
        headerProgress.stop();
        noteLabel = ((TextView) header.findViewById(mcResource.getViewId("mc_forum_pull_to_refresh_note")));
        // onTheme touches headerLabel, noteLabel and headerProgress, so it must run after all
        // three lookups above.
        onTheme();
        final LinearInterpolator interpolator = new LinearInterpolator();
        // Turns the arrow half a turn about its own centre. setFillAfter keeps the final -180°
        // angle after the 200 ms, so the arrow stays flipped while the release label shows.
        rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);
        // Mirror of rotateAnimation: it starts at -180°, where the flip left the arrow, and
        // returns it to 0°.
        resetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        // headerType 2, 1 and every other value all set the same themed drawable.
        switch (headerType) {
            case 2:
                headerImage.setImageDrawable(themeResource.getDrawable("mc_forum_refresh"));
                break;
            case 1:
            default:
                headerImage.setImageDrawable(themeResource.getDrawable("mc_forum_refresh"));
                break;
        }
    }

    /**
     * 底部刷新中
     */
    public void bottomRefreshing() {
        headerLabel.setText(refreshingLabel);
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
        headerProgress.show();
    }

    /**
     * 修改底部刷新的内容
     */
    public void changeBottomRefreshLabel(String desc) {
        headerLabel.setText(desc);
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.GONE);
        headerProgress.stop();
    }

    /**
     * 隐藏底部刷新
     */
    public void hideBottom() {
        // GONE removes these views from layout entirely. showBottom restores only the label,
        // because resetBottom leaves the image INVISIBLE and the progress GONE.
        headerLabel.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
        headerProgress.setVisibility(View.GONE);
        headerProgress.stop();
    }

    public void onTheme() {
        headerLabel.setTextColor(themeResource.getColor("mc_forum_pull_down_refresh_text_color"));
        noteLabel.setTextColor(themeResource.getColor("mc_forum_pull_down_refresh_text_color"));
        headerProgress.setImageDrawable(themeResource.getDrawable("mc_forum_loading1"));
    }

    /**
     * 下拉刷新
     */
    public void pullToRefresh(boolean pull) {
        // With pull true, the arrow is assumed flipped by releaseToRefresh and is turned back.
        // With pull false, only the label changes and the arrow keeps its current angle.
        if (pull) {
            headerLabel.setText(pullLabel);
            headerImage.clearAnimation();
            headerImage.startAnimation(resetRotateAnimation);
        } else {
            headerLabel.setText(pullLabel);
        }
    }

    /**
     * 刷新中
     */
    public void refreshing() {
        headerLabel.setText(refreshingLabel);
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
        headerProgress.show();
    }

    /**
     * 释放刷新
     */
    public void releaseToRefresh() {
        headerLabel.setText(releaseLabel);
        // Clearing first stops any unfinished reset rotation, so the flip always starts from the
        // arrow's normal position.
        headerImage.clearAnimation();
        headerImage.startAnimation(rotateAnimation);
    }

    /**
     * 刷新后的还原
     */
    public void reset(String date) {
        headerLabel.setText(pullLabel);
        // A null date leaves the note's visibility and text as they were, so an earlier timestamp
        // stays shown.
        if (date != null) {
            noteLabel.setVisibility(View.VISIBLE);
            noteLabel.setText(date);
        }
        headerImage.setVisibility(View.VISIBLE);
        // The arrow is shown again, but its last fill-after rotation is not cleared here.
        headerProgress.hide();
    }

    /**
     * 底部刷新后的还原
     */
    public void resetBottom() {
        headerLabel.setText(pullLabel);
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.GONE);
        headerProgress.stop();
    }

    public void setTextColor(int color) {
        headerLabel.setTextColor(color);
    }

    /**
     * 显示底部刷新
     */
    public void showBottom() {
        // Only the label is made visible again. resetBottom then hides the image and stops the
        // progress.
        headerLabel.setVisibility(View.VISIBLE);
        resetBottom();
    }
}
