/*
 * Shows the login options listed by PlatFormResourceConstant, plus an About button and a
 * login/register button. The hosting activity's intent may carry a target activity class under
 * "tag" and parameters under "goParam". initData reads both and gives them to the option list's
 * adapter, and the login/register button forwards them to LoginActivity, so both login paths
 * receive the same target.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brasanix.base.android.constant.PlatFormResourceConstant;
import com.brasanix.base.android.ui.activity.AboutActivity;
import com.brasanix.base.android.ui.activity.LoginActivity;
import com.brasanix.base.android.ui.activity.adapter.PlatformLoginListAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class UserLoginFragment extends BaseFragment {
    private Activity activity;

    /**
     * Null when the intent has no "tag" extra; in that case the login/register button starts
     * LoginActivity without either extra.
     */
    private Class<?> goToActivityClass;
    private HashMap<String, Serializable> goParam;

    private Button aboutBtn;
    private ListView loginList;
    private PlatformLoginListAdapter adapter;
    private Button loginRegBtn;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_user_login_fragment"), null);

        aboutBtn = (Button) view.findViewById(mcResource
                .getViewId("mc_forum_about"));
        loginList = (ListView) view.findViewById(mcResource
                .getViewId("mc_forum_login_list"));
        loginRegBtn=(Button) view.findViewById(mcResource
                .getViewId("mc_forum_login_regist_btn"));
        return view;
    }

    @Override
    protected Collection<String> getAllImageURL() {
        // This screen loads no images, so it returns null instead of a collection.
        return null;
    }

    @Override
    protected void initData() {
        activity = getActivity();
        Intent intent = activity.getIntent();
        if (intent != null) {
            // A "tag" extra that is not a Class, or a "goParam" extra that is not a HashMap, makes
            // these casts throw ClassCastException.
            goToActivityClass = (Class<?>) intent
                    .getSerializableExtra("tag");
            goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
        }
        adapter = new PlatformLoginListAdapter(activity,
                PlatFormResourceConstant.getMCResourceConstant().getLoginModelList(),
                goToActivityClass,goParam);

    }

    @Override
    protected void initWidgetActions() {
        // The adapter is built in initData, so it must exist before the list is given it here.
        loginList.setAdapter(adapter);

        aboutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);

            }
        });
        
        loginRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LoginActivity.class);
                if (goToActivityClass != null) {
                    intent.putExtra("tag", goToActivityClass);
                    intent.putExtra("goParam", goParam);
                }
                startActivity(intent);
            }
        });

    }

}
