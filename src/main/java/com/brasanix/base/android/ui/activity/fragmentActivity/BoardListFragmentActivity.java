/*
 * Hosts the board list fragment in a container and lets the back key close that fragment's
 * publish-type box before leaving the screen.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brasanix.base.android.ui.activity.fragment.BoardListFragment;

import java.util.List;

public class BoardListFragmentActivity extends BaseFragmentActivity {

    private BoardListFragment boardListFragment;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_board_list_fragment_activity"));
        fragmentManager = getSupportFragmentManager();
        // The fragment is only added when the container is empty, so a fragment the
        // FragmentManager has already restored is not stacked twice; in that case
        // boardListFragment stays null here.
        if (fragmentManager.findFragmentById(resource
                .getViewId("mc_forum_fragment")) == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            boardListFragment = new BoardListFragment();

            fragmentTransaction.add(
                    resource.getViewId("mc_forum_fragment"),
                    boardListFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes a visible publish-type box and consumes the key; otherwise the default back
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && boardListFragment != null && boardListFragment.publishTypeBox != null 
                && boardListFragment.publishTypeBox.getVisibility() == View.VISIBLE) {
            boardListFragment.publishTypeBox.setVisibility(View.GONE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
