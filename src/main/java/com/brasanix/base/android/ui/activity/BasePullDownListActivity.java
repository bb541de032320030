/*
 * Adds pull-down-to-refresh to a list screen. initListView finds the pull-down view and the list
 * in the layout, registers this activity as the update handler, and restores the last refresh time
 * saved under the subclass's class name. A pull calls onHeadLoading, which starts the update and
 * locks the view. A subclass must call endUpdate when loading finishes, which records the new time
 * and unlocks the view.
 */
package com.brasanix.base.android.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasanix.base.android.ui.activity.view.MCPullDownView;
import com.brasanix.forum.android.db.SharedPreferencesDB;

public abstract class BasePullDownListActivity extends BaseActivity implements
        MCPullDownView.UpdateHandle {

    protected MCPullDownView mPullDownView;
    protected ListView mListView;
    protected Long mLastUpdateDate;

    protected void initListView() {
        // The null check makes repeated calls do nothing, so the handler and touch listener are
        // bound only once; the layout must already be set, or the lookups return null.
        if(mPullDownView == null || mListView == null) {
            mPullDownView = (MCPullDownView) findViewById(resource.getViewId("mc_forum_pd_list"));
            mPullDownView.setUpdateHandle(this);
            mListView = (ListView) findViewById(resource.getViewId("mc_forum_lv"));

            mLastUpdateDate = SharedPreferencesDB.getInstance(this
            		).getListLastUpdateDate(getClass().getName());
            // A stored value of 0 counts as no earlier refresh, so no date is shown.
            if (mLastUpdateDate != 0) {
                mPullDownView.setUpdateDate(mLastUpdateDate);
            }

            mListView.setOnTouchListener(new View.OnTouchListener() {
                int mMotionY = 0,deltaY = 0;
                public boolean onTouch(View view, MotionEvent e) {
                    int y = (int)e.getY();
                    switch(e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mMotionY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: a touch down at y=300 that moves to y=250 gives deltaY=-50,
                            // an upward drag, which collapses the pull-down header.
                            deltaY = y - mMotionY;
                            //deltaY<0 from bottom to top move touch
                            if(deltaY<0){
                                // state 1: pull-down view is still updating
                                if (mPullDownView.getState() != 1) {
                                    mPullDownView.end();
                                }
                            }
                            
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the list still scrolls
                    // normally.
                    return false;
                }
            });
        }
    }

    public void onHeadLoading() {
        if(mPullDownView != null && mListView != null) {
            mPullDownView.update();
            // The view stays disabled until endUpdate enables it again, so a second pull cannot
            // start while one is loading.
            mPullDownView.setEnable(false);
        }
    }

    protected void endUpdate() {
        mLastUpdateDate = System.currentTimeMillis();

        // Because the key is the concrete class name, each subclass keeps its own timestamp, which
        // initListView reads back.
        SharedPreferencesDB.getInstance(this).updateListLastUpdateDate(getClass().getName(), mLastUpdateDate);

        if (mPullDownView != null) {
            mPullDownView.endUpdate(mLastUpdateDate);
            mPullDownView.setEnable(true);
        }
    }

    protected void resetPullDownView() {
        // This applies the same rule as the upward-drag case: collapse the header unless it is in
        // state 1.
        if (mPullDownView != null
                && mPullDownView.getState() != 1) {
            mPullDownView.end();
        }
    }

}
