/*
 * Shows the list of platform login choices and a button leading to the ordinary LoginActivity,
 * passing along an optional destination class and its extras. A static set of live instances lets
 * finishAll close every open list. onCreate uses it to keep only the newest list, and other
 * screens call it after a login. Each instance joins the set in onCreate and leaves it in its own
 * onDestroy.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.base.android.constant.PlatFormResourceConstant;
import com.brasanix.base.android.ui.activity.adapter.PlatformLoginListAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PlatformLoginListActivity extends BaseActivity {

    private ListView                    loginList;
    private Button                      aboutBtn;
    private Button                      loginRegBtn;
    private PlatformLoginListAdapter    adapter;
    /**
     * Shared by all instances and created in the first onCreate; it holds each instance from its
     * onCreate until its onDestroy.
     */
    private static Set<PlatformLoginListActivity> loginActSets;
    private Class<?> goToActivityClass;
    private HashMap<String, Serializable> goParam;
    /**
     * finish() only asks each activity to close; removal from the set happens later in that
     * activity's onDestroy, not in this loop.
     */
    public static void finishAll() {

        for (PlatformLoginListActivity activity : loginActSets) {
            activity.finish();
        }
    }

    @Override
    protected Collection<String> getRecycledImgUrls() {
        return null;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            goToActivityClass = (Class<?>)intent.getSerializableExtra("tag");
            goParam = (HashMap<String, Serializable>)intent.getSerializableExtra("goParam");
        }
        // The adapter receives the platform login model list along with the destination, so each
        // row can pass the destination on.
        adapter = new PlatformLoginListAdapter(this, PlatFormResourceConstant.getMCResourceConstant().getLoginModelList(), goToActivityClass, goParam);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_login_platform_activity"));
        aboutBtn = (Button)findViewById(resource.getViewId("mc_forum_about"));
        loginList = (ListView)findViewById(resource.getViewId("mc_forum_login_list"));
        loginRegBtn = (Button) findViewById(resource.getViewId("mc_forum_login_regist_btn"));

    }

    @Override
    protected void initWidgetActions() {
        // Relies on initData having built the adapter before this runs.
        loginList.setAdapter(adapter);
        aboutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PlatformLoginListActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        loginRegBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlatformLoginListActivity.this, LoginActivity.class);
                // The destination is forwarded only when a class was supplied, matching how
                // PlatformLoginActivity passes it on.
                if(goToActivityClass != null){
                    intent.putExtra("tag", goToActivityClass);
                    intent.putExtra("goParam", goParam);
                }
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginActSets == null) {
            loginActSets = new HashSet<PlatformLoginListActivity>();
        }

        // only one login list may be open at a time
        finishAll();
        // Added after finishAll, so the new instance is not finished together with the older ones.
        loginActSets.add(this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes the instance so that a later finishAll does not call finish on a destroyed
        // activity.
        loginActSets.remove(this);
    }
}
