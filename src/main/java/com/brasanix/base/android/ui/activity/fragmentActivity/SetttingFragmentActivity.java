/*
 * Hosts SetttingFragment and supplies its handler and click listener. A new or restored fragment
 * gets both, since neither is kept across a recreate. Clearing the cache empties the image and
 * audio cache folders recursively before confirming.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brasanix.base.android.ui.activity.fragment.SetttingFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.util.List;

/**
 * The forum's settings, opened from the user home. Clearing the cache deletes the images and
 * voice clips kept on the device; logging out goes through the forum config.
 */
public class SetttingFragmentActivity extends BaseFragmentActivity {

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_settting_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        SetttingFragment fragment = (SetttingFragment) fragmentManager.findFragmentById(resource
                .getViewId("mc_forum_fragment"));
        // A fragment is added only when the container is empty; after a recreate the restored one
        // is reused.
        if (fragment == null) {
            fragment = new SetttingFragment();
            fragmentManager.beginTransaction().add(resource.getViewId("mc_forum_fragment"), fragment).commit();
        }
        // the fragment posts its update check's answer through this handler
        fragment.setmHandler(mHandler);
        // Set on both paths, because a restored fragment would otherwise have no listener.
        fragment.setClearCacheClickListener(new SetttingFragment.ClearCacheClickListener() {

            public void onClearCacheClick(View v) {
                deleteFiles(new File(MCLibIOUtil.getImageCachePath(SetttingFragmentActivity.this)));
                deleteFiles(new File(MCLibIOUtil.getAudioCachePath(SetttingFragmentActivity.this)));
                // Shown after both deletes, whatever each deletion returned.
                warnMessageById("mc_forum_clear_cache_succ");
            }

            public void onUserLogoutClick(View v) {
                MCForumHelper.onLogoutClick(SetttingFragmentActivity.this);
            }
        });
    }

    @Override
    protected void initWidgetActions() {

    }

    /**
     * Empties dir: each entry's contents are removed before the entry itself. The folder passed in
     * at the top stays, only emptied.
     */
    private void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, e.g. a cache
        // folder not made yet.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            // The result is not checked, so a file that cannot be deleted just stays.
            file.delete();
        }
    }
}
