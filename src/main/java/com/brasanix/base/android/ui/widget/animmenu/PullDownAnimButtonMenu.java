/*
 * Drop-down menu anchored at the top-left, with items stacked straight down in one column and item
 * 0 lowest. The items are spaced by END_LENGTH divided by the item count. The main button turns
 * half a turn per press and starts the staggered opening or closing. Clicking an item grows and
 * fades it, shrinks and fades the others, returns all of them to startPoint and reports the choice
 * to the listener.
 */
package com.brasanix.base.android.ui.widget.animmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 下拉动画按钮菜单
 */
public class PullDownAnimButtonMenu extends BaseAnimButtonMenu {

	public PullDownAnimButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		
	}

	/**
	 * Requires a non-empty list with backgrounds already set, since the first item's drawable
	 * height sizes every item.
	 */
	public void addAllItems(List<AnimButtonItem> animButtonItemList,
			AnimButtonItem animMainButton) {

		initAllParams(animButtonItemList.get(0));
		
		this.animButtonItemList = animButtonItemList;

		int itemCount = this.animButtonItemList.size();
		for (int i = 0; i < itemCount; i++) {
			AnimButtonItem buttonItem = this.animButtonItemList.get(i);
			buttonItem.setStartPoint(startPoint);

			int endLeftMargin = startPoint.x;
			// An item's three points share one offset, (END_LENGTH / itemCount) * i. With
			// END_LENGTH 304 and 4 items the step is 76, so the end y values are 314, 238, 162 and
			// 86 for items 0 to 3. Item 0 overshoots to 340 and springs back to 298 before
			// settling.
			int endTopMargin = startPoint.y + END_LENGTH - (END_LENGTH / itemCount) * i;
			buttonItem.setEndPoint(new ButtonPoint(endLeftMargin, endTopMargin));

			int nearLeftMargin = startPoint.x;
			int nearTopMargin = startPoint.y + NEAR_LENGTH - ( END_LENGTH / itemCount) * i;
			buttonItem.setNearPoint(new ButtonPoint(nearLeftMargin,	nearTopMargin));

			int farLeftMargin = startPoint.x;
			int farTopMargin = startPoint.y + FAR_LENGTH - (END_LENGTH / itemCount) * i;
			buttonItem.setFarPoint(new ButtonPoint(farLeftMargin, farTopMargin));

			buttonItem.setOnClickListener(menuItemClickListener);
			addView(buttonItem);
			buttonItem.setLayoutParams(menuItemLp);
			buttonItem.setTag(Integer.valueOf(i));
		}
		this.animMainButton = animMainButton;
		this.animMainButton.setStartPoint(startPoint);
		this.animMainButton.setOnClickListener(menuMainClickListener);
		this.animMainButton.setLayoutParams(menuMainLp);
		addView(this.animMainButton);
		this.isExpand = false;
		invalidate();
	}

	private OnClickListener menuMainClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			isExpand = !isExpand;
			if (isExpand) {
				// Expanding spins 0 to 180 and closing 180 to 360, so each press turns the button
				// another half turn in the same direction.
				animMainButton.startAnimation(animRotate(0,180f,0.5f,0.5f,400));
				expendAnim();
			} else {
				animMainButton.startAnimation(animRotate(180f,360f,0.5f,0.5f,400));
				closedAnim();
			}
		}
	};

	
	/**
	 * The picked item doubles in size while fading and the others shrink to zero; each scale end
	 * returns its item to startPoint.
	 */
	private OnClickListener menuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnimButtonItem buttonItem = (AnimButtonItem) v;

			AlphaAnimation disappearAnim = new AlphaAnimation(1, 0);
			disappearAnim.setDuration(500);
			
			
			AnimationSet animSet = new AnimationSet(getContext(), null);
			animSet.addAnimation(disappearAnim);
			animSet.addAnimation(getScaleAnim((Integer) buttonItem.getTag(),1f, 2f));
			buttonItem.startAnimation(animSet);


			int currItemIndex = (Integer) buttonItem.getTag();

			int count = animButtonItemList.size();

			for (int i = 0; i < count; i++) {
				if (currItemIndex != i) {
					AnimButtonItem itemsTokenImgView = animButtonItemList.get(i);
					
					AnimationSet animSet2 = new AnimationSet(getContext(), null);
					animSet2.addAnimation(disappearAnim);
					animSet2.addAnimation(getScaleAnim((Integer) itemsTokenImgView.getTag(), 1f,0f));
					
					itemsTokenImgView.startAnimation(animSet2);
				}
			}

			if (animButtonMenuListener != null) {
				animButtonMenuListener.didSelectedItem(buttonItem,(Integer) buttonItem.getTag());
			}

			// Leaves the menu marked closed so the next main-button press expands it.
			isExpand = false;

		}
	};

	
	

	/**
	 * Replaces the base sizing for a downward column. Bar height 400 and item height 60 give
	 * FAR_LENGTH 330, END_LENGTH 330/20*19 = 16*19 = 304 and NEAR_LENGTH 288, with the start fixed
	 * 10 px in from the top-left.
	 */
	@Override
	protected void initAllParams(AnimButtonItem animButtonItem) {
		MENU_BAR_HEIGHT = this.getLayoutParams().height;
		MENU_ITEM_HEIGHT = animButtonItem.getViewHeight();
		MENU_MAIN_HEIGHT = MENU_ITEM_HEIGHT;
		FAR_LENGTH = MENU_BAR_HEIGHT - 10 - MENU_MAIN_HEIGHT;
		END_LENGTH = FAR_LENGTH / 20 * 19;
		NEAR_LENGTH = FAR_LENGTH / 20 * 18;
		startPoint = new ButtonPoint(10, 10);
		menuItemLp = new RelativeLayout.LayoutParams(MENU_ITEM_HEIGHT, MENU_ITEM_HEIGHT);
		menuItemLp.topMargin = startPoint.y;
		menuItemLp.leftMargin = startPoint.x;
		menuMainLp = menuItemLp;
	}

}
