/*
 * Binds a list of ReportModel entries to list rows and turns row taps into moderation actions.
 * getView reuses or inflates a row through getConvertView, fills it through
 * updateReportTopicManageAdapter and attaches a click listener. Both the row filling and the tap
 * menu branch on whether the hosting context is a ReportTopicManageActivity or a
 * ReportUserManageActivity. A tap opens an item dialog whose choices open a topic or user page,
 * start a CancelReportTask, or confirm and then run DeleteTopicTask in the background. A
 * successful cancel removes the entry from the shared reportList and refreshes the rows, so the
 * list returned by getReportList changes under whoever holds it.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.ReportTopicManageActivity;
import com.brasanix.base.android.ui.activity.ReportUserManageActivity;
import com.brasanix.base.android.ui.activity.UserShieldedActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.ReportTopicManageAdapterHolder;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.CancelReportTask;
import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.view.MCReportTopicManageBar;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCForumReverseList;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.InformantModel;
import com.brasanix.forum.android.model.ReportModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class ReportManageAdapter extends BaseAdapter {

    /**
     * The context decides which row layout text and which tap menu are used, and it is the target
     * for dialogs, toasts and started activities.
     */
    private Context context;
    private MCResource resource;
    private LayoutInflater inflater;
    /**
     * The backing list for every adapter method; it starts empty and is replaced wholesale by
     * setReportList.
     */
    private List<ReportModel> reportList;

    public ReportManageAdapter(Context context) {
        resource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        reportList = new ArrayList<ReportModel>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return reportList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removals from reportList.
        return position;
    }

    /**
     * Returns the live list rather than a copy, so callers can append to it and then call
     * notifyDataSetChanged.
     */
    public List<ReportModel> getReportList() {
        return reportList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns a view that always carries a ReportTopicManageAdapterHolder tag, which the cast
        // on the next statement relies on.
        convertView = getConvertView(convertView);

        final ReportModel reportModel = reportList.get(position);
        updateReportTopicManageAdapter(
                (ReportTopicManageAdapterHolder) convertView.getTag(),
                convertView, reportModel);

        // A fresh listener is set on every bind, so a recycled row always acts on the report now
        // shown in it rather than on the one it held before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context instanceof ReportTopicManageActivity) {
                    initTopicFunctionDialog(reportModel);
                } else if (context instanceof ReportUserManageActivity) {
                    initUserFunctionDialog(reportModel);
                }
            }
        });
        return convertView;
    }

    /**
     * Inflates with a null parent, so the root layout params of the item layout are not applied
     * against the list.
     */
    private View getConvertView(View convertView) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_report_topic_manage_item"),
                    null);
            ReportTopicManageAdapterHolder holder = new ReportTopicManageAdapterHolder();
            initModeratorAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }

        // a recycled view without a holder is replaced by a fresh one
        if (null == ((ReportTopicManageAdapterHolder) convertView.getTag())) {
            convertView = inflater.inflate(
                    resource.getLayoutId("mc_forum_report_topic_manage_item"),
                    null);
            ReportTopicManageAdapterHolder holder = new ReportTopicManageAdapterHolder();
            initModeratorAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Caches the two text views and the informant container on the holder so later binds skip
     * findViewById.
     */
    private void initModeratorAdapterHolder(View v,
            ReportTopicManageAdapterHolder holder) {
        holder.setBoardName((TextView) v.findViewById(resource
                .getViewId("mc_forum_board_name_text")));
        holder.setTopicTitle((TextView) v.findViewById(resource
                .getViewId("mc_forum_topic_title_text")));
        holder.setReportTopicBox((LinearLayout) v.findViewById(resource
                .getViewId("mc_forum_report_manage_box")));
    }

    /**
     * Shared by both dialog builders and overwritten each time a menu opens; only the most
     * recently built dialog's listener is kept here.
     */
    private DialogInterface.OnClickListener topicFunctionItemListener;

    /**
     * Builds the topic menu from localized labels. For example, a report with status 1 yields
     * check, delete and cancel; any other status yields only check and cancel.
     */
    private void initTopicFunctionDialog(final ReportModel reportModel) {
        final List<String> topicFunctionList = new ArrayList<String>();
        topicFunctionList.add(resource.getString("mc_forum_check_topic"));
        if (reportModel.getStatus() == 1) {
            topicFunctionList.add(resource.getString("mc_forum_delete_topic"));
        }
        topicFunctionList.add(resource
                .getString("mc_forum_cancel_report_user"));

        topicFunctionItemListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped index is mapped back to an action by comparing its label, so the
                // labels must stay distinct for each branch to be reachable.
                if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_check_topic"))) {
                    Intent intent = new Intent(context, PostsActivity.class);
                    intent.putExtra("topicId", reportModel.getTopicId());
                    context.startActivity(intent);
                } else if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_delete_topic"))) {
                    new AlertDialog.Builder(context)
                            .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                            .setMessage(resource.getStringId("mc_forum_warn_delete_topic"))
                            .setPositiveButton(
                                    resource.getStringId("mc_forum_dialog_confirm"),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            DeleteTopicTask deleteTopicTask = new DeleteTopicTask();
                                            // Arguments are positional for DeleteTopicTask: the
                                            // report type, then 0 as the topic id, then the post
                                            // id. The boxed types must match the casts in
                                            // doInBackground.
                                            deleteTopicTask
                                                    .execute(
                                                            reportModel
                                                                    .getType(),
                                                            0l,
                                                            reportModel
                                                                    .getPostId());
                                        }
                                    })
                            .setNegativeButton(
                                    resource.getStringId("mc_forum_dialog_cancel"),
                                    null).show();
                } else if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_cancel_report_user"))) {
                    // The topic menu passes 1 as the second constructor argument, while the user
                    // menu passes 3.
                    CancelReportTask task = new CancelReportTask(context, 1);
                    task.setTaskExecuteDelegate(new TaskExecuteDelegate() {

                        @Override
                        public void executeSuccess() {
                            // Removal is by object identity through equals on ReportModel,
                            // followed by a refresh so the row disappears.
                            reportList.remove(reportModel);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void executeFail() {
                        }
                    });
                    task.execute((long) reportModel.getReportId());
                }
            }

        };

        AlertDialog.Builder topicFunctionDialog = new AlertDialog.Builder(
                context)
                .setTitle(resource.getString("mc_forum_topic_function"))
                .setItems(MCForumReverseList
                        .convertListToArray(topicFunctionList),
                        topicFunctionItemListener);
        topicFunctionDialog.show();
    }

    /**
     * Offers two labels, visiting the user's page and cancelling the report, and dispatches on the
     * tapped label the same way as the topic menu.
     */
    private void initUserFunctionDialog(final ReportModel reportModel) {
        final List<String> topicFunctionList = new ArrayList<String>();
        topicFunctionList.add(resource.getString("mc_forum_visit_user_home"));
        topicFunctionList.add(resource.getString("mc_forum_cancel_report_user"));

        topicFunctionItemListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_visit_user_home"))) {
                    // Casts the context to Activity, so this path needs an Activity-based host.
                    MCForumHelper.gotoUserInfo((Activity) context, resource,
                            reportModel.getUserId());
                } else if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_cancel_report_user"))) {
                    // The user menu passes 3 as the second constructor argument, while the topic
                    // menu passes 1.
                    CancelReportTask task = new CancelReportTask(context, 3);
                    task.setTaskExecuteDelegate(new TaskExecuteDelegate() {

                        @Override
                        public void executeSuccess() {
                            reportList.remove(reportModel);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void executeFail() {

                        }
                    });
                    task.execute((long) reportModel.getReportId());
                } else if (topicFunctionList.get(item).equals(
                        resource.getString("mc_forum_shielded"))) {
                    Intent intent = new Intent(context,
                            UserShieldedActivity.class);
                    intent.putExtra("shieldedType", 1);
                    UserServiceImpl userServiceImpl = new UserServiceImpl(
                            context);
                    intent.putExtra("userId",
                            userServiceImpl.getLoginUserId());
                    intent.putExtra("shieldedUserId",
                            reportModel.getUserId());
                    context.startActivity(intent);
                }
            }

        };

        AlertDialog.Builder topicFunctionDialog = new AlertDialog.Builder(
                context)
                .setTitle(resource.getString("mc_forum_user_function"))
                .setItems(MCForumReverseList
                        .convertListToArray(topicFunctionList),
                        topicFunctionItemListener);
        topicFunctionDialog.show();
    }

    /**
     * In topic mode the first text view shows the board name in brackets and the second shows the
     * content. In user mode the whole nickname is coloured and the second view shows a fixed
     * label.
     */
    private void updateReportTopicManageAdapter(
            ReportTopicManageAdapterHolder holder, View convertView,
            ReportModel model) {

        if (context instanceof ReportTopicManageActivity) {
            holder.getBoardName().setText("[" + model.getBoardName() + "]");
            holder.getTopicTitle().setText(model.getContent());
        } else if (context instanceof ReportUserManageActivity) {
            // Colours the span from 0 to the nickname's length, that is, the entire nickname.
            MCColorUtil.setTextViewPart(context, holder.getBoardName(),
                    model.getNickName(), 0, model.getNickName().length(),
                    "mc_forum_text_hight_color");
            holder.getTopicTitle().setText(
                    context.getResources().getString(
                            resource.getStringId("mc_forum_user_report")));
        }
        // A recycled row still holds the previous report's bars, so they are cleared before new
        // ones are added.
        holder.getReportTopicBox().removeAllViews();
        for (int i = 0; i < model.getInformantList().size(); i++) {
            InformantModel informant = model
                    .getInformantList().get(i);
            MCReportTopicManageBar reportBar = new MCReportTopicManageBar(
                    inflater, resource, informant);
            // Only the last bar hides its divider line. For example, with three informants, bars 0
            // and 1 keep their line and bar 2 hides it.
            if (i == model.getInformantList().size() - 1) {
                reportBar.hideLine();
            }
            holder.getReportTopicBox().addView(reportBar.getView());
        }
    }

    /**
     * Swaps the list reference without notifying; the caller refreshes with notifyDataSetChanged.
     */
    public void setReportList(List<ReportModel> reportList) {
        this.reportList = reportList;
    }

    /**
     * Runs the delete request off the UI thread and reports the outcome in a toast on the UI
     * thread.
     */
    private class DeleteTopicTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            // params[0] picks the call: type 1 deletes a topic and type 2 deletes a reply, each
            // given params[1] and params[2] as longs. Any other type skips the service call.
            int type = (Integer) params[0];
            long topicId = (Long) params[1];
            PostsService postsService = new PostsServiceImpl(context);

            String result = "";
            if (type == 1) {
                result = postsService.deleteTopic(topicId, (Long) params[2]);
            } else if (type == 2) {
                result = postsService.deleteReply(topicId, (Long) params[2]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is treated as an error code and shown through MCForumErrorUtil;
            // null is treated as success. The report row is left in the list either way.
            if (result != null) {
                Toast.makeText(context,
                        MCForumErrorUtil.convertErrorCode(context, result),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                resource.getStringId("mc_forum_delete_topic_succ")),
                        Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
