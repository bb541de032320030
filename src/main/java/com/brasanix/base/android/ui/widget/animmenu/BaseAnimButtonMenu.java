/*
 * Shared engine for the animated button menus. Subclasses fill in each item's start, far, near and
 * end points after initAllParams, and the main button toggles isExpand and calls expendAnim or
 * closedAnim. Those post one ButtonRunnable per item with staggered delays; each sends its item
 * index to mHandler, which picks the opening or closing animation from isExpand at that moment.
 * Opening chains start→far→near→end and closing end→far→start, each stage moving the view's
 * margins to where it ended before the next stage starts. Lookups by index rely on each item's tag
 * holding its Integer position in animButtonItemList.
 */
package com.brasanix.base.android.ui.widget.animmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画菜单基类,定义公用的属性,方法等
 */
public class BaseAnimButtonMenu extends RelativeLayout {
	/**
	 * True while items are out or moving out. The handler reads it when each delayed message
	 * arrives, not when it was posted, so a quick second toggle redirects items that have not
	 * started yet.
	 */
	protected boolean isExpand;
	protected int MENU_BAR_HEIGHT = 0;

	protected ButtonPoint startPoint;
	protected AnimButtonItem animMainButton;
	/**
	 * Distances along an item's path from startPoint: FAR_LENGTH is the overshoot, END_LENGTH the
	 * resting distance, and NEAR_LENGTH the shorter point the item springs back to. All three are
	 * set in initAllParams.
	 */
	protected int FAR_LENGTH;
	protected int END_LENGTH;
	protected int NEAR_LENGTH;
	protected int MENU_ITEM_HEIGHT;
	protected int MENU_MAIN_HEIGHT;
	protected RelativeLayout.LayoutParams menuItemLp;
	protected RelativeLayout.LayoutParams menuMainLp;

	/**
	 * Stagger in milliseconds between the animation starts of consecutive items.
	 */
	protected int DELAYED_TIME = 26;

	protected List<AnimButtonItem> animButtonItemList = new ArrayList<AnimButtonItem>();

	protected AnimButtonMenuListener animButtonMenuListener;

