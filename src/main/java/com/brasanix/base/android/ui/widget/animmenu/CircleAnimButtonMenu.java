/*
 * Quarter-circle menu anchored at the bottom-left, with items fanned from straight up round to the
 * right at equal whole-degree steps and the base lengths as radii. The main button rotates 45
 * degrees and starts the staggered opening or closing. Clicking an item grows and fades it,
 * shrinks and fades the rest, returns all of them to the start and reports the choice.
 */
package com.brasanix.base.android.ui.widget.animmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import java.util.List;

/**
 * 圆形菜单类
 */
public class CircleAnimButtonMenu extends BaseAnimButtonMenu {

	public CircleAnimButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		
	}

	/**
	 * Needs at least two items, since itemCount - 1 divides 90, and every background must already
	 * be set. The first item's drawable height sizes them all.
	 */
	public void addAllItems(List<AnimButtonItem> animButtonItemList,
			AnimButtonItem animMainButton) {

		initAllParams(animButtonItemList.get(0));
		this.animButtonItemList = animButtonItemList;

		int itemCount = this.animButtonItemList.size();
		// 90度按整数度数均分后换算为弧度
		double changeAngle = 90 / (itemCount - 1) * 0.017453292519943295;
		for (int i = 0; i < itemCount; i++) {
			AnimButtonItem buttonItem = this.animButtonItemList.get(i);
			buttonItem.setStartPoint(startPoint);

			// Angle 0 is straight up: x grows with sin and y shrinks with cos. With END_LENGTH 300
			// and startPoint (10, 330), item 1 at 30 degrees ends at (160, 71).
			double sin_i_Angle = Math.sin(changeAngle * i);
			double cos_i_Angle = Math.cos(changeAngle * i);

			int endLeftMargin = startPoint.x
					+ (int) (END_LENGTH * sin_i_Angle);
			int endTopMargin = startPoint.y - (int) (END_LENGTH * cos_i_Angle);
			buttonItem.setEndPoint(new ButtonPoint(endLeftMargin, endTopMargin));

			int nearLeftMargin = startPoint.x
					+ (int) (NEAR_LENGTH * sin_i_Angle);
			int nearTopMargin = startPoint.y
					- (int) (NEAR_LENGTH * cos_i_Angle);
			buttonItem.setNearPoint(new ButtonPoint(nearLeftMargin,
					nearTopMargin));

			int farLeftMargin = startPoint.x + (int) (FAR_LENGTH * sin_i_Angle);
			int farTopMargin = startPoint.y - (int) (FAR_LENGTH * cos_i_Angle);
			buttonItem.setFarPoint(new ButtonPoint(farLeftMargin, farTopMargin));

			buttonItem.setOnClickListener(menuItemClickListener);
			addView(buttonItem);
			buttonItem.setLayoutParams(menuItemLp);
			// The tag is the index that the handler, the animations and the listener use to find
			// this item.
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
			// Toggled before the animations start, so the handler's later messages see the new
			// direction.
			isExpand = !isExpand;
			if (isExpand) {
				animMainButton.startAnimation(animRotate(0, -45f, 0.5f, 0.5f, 200));
				expendAnim();
			} else {
				animMainButton.startAnimation(animRotate(-45f,0, 0.5f,0.5f,	200));
				closedAnim();
			}
		}
	};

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

			// Every other item fades while shrinking to nothing; every scale listener, including
			// the clicked item's, sends its item back to startPoint.
			for (int i = 0; i < count; i++) {
				if (currItemIndex != i) {
					AnimButtonItem itemsTokenImgView = animButtonItemList
							.get(i);
					
					AnimationSet animSet2 = new AnimationSet(getContext(), null);
					animSet2.addAnimation(disappearAnim);
					animSet2.addAnimation(getScaleAnim((Integer) itemsTokenImgView.getTag(), 1f,0f));
					
					itemsTokenImgView.startAnimation(animSet2);
				}
			}

			if (animButtonMenuListener != null) {
				animButtonMenuListener.didSelectedItem(buttonItem,
						(Integer) buttonItem.getTag());
			}

			// Marks the menu closed so the next main-button press expands it.
			isExpand = false;

		}
	};
	
	
	@Override
	protected void initAllParams(AnimButtonItem animButtonItem) {
		super.initAllParams(animButtonItem);
	}

}
