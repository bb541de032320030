/*
 * Withdraws a report against a topic or a user, with the target id passed as the first execute()
 * argument. doInBackground creates a report service, calls the topic or user cancel method
 * depending on type, and returns its error string. onPostExecute treats any non-null result as a
 * failure: it shows a converted error toast and calls the fail hook. A null result shows a fixed
 * success text and calls the success hook.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.ReportServiceImpl;
import com.brasanix.base.forum.android.util.MCResource;

public class CancelReportTask extends AsyncTask<Long, Void, String> {

    private int type;

    private Context context;

    private TaskExecuteDelegate taskExecuteDelegate;

    private MCResource resource;

    /**
     * The resource helper is looked up from the context here, so callers pass only the context and
     * the type.
     */
    public CancelReportTask(Context context, int type) {
        this.context = context;
        this.resource = MCResource.getInstance(context);
        this.type = type;
    }

    @Override
    protected String doInBackground(Long... params) {
        // error stays null for a type other than 1 or 3. No service call is made in that case, yet
        // onPostExecute reports success.
        String error = null;

        ReportService reportService = new ReportServiceImpl(context);

        // type 1: reported topic, type 3: reported user
        if (type == 1) {
            // params[0] must be present. Calling execute() with no id throws here, on the
            // background thread.
            error = reportService.cancelReportTopic(params[0]);
        } else if (type == 3) {
            error = reportService.cancelReportUser(params[0]);
        }
        return error;
    }

    public TaskExecuteDelegate getTaskExecuteDelegate() {
        return taskExecuteDelegate;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only null counts as success here, so an empty string takes the error branch, unlike the
        // tasks that use StringUtil.isEmpty.
        if (result != null) {
            Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_LONG).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeFail();
            }
        } else {
            // The same success text is shown for topic and user cancels. getStringId must yield a
            // resource id, because Resources.getString needs one.
            Toast.makeText(context, context.getResources().getString(resource.getStringId("mc_forum_cancel_report_user")), Toast.LENGTH_LONG).show();
            if (taskExecuteDelegate != null) {
                taskExecuteDelegate.executeSuccess();
            }
        }

    }

    public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
        this.taskExecuteDelegate = taskExecuteDelegate;
    }

}
