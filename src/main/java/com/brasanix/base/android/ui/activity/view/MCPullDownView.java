/*
 * A pull-to-refresh container that keeps an inflated header above a list-style content view and
 * slides both down as the user drags past the top of the list. Touches go through
 * dispatchTouchEvent to a GestureDetector, whose onScroll feeds half the vertical distance into
 * move(). move() and release() drive an integer state machine, and updateView() repositions the
 * two children and updates the arrow, progress bar and title. The offset field mPading (negative
 * when pulled) and mState are shared by all of these. Once a refresh starts, the UpdateHandle is
 * notified, and the caller must call end() or endUpdate() to close the header.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.MCThemeResource;

import java.util.Calendar;

/**
 * Child 0 is always the header added in the constructor, and child 1 is the content. The content
 * is either an AdapterView or a ViewGroup whose first child is one.
 */
public class MCPullDownView extends FrameLayout implements OnGestureListener {

    /**
     * Milliseconds that move() waits before revealing the progress bar in the updating states.
     */
    public static final long PROGRESS_BAR_DELAY = 100;
    public final String TAG = "MCPullDownView";
    /**
     * The states form a cycle: CLOSE, OPEN while dragging, OPEN_MAX once pulled at least
     * MAX_LENGHT, a *_RELEASE state after lifting the finger, then UPDATE/UPDATE_SCROLL while
     * refreshing.
     */
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPEN_RELEASE = 3;
    public static final int STATE_OPEN_MAX = 4;
    public static final int STATE_OPEN_MAX_RELEASE = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_UPDATE_SCROLL = 7;
    private GestureDetector mDetector;
    /**
     * Vertical pull offset in pixels. It is 0 when closed and negative when the content is pulled
     * down. Its magnitude is compared with MAX_LENGHT to decide between closing and refreshing.
     */
    private int mPading;
    private int mState;
    /**
     * Header height in pixels, read from a dimension resource in init(). It is static, so every
     * instance shares the value written by the most recently constructed one.
     */
    public static int MAX_LENGHT = 0;
    public static int MAX_PADDING = 120;
    private View mView;
    private ImageView mArrow;
    private RelativeLayout mProgressBarLayout;
    private MCProgressBar mProgressBar;
    private TextView mTitle;
    /**
     * Down turns the arrow from 0 to -180 degrees and Up turns it back. Fill-after keeps the arrow
     * at the final angle between state changes.
     */
    private Animation mAnimationUp, mAnimationDown;
    private UpdateHandle mUpdateHandle;
    private boolean menable = true;
    private int marginTop = 0;

    /**
     * 上次刷新时间
     */
    private long mDate;
    /**
     * While true, touches bypass the pull logic and go straight to the children.
     */
    private boolean mIsAutoScroller;

    private MCResource resource;
    private MCThemeResource themeResource;

    public MCPullDownView(Context context) {
        super(context);
        init();
        addUpdateBar();
    }

