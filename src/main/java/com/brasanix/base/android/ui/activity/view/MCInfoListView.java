/*
 * An AdapterView that stacks one view per adapter item vertically, with no scrolling, recycling or
 * selection. setAdapter creates every row at once and onMeasure measures each row with an open
 * height. onLayout places the rows top to bottom at a fixed width taken from a dimension resource,
 * then sets this view's height to the sum of the row heights.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLogUtil;

public class MCInfoListView extends AdapterView<Adapter> {

    public MCInfoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MCInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MCInfoListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        MCResource itemResource = MCResource.getInstance(getContext());
        // Every row is laid out at this width from mc_forum_info_layout_width, whatever width this
        // view was measured at.
        layoutWidth = getContext().getResources().getDimensionPixelSize(
                itemResource.getDimenId("mc_forum_info_layout_width"));
    }
    
    private Adapter mAdapter;
    
    private int layoutHeight;
    
    private int layoutWidth;
    
    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // No selection is kept: this returns null and setSelection does nothing.
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        MCLogUtil.i("MCInfoListView", "count = " + count);
        int childStartPostionY = 0;
        for (int i = 0; i < count; i++) {

            View childView = getChildAt(i);
            // GONE rows take no space and do not move the next row down.
            if(childView.getVisibility() == GONE){
                continue;
            }
            
            int childHeight = childView.getMeasuredHeight();
            MCLogUtil.i("MCInfoListView", "childHeight = " + childHeight);

            // Rows are stacked from y 0. For example, heights 40 and 60 give tops 0 and 40 and a
            // total height of 100.
            childView.layout(0, childStartPostionY, layoutWidth,
                    childStartPostionY + childHeight);
            
            // Every visible row must be a ViewGroup, or this cast throws ClassCastException. A
            // TextView as its first child gets its width params set to layoutWidth, which takes
            // effect on a later layout pass.
            ViewGroup childLayout = (ViewGroup)childView;
            View decorView = childLayout.getChildAt(0);
            if (decorView instanceof TextView) {
                decorView.getLayoutParams().width = layoutWidth;
            }
            
            childStartPostionY += childHeight;
        }
        layoutHeight = childStartPostionY;
        // This assumes the parent has already set layout params. The new height, together with
        // requestLayout, asks the parent to measure and lay this view out again at the summed row
        // height.
        getLayoutParams().height = layoutHeight;
        requestLayout();
        MCLogUtil.i("MCInfoListView", "layoutHeight = " + layoutHeight);
        MCLogUtil.i("MCInfoListView", "getLayoutParams().height = " + getLayoutParams().height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       int count = getChildCount();
       MCLogUtil.i("MCInfoListView", "onMeasure count = " + count);
       for (int i = 0; i < count; i++) {  
            //width and height
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);  
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            MCLogUtil.i("MCInfoListView", "width = " + width);
            MCLogUtil.i("MCInfoListView", "height = " + height);
            View childView = getChildAt(i);
            // The width keeps the parent's limit; the height is left open, since this view's own
            // height is the sum of its children's.
            childView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * setAdapter always passes a null convertView, so each row is a fresh view from the adapter.
     */
    private View makeAndAddView(int position, View convertView) {
        View child = mAdapter.getView(position, convertView, this);
        return setupChild(child, position, convertView != null);
    }

    private View setupChild(View child, int position, boolean convertView) {
        // A row without layout params gets WRAP_CONTENT in both directions. addViewInLayout
        // inserts the row at its adapter position without requesting a layout.
        ViewGroup.LayoutParams p = (ViewGroup.LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, position, p, true);
        return child;
    }

    @Override
    public void setSelection(int position) {
    }

    public int getViewsCount() {
        // This requires an adapter to have been set, or it throws NullPointerException.
        return mAdapter.getCount();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        // The rows of an earlier adapter are removed first; a null or empty adapter then adds
        // nothing.
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // All rows are built here once. No adapter observer is registered, so setAdapter must be
        // called again to show changed data.
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            makeAndAddView(i, null);
        }
    }
}
