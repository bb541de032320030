/*
 * Lifts a ban or shield on one user for one board in the background, then reports the result on
 * the UI thread. doInBackground passes the type, user id and board id to a UserManageServiceImpl
 * that the task creates itself. onPostExecute treats a non-empty result as an error: it shows a
 * toast and calls the fail hook. Otherwise it shows a message chosen by type and calls the success
 * hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class CancelBannedShieldedAsyncTask extends AsyncTask<Object, Void, String> {

    private MCResource resource;
    private int type, boardId;
    private UserManageService userManageService;
    private TaskExecuteDelegate taskExecuteDelegate;
    private Context context;
    private long bannedShieldedUserId;

    /**
     * Unlike the ban task, this one takes no service argument. It builds its own service from the
     * given context.
     */
    public CancelBannedShieldedAsyncTask(Context context, MCResource resource, int type, long bannedShieldedUserId,
            int boardId) {
        userManageService = new UserManageServiceImpl(context);
        this.context = context;
        this.resource = resource;
        this.type = type;
        this.bannedShieldedUserId = bannedShieldedUserId;
        this.boardId = boardId;
    }

    @Override
    protected String doInBackground(Object... params) {
        // The execute() arguments are unused. The result is the service's error string, with null
        // or empty meaning success.
        return userManageService.cancelBannedShielded(type, bannedShieldedUserId, boardId);
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!StringUtil.isEmpty(result)) {
            Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_LONG).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeFail();
            }
        } else {
            // Type 4 gets the cancel-banned text and type 1 the cancel-shielded text. Any other
            // type shows no success toast, but the delegate is still told of success.
            if (type == 4) {
                Toast.makeText(context, resource.getStringId("mc_forum_cancel_banned_succ"), Toast.LENGTH_LONG).show();
            } else if (type == 1) {
                Toast.makeText(context, resource.getStringId("mc_forum_cancel_shielded_succ"), Toast.LENGTH_LONG)
                        .show();

            }
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeSuccess();
            }
        }

    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }

}
