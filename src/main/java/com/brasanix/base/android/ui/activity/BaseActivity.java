/*
 * Gives forum screens a shared lifecycle. onCreate first sets up the resource lookups, theme,
 * input manager, app key, handler, image loader and broadcast receiver. It then calls the subclass
 * hooks initData, initViews, initNavView, initWidgetActions and onTheme in that order, so each
 * hook can rely on the earlier fields. The receiver is active only between onResume and onPause,
 * and onDestroy recycles the bitmaps whose URLs the subclass returns. When
 * MCForumHelper.logoutApp() is true, the activity registers itself with McForumApplication so the
 * logout menu item can call finishAllActivity.
 */
package com.brasanix.base.android.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.receiver.MCForumReceiver;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.application.McForumApplication;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base acitivity class is for activity management.
 */
public abstract class BaseActivity extends Activity implements MCConstant {
    protected MCResource resource;
    protected MCThemeResource themeResource;
    protected Intent intent;
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    protected String appKey;
    protected List<String> recycleUrls;
    //handle
    protected  Handler mHandler;
    //dialog
    protected ProgressDialog myDialog;
    private InputMethodManager imm;
    private MCForumReceiver forumReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = MCResource.getInstance(this);
        themeResource = MCThemeResource.getInstance(this, "packageName");
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        appKey = new ForumServiceImpl().getForumKey(this);
        mHandler = new Handler();

        if (MCForumHelper.logoutApp()) {
            McForumApplication.getInstance().addAcitvity(this);
        }
        recycleUrls = new ArrayList<String>();
        // The loader instance is keyed by this activity's toString(), the same identity string
        // later passed to resetGifView in onDestroy.
        asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(this.getApplicationContext(), this.toString());
        forumReceiver = new MCForumReceiver(this);

        // A window feature must be requested before content is set, so this call comes before the
        // subclass hooks that build the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Data is prepared before views are built, and theming runs last so it can find the views
        // created by initViews.
        initData();
        initViews();
        initNavView(this, resource, themeResource);
        initWidgetActions();
        onTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcasts are handled
        // only while the activity is in the foreground.
        forumReceiver.regBroadcastReceiver();
        MCAdExhibitionHelper.checkReceiver(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        forumReceiver.unregBroadcastReceiver();
    }

    /**
     * final release
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subclass decides which image URLs to release; the loader recycles their bitmaps once
        // the activity is gone.
        Collection<String> dynamicRecycleUrls = getRecycledImgUrls();
        asyncTaskLoaderImage.recycleBitmaps(dynamicRecycleUrls);
        MCAdExhibitionHelper.resetGifView(this, toString());
        // Mirrors the addAcitvity call in onCreate under the same condition, so only activities
        // that were added are removed.
        if (MCForumHelper.logoutApp()) {
            McForumApplication.getInstance().remove(this);
        }
    }

    /* this is where do theme load,for management */
    protected void onTheme() {
        // Any failure, such as a missing view making findViewById return null, is swallowed, so
        // screens without this top bar simply stay unthemed.
        try {
            findViewById(resource.getViewId("mc_forum_top_bar_box")).setBackgroundDrawable(themeResource.getDrawable("mc_forum_top_bar_bg"));
            findViewById(resource.getViewId("mc_forum_back_btn")).setBackgroundDrawable(themeResource.getDrawable("mc_forum_top_bar_button1"));
            ((TextView) findViewById(resource.getViewId("mc_forum_title_text"))).setTextColor(themeResource.getColor("mc_forum_tool_bar_normal_color"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    protected abstract void initData(); //do something before initWidget

    protected abstract void initViews();

    protected abstract void initWidgetActions(); //do something in initWidget

    protected abstract Collection<String> getRecycledImgUrls();

    /*
     * Initialize MCForumHelper
     */
    protected void initNavView(Activity activity,
                               MCResource resource, MCThemeResource themeResource) {
        MCForumHelper.initNav(activity, resource, themeResource);
    }

    /**
     * back with the system back key
     */
    protected void back() {
        // The first back press closes an open progress dialog; the activity finishes only when no
        // dialog is showing.
        if (myDialog != null && myDialog.isShowing()) {
            hideProgressDialog();
        } else {
            this.finish();
        }
    }

    /**
     * show progressDialog
     *
     * @param resourceKey
     * @param task
     */
    protected void showProgressDialog(String resourceKey, final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(this.getResources().getString(resource.getStringId("mc_forum_dialog_tip")));
        myDialog.setMessage(this.getResources().getString(resource.getStringId(resourceKey)));

        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        // On Back, this hides the dialog and cancels the task if it has not finished. For
        // UserMyInfoActivity.LoadAsyncTask it also closes the screen. Returning true for every key
        // means the dialog's default key handling never runs.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideProgressDialog();
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                    if (task instanceof UserMyInfoActivity.LoadAsyncTask) {
                        BaseActivity.this.finish();
                    }
                }
                return true;
            }
        });
        myDialog.show();
    }

    /**
     * hide progressDialog
     */
    protected void hideProgressDialog() {
        // The null check covers calls made before any dialog was shown.
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    /**
     * hide Soft keyboard
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view holds focus, and then nothing happens.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * show Soft keyboard
     */
    public void showSoftKeyboard() {
        if (this.getCurrentFocus() != null) {
            imm.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showSoftKeyboard(View view) {
        // Focus is requested first so the input method has a target view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        if (MCForumHelper.logoutApp()) {
            // The item id Menu.FIRST + 1 is what onOptionsItemSelected matches. Returning false
            // when logoutApp() is false means no menu is shown.
            menu.add(0, Menu.FIRST + 1, 0, resource.getStringId("mc_forum_user_logout_app"));
            result = true;
        }
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                //finish all activities
                McForumApplication.getInstance().finishAllActivity();
                break;
        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notifications with ids 1, 3 and 2; any other id stays posted.
        notificationManager.cancel(1);
        notificationManager.cancel(3);
        notificationManager.cancel(2);
    }

    protected void warnMessageById(String resourceKey) {
        // The int resource id is passed directly, so Toast looks up the string itself.
        Toast.makeText(this, resource.getStringId(resourceKey), Toast.LENGTH_SHORT).show();
    }

    protected void warnMessageByStr(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
