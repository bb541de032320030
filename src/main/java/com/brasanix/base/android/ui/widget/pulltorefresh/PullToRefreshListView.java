package com.brasanix.base.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brasanix.base.forum.android.util.MCDateUtil;
import com.brasanix.base.forum.android.util.MCResource;

/**
 * @description
 * 
 * <br><font color=red>作用：
 * 下拉刷新、底部加载更多的 ListView</font>
 * 
 * The first row is a PullToRefreshLayout header, the last a PullToRefreshLayout footer, so an
 * adapter's rows sit between two extra rows. Pulling the list down past the header's height and
 * letting go refreshes; the footer, once onBottomRefreshComplete(BOTTOM_MORE) has shown it, asks for
 * the next page when a scroll comes to rest with it in view, or when it is tapped.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase,
        AbsListView.OnScrollListener {


    private static final int     BOTTOM_REFRESHING  = 1;
    /** Before the first onBottomRefreshComplete, and after removeFooterLayout. */
    private static final int     BOTTOM_HIDDEN      = 2;

    private PullToRefreshHeader     header;
    private PullToRefreshLayout     footerLayout;
    private int                     bottomState        = BOTTOM_HIDDEN;
    private boolean                 hasFooter;
    private boolean                 footerInView;
    private boolean                 tracking;
    private float                   startY;
    private OnRefreshListener       onRefreshListener;
    private OnBottomRefreshListener onBottomRefreshListener;
    private OnScrollListener        scrollListener;
    private MCResource              resource;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        resource = MCResource.getInstance(context);
        String refreshingLabel = resource.getString("mc_forum_doing_update");
        header = new PullToRefreshHeader(context, resource);
        addHeaderView(header.layout, null, false);

        footerLayout = new PullToRefreshLayout(context, 2, refreshingLabel, resource.getString("mc_forum_more"),
                refreshingLabel);
        footerLayout.hideBottom();
        footerLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bottomState == BOTTOM_MORE) {
                    bottomRefresh();
                }
            }
        });
        addFooterView(footerLayout, null, false);
        hasFooter = true;
        super.setOnScrollListener(this);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking && isAtTop()) {
                    tracking = true;
                    startY = ev.getY();
                }
                if (tracking && header.state != PullToRefreshHeader.REFRESHING) {
                    int pulled = (int) (ev.getY() - startY) / PullToRefreshHeader.PULL_RATIO;
                    if (ev.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || header.state != PullToRefreshHeader.DONE) {
                        if (header.state == PullToRefreshHeader.DONE) {
                            // From here on the moves open the header; the list lets go of the touch
                            // so that neither a scroll nor a tap on a row comes of it.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        header.pull(pulled);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (header.state == PullToRefreshHeader.RELEASE_TO_REFRESH
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refresh(true);
                    return true;
                } else if (header.state == PullToRefreshHeader.PULL_TO_REFRESH
                        || header.state == PullToRefreshHeader.RELEASE_TO_REFRESH) {
                    header.close();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void refresh(boolean withListener) {
        header.refreshing();
        setSelection(0);
        if (withListener && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void bottomRefresh() {
        bottomState = BOTTOM_REFRESHING;
        footerLayout.bottomRefreshing();
        if (onBottomRefreshListener != null) {
            onBottomRefreshListener.onRefresh();
        }
    }

    public void onRefresh() {
        onRefresh(true);
    }

    /**
     * Shows the refreshing header at the top of the list.
     * 
     * @param withListener true to call the refresh listener as well
     */
    public void onRefresh(boolean withListener) {
        refresh(withListener);
    }

    public void onRefreshWithOutListener() {
        refresh(false);
    }

    public void onRefreshComplete() {
        onRefreshComplete(false);
    }

    /**
     * Hides the header.
     * 
     * @param showUpdateTime true to note the time of this refresh under the header's label
     */
    public void onRefreshComplete(boolean showUpdateTime) {
        header.reset(showUpdateTime ? resource.getString("mc_forum_update_time")
                + MCDateUtil.getFormatTimeByYear(System.currentTimeMillis()) : null);
    }

    public void onBottomRefreshComplete(int state) {
        onBottomRefreshComplete(state, null);
    }

    public void onBottomRefreshComplete(int state, String label) {
        if (!hasFooter) {
            return;
        }
        bottomState = state;
        footerLayout.showBottom();
        if (state == BOTTOM_NO_MORE) {
            footerLayout.changeBottomRefreshLabel(label != null ? label : resource.getString("mc_forum_loaded"));
        } else if (label != null) {
            footerLayout.changeBottomRefreshLabel(label);
        }
    }

    /**
     * Takes the "more" footer out, for lists that page by other means.
     */
    public void removeFooterLayout() {
        if (hasFooter) {
            removeFooterView(footerLayout);
            hasFooter = false;
            footerInView = false;
            bottomState = BOTTOM_HIDDEN;
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener) {
        this.onBottomRefreshListener = onBottomRefreshListener;
    }

    /**
     * The list keeps its own scroll listener, which finds the end of the list; the listener given
     * here gets every scroll event after it.
     */
    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Same as setScrollListener: null only drops the caller's listener, never the list's own.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        setScrollListener(l);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        footerInView = hasFooter && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_IDLE && footerInView && bottomState == BOTTOM_MORE) {
            bottomRefresh();
        }
    }
}
