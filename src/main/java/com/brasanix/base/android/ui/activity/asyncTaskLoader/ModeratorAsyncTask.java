/*
 * Adds or removes a user as moderator in the background, with the mode in moderator: 2 adds and 4
 * removes. doInBackground creates a moderator service on the application context, calls the
 * matching method with the user id, the board id string and the topic id, and returns its error
 * string. onPostExecute treats a non-null result as a failure: it shows an error toast and calls
 * the fail hook. Otherwise it shows an add or remove message and calls the success hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;

public class ModeratorAsyncTask extends AsyncTask<Object, Void, String> {
    
    private MCResource resource;
    /**
     * moderator is a mode code, not a user id. moderatorUserId is the user being changed.
     */
    private long moderatorUserId,moderator,topicId;
    private String boardId;

    private Context context;

    private TaskExecuteDelegate taskExecuteDelegate;

    public ModeratorAsyncTask(Context context,MCResource resource, long moderator,
            long moderatorUserId,String boardId, long topicId) {
        this.context = context;
        this.resource = resource;
        this.moderator = moderator;
        this.moderatorUserId = moderatorUserId;
        this.boardId = boardId;
        this.topicId = topicId;
    }

    @Override
    protected String doInBackground(Object... params) {
        // For a mode other than 2 or 4, no call is made and this initial value is returned.
        // Because it is non-null, onPostExecute takes the error branch.
        String error = "";
        ModeratorService moderatorService 
            = new ModeratorServiceImpl(context.getApplicationContext());
        // 2: add moderator, 4: remove moderator
        if (moderator == 2L) {
            // boardId is already a String, so appending "" leaves it unchanged. A null boardId
            // becomes the text "null".
            error = moderatorService.addModerator(moderatorUserId, boardId+"", topicId);
        }else if(moderator == 4L){
            error = moderatorService.delModerator(moderatorUserId, boardId+"", topicId);
        }
        
        return error;
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        // Any non-null result counts as a failure, including the empty starting value. The return
        // keeps the success hook from running.
        if (result != null) {
                Toast.makeText(context,MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_SHORT).show();
                if (taskExecuteDelegate != null) {
                    taskExecuteDelegate.executeFail();
                }
                return;
        }else{
            // Only mode 2 shows the added message. Any other mode that reaches success, in
            // practice 4, shows the cancel-moderator text.
            if (moderator == 2L) {
                Toast.makeText(context, resource.getStringId("mc_forum_moderator_succ"), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, resource.getStringId("mc_forum_cancel_moderator"), Toast.LENGTH_SHORT).show();
            }
        }
        if (taskExecuteDelegate != null) {
            taskExecuteDelegate.executeSuccess();
        }
    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }
    
    

}
