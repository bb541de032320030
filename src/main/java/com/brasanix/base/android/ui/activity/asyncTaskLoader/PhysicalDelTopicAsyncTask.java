/*
 * Permanently deletes one topic in the background and, on success, closes the screen that started
 * the task. doInBackground asks the posts service to delete the topic and returns its error
 * string. onPostExecute shows a short error toast for a non-null result. On null it finishes the
 * activity and shows a success toast. The task has no delegate, so callers learn the outcome only
 * through these side effects.
 */
package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

public class PhysicalDelTopicAsyncTask extends AsyncTask<Object, Void, String> {

    private MCResource resource;
    private long topicId;

    private Context context;

    /**
     * The context must be an Activity, because the success path casts it to finish the screen.
     */
    public PhysicalDelTopicAsyncTask(Context context, MCResource resource, long topicId) {
        this.context = context;
        this.topicId = topicId;
        this.resource = resource;
    }

    @Override
    protected String doInBackground(Object... params) {

        // The service is built from the passed context itself, not from the application context as
        // in the other topic tasks.
        return new PostsServiceImpl(context).PhysicalDelTopic(topicId);
    }

    @Override
    protected void onPostExecute(String result) {

        // Only null counts as success, and an error leaves the screen open.
        if (result != null) {
            Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result), Toast.LENGTH_SHORT).show();
            return;
        } else {
            ((Activity) context).finish();
            // resource.getString returns the text itself, whereas the other tasks pass a resource
            // id.
            Toast.makeText(context, resource.getString("mc_forum_delete_topic_succ"), Toast.LENGTH_SHORT).show();
        }
    }

}
