/*
 * Marks or unmarks a topic as essence on a board in the background, with status 1 meaning mark.
 * doInBackground passes the board id, topic id and status to the posts service and returns its
 * error string. onPostExecute treats a non-null string as a failure: it shows a short error toast
 * and calls the fail hook. When the string is null, it shows a success toast chosen by status and
 * then calls the success hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

public class EssenceTopicAsyncTask extends AsyncTask<Void, Void, String> {
    
    private MCResource resource;
    private long topicId, boardId;

    private Context context;
    private int status;

    private TaskExecuteDelegate taskExecuteDelegate;

    /**
     * topicId comes before boardId here, while setEssenceTopic takes boardId first. Swapping them
     * would send the wrong ids.
     */
    public EssenceTopicAsyncTask(Context context,MCResource resource, long topicId,long boardId,int status) {
        this.context = context;
        this.resource = resource;
        this.topicId = topicId;
        this.boardId = boardId;
        this.status = status;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The service is built on the application context, which can safely be used outside the UI
        // thread's lifetime.
        return new PostsServiceImpl(context.getApplicationContext())
        .setEssenceTopic(boardId, topicId, status);
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty string still fails here because only null is accepted, and the return keeps
        // executeSuccess from running.
        if (result != null) {
            Toast.makeText(context,MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_SHORT).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeFail();
            }
            return;
        }else{
            // Status 1 shows the set-essence text. Every other value, for example 0, shows the
            // cancel-essence text.
            if(status == 1){
                Toast.makeText(context, resource.getStringId("mc_forum_set_essence_suess"), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, resource.getStringId("mc_forum_cancel_essence_success"), Toast.LENGTH_SHORT).show();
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
