/*
 * Adds a tap-to-load-more footer to a ListView and runs it as a small state machine. Each
 * constructor stores the context and calls initFooterView, which inflates the footer and finds its
 * text, spinner container and progress bar. It then leaves the footer hidden in FOOTER_INIT. The
 * footer joins the list only when addFooterView() is called, after which callers move it between
 * states with updateFooterState or its wrappers. A tap on the footer reaches the onFooterListener
 * only while the state is FOOTER_MORE.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;

public class MCRefreshListView extends ListView {
    public static final int       REFRESH_LIST_SHARE_MODE = 0;
    public static final String    REFRESH_LIST_SHARE_NAME = "RefreshListSharedName";

    /**
     * initFooterView uses this context to get the inflater, so each constructor assigns it before
     * making that call.
     */
    private Context               context;

    private LayoutInflater        mInflater;

    private RelativeLayout        mFooterRefreshView;
    private RelativeLayout        mFooterLoadingView;
    private TextView              mFooterTextView;
    private MCProgressBar         mProgressBar;

    public static final int       FOOTER_INIT             = 10;
    public static final int       FOOTER_MORE             = 11;
    public static final int       FOOTER_LOADING          = 12;
    public static final int       FOOTER_LOADED           = 13;
    /**
     * The footer's click handler reads this; it stays FOOTER_INIT until a state method runs.
     */
    private int                   mfooterState            = FOOTER_INIT;

    private onFooterListener      mOnFooterListener;

    private MCResource              forumResource;
    private MCThemeResource          themeResource;

    
    public MCRefreshListView(Context context) {
        super(context);
        this.context = context;
        initFooterView();
    }

    public MCRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooterView();
    }

    public MCRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooterView();
    }

    /**
     * Builds the footer once per view. Without the final updateFooterState(FOOTER_INIT), the new
     * footer would show whatever its layout defines instead of starting hidden.
     */
    private void initFooterView() {
        forumResource = MCResource.getInstance(getContext());
        themeResource = MCThemeResource.getInstance(getContext(), "packageName");

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterRefreshView = (RelativeLayout) mInflater.inflate(forumResource.getLayoutId("mc_forum_widget_footer_loading"), null);

        mFooterTextView = (TextView) mFooterRefreshView.findViewById(forumResource.getViewId("mc_forum_txt_loading"));
        mFooterLoadingView = (RelativeLayout) mFooterRefreshView.findViewById(forumResource.getViewId("mc_forum_loading_container"));
        mProgressBar = (MCProgressBar) mFooterRefreshView.findViewById(forumResource.getViewId("mc_forum_progress_bar"));

        mFooterRefreshView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap during FOOTER_LOADING, FOOTER_LOADED, FOOTER_INIT or an unknown state does
                // nothing, so repeated taps while the spinner shows do not ask for another load.
                if (mfooterState == FOOTER_MORE) {
                    mOnFooterListener.onLoadMore();
                }
            }
        });

        updateFooterState(FOOTER_INIT);
    }

    /**
     * Only the top padding changes; the left, right and bottom values are read back from the
     * footer and kept.
     */
    public void addFooterTopPadding(int topPadding) {
        mFooterRefreshView.setPadding(mFooterRefreshView.getPaddingLeft(), topPadding,
                mFooterRefreshView.getPaddingRight(), mFooterRefreshView.getPaddingBottom());
        mFooterRefreshView.invalidate();
    }

    /**
     * Attaches the footer built in initFooterView; until this runs, the state methods change a
     * view that is not in the list.
     */
    public void addFooterView() {
        addFooterView(mFooterRefreshView);
    }

    /**
     * Hides the footer but leaves mfooterState alone, so a later change to any state other than
     * FOOTER_INIT shows it again.
     */
    public void goneFooter() {
        mFooterRefreshView.setVisibility(GONE);
    }

    public void onFooterLoadIng() {
        updateFooterState(FOOTER_LOADING);
    }

    public void onFooterLoaded() {
        updateFooterState(FOOTER_LOADED);
    }

    public void onFooterMore() {
        updateFooterState(FOOTER_MORE);
    }

    /**
     * Gives the same result as onFooterMore, since both set FOOTER_MORE.
     */
    public void onFooterReady() {
        updateFooterState(FOOTER_MORE);
    }

    /**
     * Can run any time after construction, because initFooterView has already found both views it
     * restyles.
     */
    public void onTheme() {
        mFooterTextView.setTextColor(themeResource.getColor("mc_forum_pull_down_refresh_text_color"));
        mProgressBar.setBackgroundDrawable(themeResource.getDrawable("mc_forum_loading1"));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Shows fixed text in place of the state text and stops the spinner, but does not change
     * mfooterState. Whether a tap loads more still depends on the last state that was set.
     */
    public void setFooterContent(int resId) {
        mFooterRefreshView.setVisibility(VISIBLE);
        mFooterTextView.setVisibility(VISIBLE);
        mFooterTextView.setText(resId);
        mFooterLoadingView.setVisibility(GONE);
        mProgressBar.stop();
    }

    /**
     * Same steps as the resource-id version, but with literal text.
     */
    public void setFooterContent(String content) {
        mFooterRefreshView.setVisibility(VISIBLE);
        mFooterTextView.setVisibility(VISIBLE);
        mFooterTextView.setText(content);
        mFooterLoadingView.setVisibility(GONE);
        mProgressBar.stop();
    }

    public void setFooterVisible() {
        mFooterRefreshView.setVisibility(VISIBLE);
    }

    public void setOnFooterListener(onFooterListener l) {
        mOnFooterListener = l;
    }

    /**
     * Stores the state first, then sets the views. For example, FOOTER_LOADING shows the footer,
     * the updating text and the spinner container and starts the progress bar, while FOOTER_LOADED
     * shows the loaded text with the spinner hidden and stopped. A value that matches no case is
     * stored but changes no view.
     */
    public void updateFooterState(int state) {
        mfooterState = state;
        switch (mfooterState) {
            case FOOTER_INIT:
                mFooterRefreshView.setVisibility(GONE);
                break;
            case FOOTER_MORE:
                mFooterRefreshView.setVisibility(VISIBLE);
                mFooterTextView.setVisibility(VISIBLE);
                mFooterTextView.setText(forumResource.getString("mc_forum_more"));
                mFooterLoadingView.setVisibility(GONE);
                mProgressBar.stop();
                break;
            case FOOTER_LOADING:
                mFooterRefreshView.setVisibility(VISIBLE);
                mFooterTextView.setVisibility(VISIBLE);
                mFooterTextView.setText(forumResource.getString("mc_forum_doing_update"));
                mFooterLoadingView.setVisibility(VISIBLE);
                mProgressBar.show();
                break;
            case FOOTER_LOADED:
                mFooterRefreshView.setVisibility(VISIBLE);
                mFooterTextView.setVisibility(VISIBLE);
                mFooterTextView.setText(forumResource.getString("mc_forum_loaded"));
                mFooterLoadingView.setVisibility(GONE);
                mProgressBar.stop();
                break;
        }
    }

    /**
     * Receives a footer tap that happens while the state is FOOTER_MORE.
     */
    public interface onFooterListener {
        public void onLoadMore();
    }

}
