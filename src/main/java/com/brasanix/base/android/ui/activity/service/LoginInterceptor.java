/*
 * Checks login state through UserServiceImpl before the caller opens a screen, and when the user
 * is signed out sends them to UserLoginFragmentActivity along with the wanted target. Each of the
 * three entry points makes a fresh UserServiceImpl, reads isLogin once and returns that flag, so
 * the caller should open the target itself only on true. The target class goes in the "tag" extra
 * and any parameters in "goParam", which lets the login screen read both after a successful login.
 * The dialog variant asks first and opens the login screen only on confirm.
 */
package com.brasanix.base.android.ui.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 拦截器工具类
 * 根据用户是否登录判断跳转哪个页面
 */
public class LoginInterceptor {

    /**
     * 拦截器
     * 
     * @param context
     * @param goToActicityClass
     *            登录后要跳转的类名.class
     * @return boolean 是否已登录,已登录则可正常浏览,如果未登录跳转登录页面
     */
    public static boolean doInterceptor(Context context, Class<?> goToActicityClass) {

        // A new service is made on every call, so the login state is read fresh each time and
        // nothing is cached in this class.
        UserServiceImpl userServiceImpl = new UserServiceImpl(context);
        boolean loginFlag = userServiceImpl.isLogin();
        if (!loginFlag) {
            Intent intent = new Intent(context, UserLoginFragmentActivity.class);
            // The Class object travels as a Serializable extra under "tag"; the login screen reads
            // it to know where to go next.
            intent.putExtra("tag", goToActicityClass);
            context.startActivity(intent);
        }
        // The flag reflects the state before any redirect, so false means the login screen has
        // just been started.
        return loginFlag;
    }

    /**
     * 拦截器，带参数的拦截器
     * 
     * @param context
     * @param goToActicityClass
     *            需要拦截的类名.class
     * @param param
     * @return boolean
     */
    public static boolean doInterceptor(Context context, Class<?> goToActicityClass,
            HashMap<String, Serializable> param) {
        UserServiceImpl userServiceImpl = new UserServiceImpl(context);
        boolean loginFlag = userServiceImpl.isLogin();
        if (!loginFlag) {
            Intent intent = new Intent(context, UserLoginFragmentActivity.class);
            intent.putExtra("tag", goToActicityClass);
            intent.putExtra("goParam", param);
            context.startActivity(intent);
        }
        return loginFlag;
    }

    /**
     * 带对话框tip提示的拦截器，如果没有登录会弹出对话框提示去登录页面
     * 
     * @param context
     *            调用的Activity
     * @param resource
     *            资源类
     * @param goToActicityClass
     *            需要拦截的类名.class
     * @param param
     *            参数
     * @return boolean 是否登录了
     */
    public static boolean doInterceptorByDialog(final Context context, MCResource resource,
            final Class<?> goToActicityClass, final HashMap<String, Serializable> param) {
        UserServiceImpl userServiceImpl = new UserServiceImpl(context);
        boolean loginFlag = userServiceImpl.isLogin();
        // When the user is logged in, no dialog is built; otherwise the dialog is shown and the
        // method still returns false at once, before the user answers, so callers cannot wait on
        // the choice.
        if (!loginFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(resource.getStringId("mc_forum_dialog_tip"));
            builder.setMessage(resource.getStringId("mc_forum_login_tip_info"));
            builder.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Built only on confirm, with the same "tag" and "goParam" extras as
                            // the other variants, so the login screen handles every path alike.
                            Intent intent = new Intent(context, UserLoginFragmentActivity.class);
                            intent.putExtra("tag", goToActicityClass);
                            intent.putExtra("goParam", param);

                            context.startActivity(intent);
                        }
                    });
            builder.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; the caller already got false and no
                            // screen opens.
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        return loginFlag;
    }
}
