/*
 * Follows another user in the background and, after a successful follow, records that user locally
 * as a mention candidate. The constructor packs the followed id and nickname into a UserInfoModel.
 * doInBackground first asks the user service to follow, and writes to the local mention list only
 * when that call returns null. onPostExecute shows a long success toast and calls the success hook
 * on null. On any other result it shows a short error toast and calls the fail hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

public class FollowUserAsyncTask extends AsyncTask<Void, Void, String> {
    
    private MCResource resource;
    /**
     * This holds the followed user, not the current one. The mention record stores this id and
     * nickname.
     */
    protected UserInfoModel userInfo;
    private long userId;

    private Context context;

    private TaskExecuteDelegate taskExecuteDelegate;

    /**
     * userId is the acting user, and followedUserId and nickname describe the target. Only the
     * target is wrapped in the model.
     */
    public FollowUserAsyncTask(Context context,MCResource resource, long userId,
            long followedUserId,String nickname) {
        this.context = context;
        this.resource = resource;
        this.userId = userId;
        userInfo = new UserInfoModel();
        userInfo.setUserId(followedUserId);
        userInfo.setNickname(nickname);
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = new UserServiceImpl(context.getApplicationContext()).followUser(userId,
                userInfo.getUserId());
        // The local mention entry is added only after the server accepts the follow, so a failed
        // follow leaves local data unchanged. Both steps run on the background thread.
        if (error == null) {
        	new MentionFriendServiceImpl(context.getApplicationContext())
        	        .addLocalForumMentionFriend(userId, userInfo);
        }
        return error;
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Success is decided by null alone, matching the check in doInBackground.
        if (result == null) {
            Toast.makeText(context,resource.getStringId("mc_forum_follow_succ"), Toast.LENGTH_LONG).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeSuccess();
            }
        }else{
            Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_SHORT).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeFail();
            }
        }

    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }
    
    

}
