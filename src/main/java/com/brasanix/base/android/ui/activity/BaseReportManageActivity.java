/*
 * Shows a paged list of reports with pull-to-refresh at the top and load-more at the bottom.
 * Subclasses supply the rows through getReportManageList, which runs on a background thread.
 * RefreshTask resets page to 1 and replaces the list, while MoreTask advances page and appends to
 * it; both share the page counter, reportList and the adapter. onCreate starts the first
 * RefreshTask itself, so the list fills without a user pull. For each result, the first row
 * carries the error code and the hasNext flag for the whole page.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.ReportManageAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.ReportModel;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.ReportServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReportManageActivity extends BaseActivity{
	
	private Button backBtn;
	protected TextView titleText;
	private PullToRefreshListView refreshListView;
	protected ReportService reportService;
	private ReportManageAdapter adapter;
	private List<ReportModel> reportList = new ArrayList<ReportModel>();
	
	
	/**
	 * Page numbers start at 1, and pageSize stays fixed at 25 for every request.
	 */
	private int page = 1;
	private int pageSize = 25;
	
	
	@Override
	protected void initData() {
		// reportService is created here so that subclasses can use it inside getReportManageList.
		reportService = new ReportServiceImpl(this);
		adapter = new ReportManageAdapter(this);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_report_topic_manage_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		titleText = (TextView) findViewById(resource.getViewId("mc_forum_report_topic_manage"));
		refreshListView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
		refreshListView.setAdapter(adapter);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		
		refreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new RefreshTask().execute();
			}
		});
		
		
		refreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
			
			@Override
			public void onRefresh() {
				new MoreTask().execute();
			}
		});
		
	}
	
	@Override
    protected List<String> getRecycledImgUrls() {
    	return null;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refreshListView must already be found by initViews at this point. The header is shown
		// without firing onRefresh, and the task is started directly so the first load runs only
		// once.
		refreshListView.onRefreshWithOutListener();
        new RefreshTask().execute();
	}
	
	/**
	 * 第一次刷新数据
	 *
	 */
	private class RefreshTask extends AsyncTask<Void, Void, List<ReportModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// page is set in onPreExecute on the UI thread before doInBackground reads it, so this
			// fetch always asks for page 1.
			page = 1;
		}

		@Override
		protected List<ReportModel> doInBackground(Void... arg0) {
			return getReportManageList(page, pageSize);
		}

		@Override
		protected void onPostExecute(List<ReportModel> result) {
			super.onPostExecute(result);
			refreshListView.onRefreshComplete();
			// Scrolls back to the top because the rows are about to be replaced.
			refreshListView.setSelection(0);
	        if (result != null && result.size() > 0) {
                // A non-empty error code on the first row marks the whole result as failed: a
                // message is shown and the rows already loaded are kept.
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(BaseReportManageActivity.this, MCForumErrorUtil.convertErrorCode(BaseReportManageActivity.this, result.get(0).getErrorCode()), 0).show();
                    refreshListView.onBottomRefreshComplete(3);
                }else {
                    // A new copy is made so that later appends by MoreTask do not change the list
                    // the subclass returned.
                    reportList = new ArrayList<ReportModel>(result);
                    adapter.setReportList(reportList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    // A hasNext of 1 on the first row leaves bottom loading open; any other value
                    // closes it.
                    if(result.get(0).getHasNext() == 1){
                        refreshListView.onBottomRefreshComplete(0);
                    }else{
                        refreshListView.onBottomRefreshComplete(3);
                    }
                }
            } else {
                refreshListView.onBottomRefreshComplete(3);
            }
		}
	}
	
	/**
	 * 刷新更多
	 *
	 */
	private class MoreTask extends AsyncTask<Void, Void, List<ReportModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// page is incremented before the fetch, so after a first load of page 1 the next call
			// asks for page 2 with the same page size.
			page ++;
		}

		@Override
		protected List<ReportModel> doInBackground(Void... arg0) {
			return getReportManageList(page, pageSize);
		}

		@Override
		protected void onPostExecute(List<ReportModel> result) {
			super.onPostExecute(result);
            // This uses the same error, empty and hasNext rules as RefreshTask, with the fetched
            // page appended to the rows already loaded.
            if (result != null && result.size() > 0) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(BaseReportManageActivity.this, MCForumErrorUtil.convertErrorCode(BaseReportManageActivity.this, result.get(0).getErrorCode()), 0).show();
                    refreshListView.onBottomRefreshComplete(3);
                }else {
                    reportList.addAll(result);
                    adapter.setReportList(reportList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    if(result.get(0).getHasNext() == 1){
                        refreshListView.onBottomRefreshComplete(0);
                    }else{
                        refreshListView.onBottomRefreshComplete(3);
                    }
                }
            } else {
                refreshListView.onBottomRefreshComplete(3);
            }
		}
	}
	
	
	
	/**
	 * 获取举报管理列表
	 */
	protected abstract List<ReportModel> getReportManageList(int page, int pageSize);

	

}
