/*
 * An ImageButton that carries the points a menu moves it through: start, far, near and end when
 * opening, and end, far, start when closing. It also stores the height of its background drawable,
 * which menus read to size every item.
 */
package com.brasanix.base.android.ui.widget.animmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 每个圆形按钮的封装类及其参数结构
 */
public class AnimButtonItem extends ImageButton {

    private ButtonPoint endPoint;
    private ButtonPoint startPoint;
    private ButtonPoint nearPoint;
    private ButtonPoint farPoint;
    private int         viewHeight;

    public AnimButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPoint getEndPoint() {
        return endPoint;
    }

    public ButtonPoint getFarPoint() {
        return farPoint;
    }

    public ButtonPoint getNearPoint() {
        return nearPoint;
    }

    public ButtonPoint getStartPoint() {
        return startPoint;
    }

    public int getViewHeight() {
        return viewHeight;
    }
    
    /**
     * 内部初始化此控件高度
     * @param resid
     */
    @Override
    public void setBackgroundResource(int resid){
        super.setBackgroundResource(resid);
        // The drawable's intrinsic height is read by initAllParams from the first item only. So
        // the background must be set before the menu's addAllItems runs; until then viewHeight
        // stays 0.
        this.viewHeight = super.getBackground().getIntrinsicHeight();
    }
    
    public void setEndPoint(ButtonPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setFarPoint(ButtonPoint farPoint) {
        this.farPoint = farPoint;
    }

    public void setNearPoint(ButtonPoint nearPoint) {
        this.nearPoint = nearPoint;
    }

    public void setStartPoint(ButtonPoint startPoint) {
        this.startPoint = startPoint;
    }

}