    public MCPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        addUpdateBar();
    }

    /**
     * Must run after init(), because it needs the resource lookup that init() creates.
     */
    private void addUpdateBar() {

        mAnimationDown = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);
        mAnimationDown.setFillAfter(true);

        mAnimationUp = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);
        mAnimationUp.setFillAfter(true);

        // Adding the header here, before any child from XML, is what makes it index 0 and the
        // content index 1 in onLayout and updateView.
        mView = LayoutInflater.from(getContext()).inflate(
                resource.getLayoutId("mc_forum_widget_pull_down_view"), null);
        mView.setVisibility(View.INVISIBLE);
        addView(mView);
        mArrow = (ImageView) mView.findViewById(resource.getViewId("mc_forum_arrow_img"));
        mProgressBarLayout = (RelativeLayout) mView.findViewById(resource
                .getViewId("mc_forum_loading_container"));
        mProgressBar = (MCProgressBar) mView.findViewById(resource
                .getViewId("mc_forum_progress_bar"));
        onTheme();
    }

    /**
     * Sets up the gesture detector, the resource helpers and the header height, and starts in
     * STATE_CLOSE.
     */
    private void init() {

        mDetector = new GestureDetector(this);
        mState = STATE_CLOSE;
        resource = MCResource.getInstance(getContext());
        themeResource = MCThemeResource.getInstance(getContext(), "packageName");
        MAX_LENGHT = getResources().getDimensionPixelSize(
                resource.getDimenId("mc_forum_pull_down_height"));
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(true);

        // Until endUpdate() or setUpdateDate() supplies a time, the "last updated" line shows the
        // moment the view was built.
        mDate = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * While a refresh is shown, every event is swallowed after update() re-pins the header.
     * Otherwise the detector sees the event first. The content only gets the event when no pull is
     * in progress.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!menable) {
            return super.dispatchTouchEvent(ev);
        }
        if (mIsAutoScroller) {
            return super.dispatchTouchEvent(ev);
        }

        // Any touch during a refresh snaps the header back to full height and is consumed, so the
        // list cannot be scrolled until end() or endUpdate().
        if (mState == STATE_UPDATE_SCROLL || mState == STATE_UPDATE) {
            update();
            return true;
        }
        boolean result = mDetector.onTouchEvent(ev);
        if (result || mPading != 0) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                return release();
            }
            if (mState != STATE_UPDATE && mState != STATE_UPDATE_SCROLL) {
                if (result || (mState == STATE_OPEN || mState == STATE_OPEN_MAX
                        || mState == STATE_OPEN_MAX_RELEASE || mState == STATE_OPEN_RELEASE)) {

                    // While the content is shifted down, the event is consumed instead of
                    // dispatched, so the list does not scroll under the open header.
                    View childView = getChildAt(1);

                    if (childView.getTop() != 0) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return true;
                    }

                }
            }

        }
        // Reached when there is no active pull, so the offset is reset and the children are
        // realigned before normal dispatch.
        mPading = 0;
        updateView();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the header if it is open and returns to STATE_CLOSE. It is called once a refresh
     * finishes.
     */
    public void end() {
        if (mPading != 0) {
            scrollToClose();
        }

        mState = STATE_CLOSE;
    }

    /**
     * Same as end(), but it first records the new refresh time, which later titles show.
     */
    public void endUpdate(long newDate) {
        mDate = newDate;
        if (mPading != 0) {
            scrollToClose();
        }

        mState = STATE_CLOSE;
    }

    public int getState() {
        return mState;
    }

    public boolean isEnable() {
        return menable;
    }

    /**
     * Adds the scroll delta to the offset and advances the drag states. It returns true when the
     * pull consumed the movement. The shown caller onScroll always passes true for
     * isMoveAdapterView.
     */
    protected boolean move(float volumn, boolean isMoveAdapterView) {
        // The compound assignment truncates to int. For example, an offset of -3 plus a delta of
        // -2.6 becomes (int)-5.6 = -5.
        mPading += volumn;
        boolean result = false;
        // Pushing upward past the closed position is not handled here, and the content is left
        // where it is.
        if (mPading > 0) {
            return false;
        }
        // This branch, reached only with false, turns a released max pull into an update and
        // notifies the handler. It then leaves the view scrolling in the update state.
        if (!isMoveAdapterView) {
            if (mState == STATE_OPEN_MAX_RELEASE) {
                mState = STATE_UPDATE;
                if (null != mUpdateHandle) {
                    mUpdateHandle.onRefresh();
                }
            }
            if (mState == STATE_UPDATE && mPading == 0) {
                mState = STATE_CLOSE;
            }

            if (mState == STATE_OPEN_RELEASE && mPading == 0) {
                mState = STATE_CLOSE;
            }

            if (mState != STATE_UPDATE_SCROLL || mPading != 0) {
                mState = STATE_UPDATE_SCROLL;
            }

        }
        switch (mState) {
            case STATE_OPEN: {
                // With MAX_LENGHT 100, an offset of -100 or beyond flips to OPEN_MAX and rotates
                // the arrow to prompt a release. From -99 the view stays OPEN.
                if (Math.abs(mPading) >= MAX_LENGHT) {
                    mState = STATE_OPEN_MAX;
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mArrow.setVisibility(View.VISIBLE);
                    mArrow.clearAnimation();
                    mArrow.startAnimation(mAnimationUp);
                    String key = "mc_forum_release_update";
                    updateTitle(getResources().getString(resource.getStringId(key)));
                }
                updateView();
                result = true;
            }
                break;

            case STATE_CLOSE: {
                if (mPading <= 0) {
                    mState = STATE_OPEN;
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mArrow.setVisibility(View.VISIBLE);
                    mArrow.setAnimation(mAnimationDown);
                    String key = "mc_forum_drop_dowm";
                    updateTitle(getResources().getString(resource.getStringId(key)));
                    updateView();
                }
                result = true;
            }
                break;
            case STATE_OPEN_MAX: {
                if (Math.abs(mPading) <= MAX_LENGHT) {
                    mState = STATE_OPEN;
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mArrow.setVisibility(View.VISIBLE);
                    mArrow.clearAnimation();
                    mArrow.startAnimation(mAnimationDown);
                    String key = "mc_forum_drop_dowm";
                    updateTitle(getResources().getString(resource.getStringId(key)));
                    updateView();
                }
                result = true;
            }

                break;

            case STATE_UPDATE_SCROLL:
            case STATE_UPDATE: {
                mArrow.clearAnimation();
                mArrow.setVisibility(View.INVISIBLE);
                // show the progress bar after a short delay
                Handler handler = new Handler();
                // The Handler is bound to the calling thread's looper, which is the UI thread for
                // touch input. The bar appears PROGRESS_BAR_DELAY ms later.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProgressBarLayout.setVisibility(View.VISIBLE);
                        mProgressBar.show();
                    }
                }, PROGRESS_BAR_DELAY);

                updateView();
            }
                break;
        }
        // Dragging back to exactly zero closes the header, whatever state the switch chose.
        if (mPading == 0) {
            mState = STATE_CLOSE;
            updateView();
            result = true;
        }
        return result;

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Places the header directly above the content, both shifted by the offset. With MAX_LENGHT
     * 100 and an offset of -40, the header spans -60..40 and the content starts at 40.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        View headerView = getChildAt(0);
        View mainView = getChildAt(1);
        headerView.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);
        mainView.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight() - mPading);

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A finger dragged down gives a negative distanceY. Halving it means the header moves half
        // as far as the finger, so a 200 px drag gives an offset of -100.
        float volumn = (float) (0.5 * distanceY);

        AdapterView adapterView = null;
        // Falls back to the first child of a wrapping ViewGroup when child 1 is not itself an
        // AdapterView.
        try {
            adapterView = (AdapterView) getChildAt(1);
        } catch (ClassCastException e) {
            adapterView = (AdapterView) ((ViewGroup) getChildAt(1)).getChildAt(0);
        }
        if (adapterView.getCount() == 0) {

        }
        // A pull only starts when the list is at its very top, meaning the first item is visible
        // with its top at 0, or the list is empty.
        if (adapterView.getFirstVisiblePosition() == 0) {
            if (adapterView == null || adapterView.getCount() <= 0
                    || adapterView.getChildAt(0) == null
                    || adapterView.getChildAt(0).getTop() == 0) {
                return move(volumn, true);
            }
            if (mPading >= 0) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * On finger up, an open header either closes or moves into a refresh. Outside the open states
     * it returns false.
     */
    private boolean release() {
        boolean result = false;
        if (mPading >= 0) {

        }
        switch (mState) {
            case STATE_OPEN:
            case STATE_OPEN_RELEASE:
            case STATE_OPEN_MAX:
            case STATE_OPEN_MAX_RELEASE: {
                // With MAX_LENGHT 100, releasing at -60 closes the header, and releasing at -120
                // snaps to -100 and starts a refresh.
                if (Math.abs(mPading) < MAX_LENGHT) {
                    mState = STATE_OPEN_RELEASE;
                    scrollToClose();
                } else {
                    mState = STATE_OPEN_MAX_RELEASE;
                    scrollToUpdate();
                }
                result = true;
            }
                break;
        }
        return result;
    }

    private void scrollToClose() {
        mState = STATE_CLOSE;
        mPading = 0;
        updateView();
    }

    /**
     * Pins the header at full height and fires onRefresh. The refresh stays shown until end() or
     * endUpdate().
     */
    private void scrollToUpdate() {
        mState = STATE_UPDATE_SCROLL;
        mPading = -MAX_LENGHT;
        updateView();
        if (null != mUpdateHandle) {
            mUpdateHandle.onRefresh();
        }
    }

    /**
     * Applies the themed text colour, arrow image and progress background. It also looks up
     * mTitle, so it must run before updateTitle().
     */
    public void onTheme() {
        mTitle = (TextView) mView.findViewById(resource.getViewId("mc_forum_tv_title"));
        mTitle.setTextColor(themeResource.getColor("mc_forum_pull_down_refresh_text_color"));
        mArrow.setImageDrawable(themeResource.getDrawable("mc_forum_refresh"));
        mProgressBar.setBackgroundDrawable(themeResource.getDrawable("mc_forum_loading1"));
    }

    public void setEnable(boolean isEnable) {
        menable = isEnable;
    }

    public void setUpdateDate(long newDate) {
        mDate = newDate;
    }

    /**
     * @param mUpdateHandle the mUpdateHandle to set
     */
    public void setUpdateHandle(UpdateHandle mUpdateHandle) {
        this.mUpdateHandle = mUpdateHandle;
    }

    /**
     * Builds a title of the given text plus, when the formatted mDate is non-empty, a second line
     * with the update-time label and that time.
     */
    private void updateTitle(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        String string = MCStringBundleUtil.timeToString(getContext(), mDate);
        if (null != string && string.trim().length() > 0) {
            sb.append("\n").append(
                    getResources().getString(resource.getStringId("mc_forum_update_time"))
                            + string);
        }
        mTitle.setText(sb);
    }

    /**
     * Moves the children with offsetTopAndBottom instead of a new layout pass. Each delta is
     * computed from the child's current top, so the final position depends only on mPading.
     */
    private void updateView() {
        View headerView = getChildAt(0);
        View mainView = getChildAt(1);
        // Requires the layout params to be MarginLayoutParams, or the cast throws.
        if (marginTop == 0)
            marginTop = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
        switch (mState) {
            case STATE_CLOSE:
                if (headerView.getVisibility() != INVISIBLE) {
                    headerView.setVisibility(INVISIBLE);
                }

                // Subtracting the current top moves the content back to 0, whatever its previous
                // offset.
                mainView.offsetTopAndBottom(-mainView.getTop());

                break;
            case STATE_OPEN:
            case STATE_OPEN_MAX: {
                // The content's top ends at -mPading. With an offset of -80 and a current top of
                // 30, the delta is 80 - 30 = 50, which leaves the top at 80.
                mainView.offsetTopAndBottom(-mPading - mainView.getTop());
                if (headerView.getVisibility() != View.VISIBLE) {
                    headerView.setVisibility(View.VISIBLE);
                }
                headerView.offsetTopAndBottom(-MAX_LENGHT - mPading - headerView.getTop());
            }
                break;
            case STATE_OPEN_RELEASE:
            case STATE_OPEN_MAX_RELEASE: {
                mainView.offsetTopAndBottom(-mPading - mainView.getTop());
                if (headerView.getVisibility() != View.VISIBLE) {
                    headerView.setVisibility(View.VISIBLE);
                }
                headerView.offsetTopAndBottom(-MAX_LENGHT - mPading - headerView.getTop());
                String key = "mc_forum_release_update";
                updateTitle(getResources().getString(resource.getStringId(key)));
            }
                break;
            case STATE_UPDATE:
            case STATE_UPDATE_SCROLL: {
                mainView.offsetTopAndBottom(-mPading - mainView.getTop());

                if (headerView.getVisibility() != View.VISIBLE) {
                    headerView.setVisibility(View.VISIBLE);
                }
                // Hides the arrow and shows the progress bar immediately, without the delay used
                // in move(), so the updating header is complete after a release or an update()
                // call.
                if (mArrow.getVisibility() != View.INVISIBLE) {
                    mArrow.clearAnimation();
                    mArrow.setVisibility(View.INVISIBLE);
                }
                if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
                    mProgressBarLayout.setVisibility(View.VISIBLE);
                    mProgressBar.show();
                }

                headerView.offsetTopAndBottom(-MAX_LENGHT - mPading - headerView.getTop());
                String key = "mc_forum_doing_update";
                updateTitle(getResources().getString(resource.getStringId(key)));
            }
                break;
        }
        invalidate();
    }

    /**
     * Shows the refreshing header at full height without notifying the UpdateHandle.
     */
    public void update() {
        mPading = -MAX_LENGHT;
        mState = STATE_UPDATE_SCROLL;
        updateView();
    }

    /**
     * Marks the view as refreshing but leaves the offset and the child positions unchanged.
     */
    public void updateWithoutOffset() {
        mState = STATE_UPDATE_SCROLL;
        invalidate();
    }

    /**
     * Callback fired when a pull is released past MAX_LENGHT. The implementer must later call
     * end() or endUpdate().
     */
    public interface UpdateHandle {

        public void onRefresh();
    }

}
