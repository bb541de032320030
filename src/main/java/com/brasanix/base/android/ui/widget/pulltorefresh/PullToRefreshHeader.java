package com.brasanix.base.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.View.MeasureSpec;

import com.brasanix.base.forum.android.util.MCResource;

/**
 * The pull-down header the list and the waterfall share: the header view and where the user's
 * pull has brought it. It opens as its top padding goes from minus its height to 0.
 */
class PullToRefreshHeader {

    static final int DONE               = 0;
    static final int PULL_TO_REFRESH    = 1;
    static final int RELEASE_TO_REFRESH = 2;
    static final int REFRESHING         = 3;

    /** The header opens by half the finger's move. */
    static final int PULL_RATIO         = 2;

    final PullToRefreshLayout layout;
    final int                 height;
    int                       state     = DONE;

    PullToRefreshHeader(Context context, MCResource resource) {
        layout = new PullToRefreshLayout(context, 1, resource.getString("mc_forum_release_update"),
                resource.getString("mc_forum_drop_dowm"), resource.getString("mc_forum_doing_update"));
        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        height = layout.getMeasuredHeight();
        setTop(-height);
    }

    /**
     * Opens the header as far as the pull goes; past its height, letting go refreshes.
     */
    void pull(int pulled) {
        if (pulled >= height) {
            if (state != RELEASE_TO_REFRESH) {
                layout.releaseToRefresh();
                state = RELEASE_TO_REFRESH;
            }
        } else if (pulled > 0) {
            if (state != PULL_TO_REFRESH) {
                layout.pullToRefresh(state == RELEASE_TO_REFRESH);
                state = PULL_TO_REFRESH;
            }
        } else {
            state = DONE;
        }
        setTop(Math.max(pulled, 0) - height);
    }

    void refreshing() {
        state = REFRESHING;
        setTop(0);
        layout.refreshing();
    }

    /**
     * Hides the header after a pull that was let go short of refreshing.
     */
    void close() {
        state = DONE;
        setTop(-height);
    }

    /**
     * Hides the header after a refresh.
     * 
     * @param updateTime what the header's layout is reset with (the time of this refresh, or null)
     */
    void reset(String updateTime) {
        layout.reset(updateTime);
        close();
    }

    private void setTop(int top) {
        layout.setPadding(0, top, 0, 0);
    }
}
