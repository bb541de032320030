/*
 * A pair of public, changeable coordinates placing one menu button.
 */
package com.brasanix.base.android.ui.widget.animmenu;

/**
 * 菜单按钮的位置：左边距 x，上边距 y
 */
public class ButtonPoint {

	public int x;
	public int y;

	public ButtonPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
