package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.brasanix.base.android.ui.activity.fragment.UserLoginFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The login entry (UserLoginFragment reads the extras tag and goParam: where to go once logged
 * in). Only one is open at a time; the login and register screens close it with finishAll once
 * the user is in.
 */
public class UserLoginFragmentActivity extends BaseFragmentActivity {

    private static Set<UserLoginFragmentActivity> loginActSets = new HashSet<UserLoginFragmentActivity>();

    public static void finishAll() {
        for (UserLoginFragmentActivity activity : new HashSet<UserLoginFragmentActivity>(loginActSets)) {
            activity.finish();
        }
    }

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_login_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(resource.getViewId("mc_forum_fragment")) == null) {
            fragmentManager.beginTransaction()
                    .add(resource.getViewId("mc_forum_fragment"), new UserLoginFragment()).commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAll();
        loginActSets.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginActSets.remove(this);
    }
}
