/*
 * A LinearLayout whose content slides horizontally by one screen width with an animated Scroller.
 * scrollerToLeft and scrollerToRight each start a 300 ms scroll. computeScroll, which the
 * framework calls while drawing, applies each step with scrollTo until the Scroller finishes. The
 * left and right layout fields are only stored and returned here.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.brasanix.base.forum.android.util.MCPhoneUtil;

public class MCHorizontalLayout extends LinearLayout {

    private Scroller mScroller; //Scroller 滑动的控制类
    
    private View leftLayout; //左边栏布局
    
    private View rightLayout; //右边栏布局
    
    private int screenWidth = 0;

    public MCHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MCHorizontalLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        mScroller = new Scroller(getContext());
        // The context must be an Activity, or this cast throws. The width is read once, so a later
        // change in display width is not picked up.
        screenWidth = MCPhoneUtil.getDisplayWidth((Activity)getContext());
    }

    /**
     * Scroller类通过调用computeScrollOffset()方法，每次返回一个点，
     * 来获取finalX和finalY之间坐标点xNew和yNew，通过scrollTo不停的移动这些坐标点来实现屏幕的滚动。
     */
    @Override
    public void computeScroll() {
        // 判断是否仍在滚动
        if (mScroller.computeScrollOffset()) {
            // postInvalidate schedules another draw, which calls computeScroll again; the loop
            // ends once computeScrollOffset returns false.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();//刷新屏幕，重绘视图。
        }
    }

    public View getLeftLayout() {
        return leftLayout;
    }

    public View getRightLayout() {
        return rightLayout;
    }

    /**
     * 向左滚动
     */
    public void scrollerToLeft() {
        // Calls made while a scroll is still running are ignored.
        if (mScroller.isFinished()) {
            int scrollX = getScrollX();
            // An offset of 0 is treated as a full screen width. With a width of 720 the content
            // jumps to 720 and scrolls back to 0; any other offset moves 720 to the left.
            if (scrollX == 0) {
                scrollX = screenWidth;
            }
            mScroller.startScroll(scrollX, 0, -screenWidth, 0, 300);
            invalidate();
        }
    }

    /**
     * 向右滚动
     */
    public void scrollerToRight() {
        if (mScroller.isFinished()) {
            // Moves from the current offset by one screen width to the right, for example from 0
            // to 720 when the width is 720.
            mScroller.startScroll(getScrollX(), 0, screenWidth, 0, 300);
            invalidate();
        }
    }

    public void setLeftLayout(View leftLayout) {
        this.leftLayout = leftLayout;
    }
    
    public void setRightLayout(View rightLayout) {
        this.rightLayout = rightLayout;
    }

}
