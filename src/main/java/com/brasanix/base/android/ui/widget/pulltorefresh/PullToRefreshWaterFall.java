package com.brasanix.base.android.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brasanix.base.forum.android.util.MCDateUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description
 * 
 * <br><font color=red>作用：
 * 下拉刷新、底部加载更多的图片瀑布流</font>
 * 
 * The topics' pictures as tiles in columns (setColumnCount, then initView): each tile goes to the
 * column that is shortest so far, as tall as its picture is for the column's width (square when
 * the size is unknown). The screen fills a tile (loadLayout) and loads its image (loadImage) when
 * the tile comes near the visible part, and lets the image go (recycleImage) when it is far from
 * it; each under its key, the picture's URL. A header above the columns refreshes as the list's
 * does, and a footer below them asks for the next page.
 */
public class PullToRefreshWaterFall extends LinearLayout implements PullToRefreshBase {


    private static final int     BOTTOM_REFRESHING  = 1;
    private static final int     BOTTOM_HIDDEN      = 2;

    /** Tiles within this many screen heights of the visible part keep their images. */
    private static final int     KEEP_SCREENS       = 1;

    /**
     * What the screen does for the tiles.
     */
    public interface OnLoadItemListener {
        /** A tile was tapped: its place among the topics drawn, and its tag. */
        void onItemClick(int position, FlowTag flowTag);

        void loadImage(String key);

        /** Puts the view that shows the image into the tile. */
        void loadLayout(LinearLayout linearLayout, String key);

        void recycleImage(String key);
    }

    private int                     columnCount        = 2;
    private PullToRefreshHeader     header;
    private PullToRefreshLayout     footerLayout;
    private WaterFallScrollView     scrollView;
    private LinearLayout[]          columns;
    private int[]                   columnHeights;
    private final List<View>        tiles              = new ArrayList<View>();
    /** each tile's top in its column, and whether its image is loaded */
    private final List<Integer>     tops               = new ArrayList<Integer>();
    private final List<Boolean>     loaded             = new ArrayList<Boolean>();
    private int                     bottomState        = BOTTOM_HIDDEN;
    private float                   startY;
    private OnRefreshListener       onRefreshListener;
    private OnBottomRefreshListener onBottomRefreshListener;
    private OnLoadItemListener      onLoadItemListener;
    private MCResource              resource;

    public PullToRefreshWaterFall(Context context) {
        super(context);
    }

    public PullToRefreshWaterFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Builds the header, the columns and the footer; after setColumnCount.
     */
    public void initView(Context context) {
        resource = MCResource.getInstance(context);
        setOrientation(VERTICAL);
        removeAllViews();
        String refreshingLabel = resource.getString("mc_forum_doing_update");
        header = new PullToRefreshHeader(context, resource);
        addView(header.layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        View waterFall = LayoutInflater.from(context).inflate(
                resource.getLayoutId("mc_forum_widget_waterfall_image"), content, false);
        String[] columnIds = { "mc_forum_waterfall_column_first", "mc_forum_waterfall_column_two",
                "mc_forum_waterfall_column_three" };
        columns = new LinearLayout[columnCount];
        for (int i = 0; i < columnIds.length; i++) {
            View column = waterFall.findViewById(resource.getViewId(columnIds[i]));
            if (i < columnCount) {
                columns[i] = (LinearLayout) column;
            } else {
                column.setVisibility(View.GONE);
            }
        }
        columnHeights = new int[columnCount];
        content.addView(waterFall);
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
        content.addView(footerLayout);
        scrollView = new WaterFallScrollView(context);
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Draws the topics' pictures: type 0 in place of those drawn, 1 after them.
     */
    public void onDrawWaterFall(List<TopicModel> topicList, int type) {
        if (type == 0) {
            clearTiles();
        }
        int columnWidth = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
                / columnCount;
        for (TopicModel topic : topicList) {
            final FlowTag flowTag = new FlowTag(tiles.size(), topic.getPic());
            int height = topic.getPicWidth() > 0 && topic.getPicHeight() > 0
                    ? columnWidth * topic.getPicHeight() / topic.getPicWidth() : columnWidth;
            int shortest = 0;
            for (int i = 1; i < columnCount; i++) {
                if (columnHeights[i] < columnHeights[shortest]) {
                    shortest = i;
                }
            }
            LinearLayout tile = new LinearLayout(getContext());
            tile.setTag(flowTag);
            tile.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (onLoadItemListener != null) {
                        onLoadItemListener.onItemClick(flowTag.getFlowId(), flowTag);
                    }
                }
            });
            columns[shortest].addView(tile, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            tops.add(columnHeights[shortest]);
            columnHeights[shortest] += height;
            tiles.add(tile);
            loaded.add(false);
            if (onLoadItemListener != null) {
                onLoadItemListener.loadLayout(tile, flowTag.getImageUrl());
            }
        }
        updateImages();
    }