	/**
	 * Runs on the looper of the thread that builds the view. msg.what is an item index, and an
	 * index past the current list size is ignored.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final int i = msg.what;

			if (animButtonItemList.size() > i) {
				AnimButtonItem buttonItem = animButtonItemList.get(i);
				if (isExpand) {
					buttonItem.startAnimation(getAnimationByOtherItemExpend((Integer) buttonItem.getTag()));

				} else {
					// Closing spins the item three full turns while it slides back.
					// AnimationSet.setDuration applies 260 ms to both children, overriding the 80
					// and 180 ms set on them.
					RotateAnimation rotateAnim2 = new RotateAnimation(0, 1080, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnim2.setDuration(80);

					Animation closeAnim = getAnimationByOtherItemClosed((Integer) buttonItem.getTag());
					AnimationSet animSet = new AnimationSet(getContext(), null);

					animSet.addAnimation(rotateAnim2);
					animSet.addAnimation(closeAnim);
					animSet.setDuration(260);

					buttonItem.startAnimation(animSet);
				}
			}
		}

	};

	public BaseAnimButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rotation about a pivot given as fractions of the view's own width and height; 0.5, 0.5 is
	 * its centre.
	 */
	protected Animation animRotate(float from,float to,float tx,float ty,long durationMillis) {
		RotateAnimation rotateAnim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, tx,
				Animation.RELATIVE_TO_SELF, ty);
		rotateAnim.setDuration(durationMillis);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				arg0.setFillAfter(true);
			}
		});
		
		return rotateAnim;
	}

	/**
	 * Translates by the difference between the two points in absolute pixels, measured from
	 * wherever the view is currently laid out. The caller must first place the view at startPoint
	 * for the motion to match the points. E.g. far (160, 71) to near (145, 97) moves by (-15,
	 * +26).
	 */
	protected Animation animTranslate(ButtonPoint startPoint, ButtonPoint endPoint, long durationMillis) {
		TranslateAnimation tokenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				endPoint.x - startPoint.x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, endPoint.y - startPoint.y);
		tokenAnim.setDuration(durationMillis);
		return tokenAnim;

	}

	/**
	 * Closing runs in reverse order: with 4 items and 26 ms, items 3, 2, 1 and 0 start after 0,
	 * 26, 52 and 78 ms.
	 */
	protected void closedAnim() {
		int count = animButtonItemList.size();
		for (int i = 0; i < count; i++) {
			ButtonRunnable buttonRunnable = new ButtonRunnable(i, mHandler);
			mHandler.postDelayed(buttonRunnable, DELAYED_TIME * (count - 1 - i));
		}
	}

	/**
	 * Opening starts item i after 26*i ms, so item 0 leaves first.
	 */
	protected void expendAnim() {
		int count = animButtonItemList.size();
		for (int i = 0; i < count; i++) {
			ButtonRunnable buttonRunnable = new ButtonRunnable(i, mHandler);
			mHandler.postDelayed(buttonRunnable, DELAYED_TIME * i);
		}
	}

	/**
	 * Two-stage closing path for item i: end to far, then far to start, 180 ms each. The handler
	 * starts the returned first stage, and its listener starts the second.
	 */
	protected Animation getAnimationByOtherItemClosed(final int i) {
		
		final AnimButtonItem buttonItem = animButtonItemList.get(i);
		Animation animation = animTranslate(buttonItem.getEndPoint(),
				buttonItem.getFarPoint(), 180);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// 动画结束后删除动画，再重新设置Layout
				AnimButtonItem buttonItem = animButtonItemList.get(i);
				buttonItem.clearAnimation();
				// Moving the margins to farPoint puts the second translation's zero where the
				// first one ended.
				buttonItem.setLayoutParams(getLpByButtonPoint(buttonItem
						.getFarPoint()));
				Animation anim2 = animTranslate(buttonItem.getFarPoint(),
						buttonItem.getStartPoint(), 180);

				anim2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AnimButtonItem buttonItem = animButtonItemList.get(i);
						// The item ends parked at startPoint with no animation attached.
						buttonItem
								.setLayoutParams(getLpByButtonPoint(buttonItem
										.getStartPoint()));
						buttonItem.clearAnimation();
					}
				});

				buttonItem.startAnimation(anim2);
			}
		});

		return animation;
	}

	/**
	 * Three-stage opening path for item i: start to far, far to near, near to end, 180 ms each.
	 * The item overshoots its resting point, springs back short of it, then settles. Each listener
	 * clears the finished stage and re-places the view before starting the next.
	 */
	protected Animation getAnimationByOtherItemExpend(final int i) {

		final AnimButtonItem buttonItem = animButtonItemList.get(i);
		Animation animation = animTranslate(buttonItem.getStartPoint(),
				buttonItem.getFarPoint(), 180);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束后删除动画，再重新设置Layout
				AnimButtonItem buttonItem = animButtonItemList.get(i);
				buttonItem.clearAnimation();
				buttonItem.setLayoutParams(getLpByButtonPoint(buttonItem
						.getFarPoint()));
				Animation nearAnim2 = animTranslate(buttonItem.getFarPoint(),
						buttonItem.getNearPoint(), 180);
				nearAnim2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AnimButtonItem buttonItem = animButtonItemList.get(i);

						buttonItem.clearAnimation();
						buttonItem.setLayoutParams(getLpByButtonPoint(buttonItem
								.getNearPoint()));
					
						Animation endAnim2 = animTranslate(
								buttonItem.getNearPoint(),
								buttonItem.getEndPoint(), 180);
						endAnim2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								// The final resting place is endPoint, which is also where the
								// closing path begins.
								AnimButtonItem buttonItem = animButtonItemList
										.get(i);
								buttonItem
										.setLayoutParams(getLpByButtonPoint(buttonItem
												.getEndPoint()));
								buttonItem.clearAnimation();
							}
						});
						buttonItem.startAnimation(endAnim2);
					}

				});

				buttonItem.startAnimation(nearAnim2);
			}

		});

		return animation;
	}

	/**
	 * Builds fresh params sized like menuItemLp, with the point as the left and top margins, so
	 * initAllParams must have run first. The shared menuItemLp itself is never edited here.
	 */
	protected RelativeLayout.LayoutParams getLpByButtonPoint(ButtonPoint bp) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				menuItemLp.width, menuItemLp.height);
		lp.topMargin = bp.y;
		lp.leftMargin = bp.x;
		return lp;
	}

	
	/**
	 * Scales item i from `from` to `to` on both axes about its centre over 500 ms. When it
	 * finishes, it clears the animation and returns the item to startPoint, so a clicked item ends
	 * collapsed at the start.
	 */
	protected Animation getScaleAnim(final int i,float from,float to){
		ScaleAnimation anim = new ScaleAnimation(from, to, from,to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				AnimButtonItem buttonItem = animButtonItemList.get(i);
				buttonItem.clearAnimation();
				buttonItem.setLayoutParams(getLpByButtonPoint(buttonItem.getStartPoint()));
			}
		});

		return anim;
	}
	
	/**
	 * Needs this view's LayoutParams set with a fixed height and the item's background already
	 * set. E.g. bar height 400 and item height 60 give FAR_LENGTH 330, END_LENGTH 300, NEAR_LENGTH
	 * 270, and startPoint (10, 330), which is 10 px in from the bottom-left.
	 */
	protected void initAllParams(AnimButtonItem animButtonItem) {
		MENU_BAR_HEIGHT = this.getLayoutParams().height;
		MENU_ITEM_HEIGHT = animButtonItem.getViewHeight();
		MENU_MAIN_HEIGHT = MENU_ITEM_HEIGHT;
		FAR_LENGTH = MENU_BAR_HEIGHT - 10 - MENU_MAIN_HEIGHT;
		// Integer division truncates first: FAR_LENGTH 335 gives 30*10 = 300, not 304.
		END_LENGTH = FAR_LENGTH / 11 * 10;
		NEAR_LENGTH = FAR_LENGTH / 11 * 9;
		startPoint = new ButtonPoint(10, MENU_BAR_HEIGHT - MENU_MAIN_HEIGHT - 10);
		menuItemLp = new RelativeLayout.LayoutParams(MENU_ITEM_HEIGHT, MENU_ITEM_HEIGHT);
		menuItemLp.topMargin = startPoint.y;
		menuItemLp.leftMargin = startPoint.x;
		// The main button and every item start with this one params object. Later moves swap in
		// new params per item instead of editing it.
		menuMainLp = menuItemLp;
	}

	
	public void setAnimButtonMenuListener(
			AnimButtonMenuListener animButtonMenuListener) {
		this.animButtonMenuListener = animButtonMenuListener;
	}

	/**
	 * Called with the clicked item and its index after that click's animations have been started.
	 */
	public interface AnimButtonMenuListener {

		void didSelectedItem(AnimButtonItem animButtonItem, int i);

	}
	
}
