/*
 * Base for list fragments that put a pull-down refresh header over a ListView and remember when
 * each list was last refreshed. The refresh time is stored in shared preferences under the
 * concrete subclass's class name, so each subclass keeps its own date. A subclass binds its
 * widgets with initListView and calls onHeadLoading when a load starts, which blocks further
 * pulls. It calls endUpdate when the load finishes, which saves the new date and re-enables the
 * header.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasanix.base.android.ui.activity.view.MCPullDownView;
import com.brasanix.forum.android.db.SharedPreferencesDB;

public abstract class BasePullDownListFragment extends BaseFragment implements MCPullDownView.UpdateHandle {
    protected MCPullDownView mPullDownView;
    protected ListView mListView;
    protected Long mLastUpdateDate;

    protected void endUpdate() {
        // Records the completion time in milliseconds. The header gets this same value, so the
        // date it shows matches the stored one.
        mLastUpdateDate = System.currentTimeMillis();
        SharedPreferencesDB.getInstance(activity).updateListLastUpdateDate(getClass().getName(), mLastUpdateDate);
        // If no header is bound yet, only the stored date is updated.
        if (mPullDownView != null) {
            mPullDownView.endUpdate(mLastUpdateDate);
            mPullDownView.setEnable(true);
        }
    }

    protected void initListView(View view) {
        // Widgets are bound again whenever a different view is passed in, such as after the
        // fragment view is recreated.
        if (mPullDownView == null || mListView == null
                || mListView != view.findViewById(mcResource.getViewId("mc_forum_lv"))) {
            mPullDownView = (MCPullDownView) view.findViewById(mcResource.getViewId("mc_forum_pd_list"));
            mPullDownView.setUpdateHandle(this);

            mListView = (ListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));

            mLastUpdateDate = SharedPreferencesDB.getInstance(activity).getListLastUpdateDate(getClass().getName());
            // A stored value of 0 leaves the header's date as it is.
            if (mLastUpdateDate != 0) {
                mPullDownView.setUpdateDate(mLastUpdateDate);
            }

            // Collapse the pull-down header as soon as the list is dragged upwards
            mListView.setOnTouchListener(new View.OnTouchListener() {
                // These listener fields last between events; mMotionY holds the Y of the most
                // recent ACTION_DOWN.
                int mMotionY = 0;
                int mDeltaY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int eventY = (int) event.getY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mMotionY = eventY;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The delta is negative when the finger has moved up from where it
                            // pressed. For example, a press at Y 300 and a move to 280 gives -20,
                            // which ends the header unless its state is 1.
                            mDeltaY = eventY - mMotionY;

                            if ((mDeltaY < 0) && (mPullDownView.getState() != 1)) {
                                mPullDownView.end();
                            }
                            break;
                    }

                    // Returning false leaves the event to the ListView, so normal scrolling still
                    // works.
                    return false;
                }
            });
        }
    }

    public void onHeadLoading() {
        // This does nothing until initListView has bound both widgets.
        if (mPullDownView != null && mListView != null) {
            mPullDownView.update();
            mPullDownView.setEnable(false);
        }
    }

    protected void resetPullDownView() {
        if (mPullDownView != null && mPullDownView.getState() != 1) {
            mPullDownView.end();
        }
    }

}
