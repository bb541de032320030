/*
 * Base activity that fixes the startup order for its subclasses. onCreate requests the progress
 * window feature and prepares the resource lookup and a handler. It then calls initData, initViews
 * and initWidgetActions in that order, so later hooks can rely on fields set by earlier ones.
 * Every resume runs the ad helper's receiver check.
 */
package com.brasanix.ad.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.base.forum.android.util.MCResource;

/**
 * 功能:基础Activity类
 * 
 */
public abstract class BaseActivity extends Activity {
    protected MCResource adResource;
    protected Handler myHandler;

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initWidgetActions();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content view is set, so subclasses set their
        // layout only after super.onCreate, for example inside initViews.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        adResource = MCResource.getInstance(this);
        myHandler = new Handler();
        initData();
        initViews();
        initWidgetActions();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        MCAdExhibitionHelper.checkReceiver(this);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * key names a string resource that adResource resolves to an id at runtime.
     */
    protected void warnMessageById(String key) {
        Toast.makeText(this, adResource.getStringId(key), Toast.LENGTH_SHORT)
                .show();
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
