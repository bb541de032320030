/*
 * Applies a ban or shield action to a user in the background, then reports back on the UI thread.
 * The constructor picks the target scope: with a boardId other than -1 the service gets that
 * single board, and with -1 it gets the selected board list. The service returns an error string.
 * A non-empty string leads to an error toast and the delegate's fail hook. A null or empty one
 * leads to a type-specific success toast and the success hook. The delegate is optional and must
 * be set before the task finishes to receive either call.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.util.StringUtil;

import java.util.Date;
import java.util.List;

public class BannedShieldedAsyncTask extends AsyncTask<Object, Void, String> {

    private MCResource resource;
    /**
     * onPostExecute gives type 4 and type 1 their own messages. boardId -1 switches doInBackground
     * to the list overload.
     */
    private int type, boardId;
    private UserManageService userManageService;
    private TaskExecuteDelegate taskExecuteDelegate;
    private Context context;
    private long currentUserId, bannedShieldedUserId;
    private Date bannedShieldedDate;
    private String reason;
    private List<BoardModel> selectBoardList;

    /**
     * The full form keeps selectBoardList, which both the -1 board path and the success messages
     * for types 4 and 1 read.
     */
    public BannedShieldedAsyncTask(Context context, MCResource resource, UserManageService userManageService, int type,
            long currentUserId, long bannedShieldedUserId, int boardId, List<BoardModel> selectBoardList,
            Date bannedShieldedDate, String reason) {
        this.context = context;
        this.resource = resource;
        this.userManageService = userManageService;
        this.type = type;
        this.currentUserId = currentUserId;
        this.bannedShieldedUserId = bannedShieldedUserId;
        this.boardId = boardId;
        this.selectBoardList = selectBoardList;
        this.bannedShieldedDate = bannedShieldedDate;
        this.reason = reason;

    }

    /**
     * This form leaves selectBoardList null. It fits only a boardId other than -1 combined with a
     * type other than 4 or 1, because those cases read the list.
     */
    public BannedShieldedAsyncTask(Context context, MCResource resource, UserManageService userManageService, int type,
            long currentUserId, long bannedShieldedUserId, int boardId, Date bannedShieldedDate, String reason) {
        this.context = context;
        this.resource = resource;
        this.userManageService = userManageService;
        this.type = type;
        this.currentUserId = currentUserId;
        this.bannedShieldedUserId = bannedShieldedUserId;
        this.boardId = boardId;
        this.bannedShieldedDate = bannedShieldedDate;
        this.reason = reason;
    }

    @Override
    protected String doInBackground(Object... params) {
        String error = null;
        // Example: boardId 12 sends board 12 alone and ignores the list. boardId -1 sends whatever
        // boards are in selectBoardList.
        if (boardId != -1) {
            error = userManageService.bannedShielded(type, currentUserId, bannedShieldedUserId, boardId,
                    bannedShieldedDate, reason);
        } else {
            error = userManageService.bannedShielded(type, currentUserId, bannedShieldedUserId, selectBoardList,
                    bannedShieldedDate, reason);
        }
        return error;
    }


    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result counts as success, the same as null.
        if (!StringUtil.isEmpty(result)) {
            Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_LONG).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeFail();
            }
        } else {
            if (type == 4) {
                // The list size picks the message. With type 4, three selected boards show the
                // banned message, and zero boards show the cancel-banned message instead.
                if (selectBoardList.size() > 0) {
                    Toast.makeText(context, resource.getStringId("mc_forum_banned_succ"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, resource.getStringId("mc_forum_cancel_banned_succ"), Toast.LENGTH_LONG)
                            .show();
                }
            } else if (type == 1) {
                if (selectBoardList.size() > 0) {
                    Toast.makeText(context, resource.getStringId("mc_forum_shielded_succ"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, resource.getStringId("mc_forum_cancel_shielded_succ"), Toast.LENGTH_LONG)
                            .show();
                }
            }
            // Any type other than 4 or 1 shows no success toast but still reaches executeSuccess.
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeSuccess();
            }
        }

    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }

}
