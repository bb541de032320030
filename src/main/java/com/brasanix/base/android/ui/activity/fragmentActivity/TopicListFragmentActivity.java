/*
 * Hosts TopicListFragment and routes the back key through it. The publish box is closed first, and
 * the fragment decides the rest.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brasanix.base.android.ui.activity.fragment.TopicListFragment;

import java.util.List;

/**
 * One board's topics (extras boardId, boardName, read by TopicListFragment).
 */
public class TopicListFragmentActivity extends BaseFragmentActivity {

    /**
     * Kept for onKeyDown, which needs the fragment's publish box and its key handling.
     */
    private TopicListFragment topicListFragment;

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_topic_list_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Add only when the container is empty; after a recreate the manager restores it.
        topicListFragment = (TopicListFragment) fragmentManager.findFragmentById(resource
                .getViewId("mc_forum_fragment"));
        if (topicListFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            topicListFragment = new TopicListFragment();
            fragmentTransaction.add(resource.getViewId("mc_forum_fragment"), topicListFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the publish box first, then the fragment's topic-type box, then the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The box may still be null, so it is checked before its visibility.
            if (topicListFragment.publishTypeBox != null
                    && topicListFragment.publishTypeBox.getVisibility() == View.VISIBLE) {
                topicListFragment.publishTypeBox.setVisibility(View.GONE);
                return true;
            }
            // The fragment's answer is returned as is; the activity's own back handling is not
            // called on this path.
            return topicListFragment.onKeyDown(keyCode, event);
        }
        // Keys other than back get the base handling.
        return super.onKeyDown(keyCode, event);
    }
}
