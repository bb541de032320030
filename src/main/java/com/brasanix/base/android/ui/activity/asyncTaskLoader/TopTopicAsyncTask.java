/*
 * Runs one request off the UI thread that pins a topic to the top of its board or unpins it. It
 * then reports the outcome on the UI thread with a toast and an optional delegate callback. The
 * service call returns null on success and an error code string otherwise, and onPostExecute
 * branches on that.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

public class TopTopicAsyncTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private MCResource resource;
	private long topicId;
	private long boardId;
	/**
	 * Passed straight to the service; onPostExecute treats 1 as setting the top flag and any other
	 * value as cancelling it.
	 */
	private int status;
	private TaskExecuteDelegate taskExecuteDelegate;

	public TopTopicAsyncTask(Context context, MCResource resource, long topicId, long boardId, int status){
		this.context = context;
		this.resource = resource;
		this.topicId = topicId;
		this.boardId = boardId;
		this.status = status;
	}

	@Override
	protected String doInBackground(Void... params) {
		return new PostsServiceImpl(context.getApplicationContext()).setTopTopic(boardId, topicId, status);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A non-null result is an error code, turned into a readable message here; null means the
		// change succeeded.
		if(result != null){
			Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_SHORT).show();
			// The delegate is optional; it must be set before the task finishes, or no callback is
			// made.
			if(taskExecuteDelegate != null){
				taskExecuteDelegate.executeFail();
			}
		}else{
			if(status == 1){
				Toast.makeText(context, resource.getStringId("mc_forum_set_top"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, resource.getStringId("mc_forum_cancel_top"), Toast.LENGTH_SHORT).show();
			}
			if(taskExecuteDelegate != null){
				taskExecuteDelegate.executeSuccess();
			}
		}
	}
	
	public TaskExecuteDelegate getTaskExecuteDelegate() {
		return taskExecuteDelegate;
	}

	public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
		this.taskExecuteDelegate = taskExecuteDelegate;
	}


}