    /**
     * Loads the images of the tiles near the visible part, and lets go of those far from it.
     */
    private void updateImages() {
        if (onLoadItemListener == null) {
            return;
        }
        int screen = scrollView.getHeight() > 0 ? scrollView.getHeight()
                : getResources().getDisplayMetrics().heightPixels;
        int from = scrollView.getScrollY() - KEEP_SCREENS * screen;
        int to = scrollView.getScrollY() + (KEEP_SCREENS + 1) * screen;
        for (int i = 0; i < tiles.size(); i++) {
            View tile = tiles.get(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tile.getLayoutParams();
            boolean near = tops.get(i) + params.height >= from && tops.get(i) <= to;
            String key = ((FlowTag) tile.getTag()).getImageUrl();
            if (near && !loaded.get(i)) {
                loaded.set(i, true);
                onLoadItemListener.loadImage(key);
            } else if (!near && loaded.get(i)) {
                loaded.set(i, false);
                onLoadItemListener.recycleImage(key);
            }
        }
    }

    private void clearTiles() {
        for (int i = 0; i < tiles.size(); i++) {
            if (loaded.get(i) && onLoadItemListener != null) {
                onLoadItemListener.recycleImage(((FlowTag) tiles.get(i).getTag()).getImageUrl());
            }
        }
        tiles.clear();
        tops.clear();
        loaded.clear();
        for (int i = 0; i < columnCount; i++) {
            columns[i].removeAllViews();
            columnHeights[i] = 0;
        }
    }

    /**
     * Lets go of every image; the screen calls it when it closes.
     */
    public void onDestroyView() {
        clearTiles();
    }

    /**
     * A move down while the columns are scrolled to their top opens the header.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && header.state != PullToRefreshHeader.REFRESHING
                && scrollView.getScrollY() == 0
                && ev.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (header.state != PullToRefreshHeader.REFRESHING) {
                    header.pull((int) (ev.getY() - startY) / PullToRefreshHeader.PULL_RATIO);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (header.state == PullToRefreshHeader.RELEASE_TO_REFRESH
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refresh(true);
                } else if (header.state != PullToRefreshHeader.REFRESHING) {
                    header.close();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void refresh(boolean withListener) {
        header.refreshing();
        scrollView.scrollTo(0, 0);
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
        refresh(true);
    }

    public void onRefreshWithOutListener() {
        refresh(false);
    }

    public void onRefreshComplete() {
        header.reset(resource.getString("mc_forum_update_time")
                + MCDateUtil.getFormatTimeByYear(System.currentTimeMillis()));
    }

    public void onBottomRefreshComplete(int state) {
        onBottomRefreshComplete(state, null);
    }

    public void onBottomRefreshComplete(int state, String label) {
        bottomState = state;
        footerLayout.showBottom();
        if (state == BOTTOM_NO_MORE) {
            footerLayout.changeBottomRefreshLabel(label != null ? label : resource.getString("mc_forum_loaded"));
        } else if (label != null) {
            footerLayout.changeBottomRefreshLabel(label);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener) {
        this.onBottomRefreshListener = onBottomRefreshListener;
    }

    public void setOnLoadItemListener(OnLoadItemListener onLoadItemListener) {
        this.onLoadItemListener = onLoadItemListener;
    }

    /**
     * The columns' scroll view: each scroll brings the images near the visible part up to date,
     * and reaching the footer asks for the next page.
     */
    private class WaterFallScrollView extends ScrollView {

        WaterFallScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            updateImages();
            View content = getChildAt(0);
            if (content != null && t + getHeight() >= content.getHeight() && bottomState == BOTTOM_MORE) {
                bottomRefresh();
            }
        }
    }
}
