/*
 * Passes each size change of this RelativeLayout to one optional listener, after the base class
 * has handled it.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MCResizeLayout extends RelativeLayout {

    private OnResizeListener mListener;

    public MCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the base class alone handles size changes.
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    public interface OnResizeListener {
        public void OnResize(int w, int h, int oldw, int oldh);
    }

}
