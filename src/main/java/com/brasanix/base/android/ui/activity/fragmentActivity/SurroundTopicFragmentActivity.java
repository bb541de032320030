/*
 * Hosts SurroundTopicFragment in the container. It adds one only when none is there, so a
 * recreated activity keeps the fragment the manager restored.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.support.v4.app.FragmentManager;

import com.brasanix.base.android.ui.activity.fragment.SurroundTopicFragment;

import java.util.List;

/**
 * The topics near the device (SurroundTopicFragment, which has its own title bar and back button).
 */
public class SurroundTopicFragmentActivity extends BaseFragmentActivity {

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_surround_topic_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(resource.getViewId("mc_forum_fragment")) == null) {
            fragmentManager.beginTransaction()
                    .add(resource.getViewId("mc_forum_fragment"), new SurroundTopicFragment()).commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }
}
