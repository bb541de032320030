/*
 * Provides a shared base for the app's fragment activities. onCreate loads the forum key, the
 * resource lookups and a main-thread Handler, then calls the subclass hooks in a fixed order:
 * initData, initViews, initNavView, initWidgetActions, getAllImageURL and onTheme. A forum
 * broadcast receiver is registered in onResume and unregistered in onPause. On destroy, the
 * bitmaps for the URLs from getAllImageURL are recycled. Subclasses share helpers for a
 * cancellable progress dialog, toasts, the soft keyboard, a logout menu entry and clearing
 * notifications.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.UserMyInfoActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.base.android.ui.activity.receiver.MCForumReceiver;
import com.brasanix.base.android.ui.activity.receiver.PopNoticeReceiver;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.application.McForumApplication;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity implements MCConstant{
    /**
     * Set by each showProgressDialog call; hideProgressDialog cancels whichever dialog it holds
     * and does nothing while it is null.
     */
    protected ProgressDialog myDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; it
     * is null until the base onCreate has run.
     */
    protected Handler mHandler;
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    protected MCResource resource;
    protected MCThemeResource themeResource;
    
    private MCForumReceiver forumReceiver;
    private InputMethodManager imm;

    protected ImageView navHomeImg;
    protected ImageView navRecommendImg;
    protected ImageView navPicImg;
    protected ImageView navUserImg;
    protected ImageView navMsgImg;
    protected String appKey;
    
    protected HeartBeatReceiver heartBeatReceiver;
    protected PopNoticeReceiver popNoticeReceiver = null;
    protected FragmentManager fragmentManager;
    
    protected abstract  void initData();
    protected abstract  void initViews();
    protected abstract  void initWidgetActions();
    /**
     * Called twice: once at the end of onCreate, where the returned list is discarded, and again
     * in onDestroy, where those URLs are the bitmaps recycled.
     */
    protected abstract List<String> getAllImageURL();
    
    /**
     * Runs after initViews, so an override can use views already found; the default hands
     * navigation setup to MCForumHelper.
     */
    protected void initNavView (Activity activity, MCResource resource, MCThemeResource themeResource) {
        MCForumHelper.initNav(activity, resource, themeResource);
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appKey = new ForumServiceImpl().getForumKey(this);
        resource = MCResource.getInstance(this);
        themeResource = MCThemeResource.getInstance(this, "packageName");
        mHandler = new Handler();
        
        // The activity joins the application's list only when logoutApp is true, so
        // finishAllActivity from the logout menu can close it; onDestroy removes it under the same
        // condition.
        if(MCForumHelper.logoutApp()) {
            McForumApplication.getInstance().addAcitvity(this);
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must come before any setContentView; because it precedes the hooks below, a layout set
        // inside initData or initViews meets this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The second argument is this activity's toString, the same string passed to resetGifView
        // in onDestroy.
        asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(this.getApplicationContext(), this.toString());
        forumReceiver = new MCForumReceiver(this);
        
        // Order matters: initData loads state that initViews reads, and initWidgetActions attaches
        // listeners to views that initViews found.
        initData();
        initViews();
        initNavView(this, resource, themeResource);
        initWidgetActions();
        getAllImageURL();
        onTheme();
    }
    
    /**
     * 主题切换方法（在各自activity中实现）
     */
    protected void onTheme() {
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        List<String> urls = getAllImageURL();
        asyncTaskLoaderImage.recycleBitmaps(urls);
        MCAdExhibitionHelper.resetGifView(this, toString());
        if(MCForumHelper.logoutApp()) {
            McForumApplication.getInstance().remove(this);
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
    /**
     * message is a string resource name resolved through resource.getStringId, not display text.
     * The key listener returns true for every key, so all keys pressed while the dialog shows are
     * consumed there.
     */
    protected void showProgressDialog(String message,final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(resource.getStringId("mc_forum_dialog_tip")));
        myDialog.setMessage(getResources().getString(resource.getStringId(message)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back hides the dialog and cancels the task with interruption if it has not
                // finished; for UserMyInfoActivity.LoadAsyncTask it also closes this activity.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    hideProgressDialog();
                    if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                    if(task instanceof UserMyInfoActivity.LoadAsyncTask) {
                        finish();
                    }
                }
                
                return true;
            }
        });
        
        myDialog.show();
    }
    
    protected void hideProgressDialog() {
        if(myDialog != null) {
            myDialog.cancel();
        }
    }
    
    
    protected void warnMessageById(String warn) {
        // Uses the Toast overload that takes a resource id: warn is a string resource name looked
        // up through resource.
        Toast.makeText(this, resource.getStringId(warn), Toast.LENGTH_SHORT).show();
    }
    
    protected void warnMessageByStr(String warn) {
        Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
    }
    public void showSoftKeyboard(){
        if (getCurrentFocus()!=null)
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
    public void showSoftKeyboard(View view){
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        boolean canExit = false;
        if(MCForumHelper.logoutApp()) {
            // Item id 2 must match the case in onOptionsItemSelected; returning false when
            // logoutApp is false keeps the menu from being shown.
            menu.add(Menu.NONE, 2, Menu.NONE,
                    resource.getStringId("mc_forum_user_logout_app"));
            canExit = true;
        }
        
        return canExit;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 2:
            McForumApplication.getInstance().finishAllActivity();
            break;
        default:
            break;
        }
        // Returns true for any item, so it is marked handled even when no case matched.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so forum broadcasts are received only while this
        // activity is in the foreground.
        forumReceiver.regBroadcastReceiver();
        MCAdExhibitionHelper.checkReceiver(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        forumReceiver.unregBroadcastReceiver();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels this app's notifications posted with ids 1, 3 and 2; any other id is left
        // showing.
        notificationManager.cancel(1);
        notificationManager.cancel(3);
        notificationManager.cancel(2);
    }
}
