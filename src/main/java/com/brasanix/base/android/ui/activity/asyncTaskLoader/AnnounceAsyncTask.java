/*
 * Sends one announcement verification request off the UI thread and reports the outcome on the UI
 * thread. doInBackground passes the stored verify flag and announce id to the announce service and
 * returns its error string. onPostExecute reads a non-empty string as a failure: it shows a
 * converted error toast and calls the optional delegate's fail hook. Otherwise it calls the
 * success hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.AnnounceService;
import com.brasanix.forum.android.service.impl.AnnounceServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

public class AnnounceAsyncTask extends AsyncTask<Object, Void, String> {
	private AnnounceService announceService;
	private TaskExecuteDelegate taskExecuteDelegate;
	private Context context;
	private int verify;
	private int announceId;

	/**
	 * The service is built here from the same context that is later used for toasts. That context
	 * has to stay valid until onPostExecute runs.
	 */
	public AnnounceAsyncTask(Context context,int verify,int announceId) {
		announceService = new AnnounceServiceImpl(context);
		this.context = context;
		this.verify = verify;
		this.announceId = announceId;
	}

	@Override
	protected String doInBackground(Object... params) {
		// The execute() arguments are ignored. Everything the request needs was captured in the
		// constructor.
		return announceService.verifyAnno(verify, announceId);
	}

	public TaskExecuteDelegate getTaskExecuteDelegate() {
		return taskExecuteDelegate;
	}

	@Override
	protected void onPostExecute(String error) {

		// Null and empty both count as success, because StringUtil.isEmpty decides the branch. The
		// return keeps a failed run from also reaching executeSuccess.
		if (!StringUtil.isEmpty(error)) {
				Toast.makeText(context,
						MCForumErrorUtil.convertErrorCode(context, error),
						Toast.LENGTH_LONG).show();
			if (taskExecuteDelegate != null) {
				taskExecuteDelegate.executeFail();
			}
			return;
		}
		if (taskExecuteDelegate != null) {
			taskExecuteDelegate.executeSuccess();
		}

	}

	public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
		this.taskExecuteDelegate = taskExecuteDelegate;
	}

}
