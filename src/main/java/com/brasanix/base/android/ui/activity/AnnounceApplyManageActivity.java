/*
 * Shows a paged, pull-to-refresh list of announcements fetched through AnnounceService. A pull
 * from the top runs RefreshAnnoListAsyncTask, which goes back to page 1 and replaces the list. A
 * pull at the bottom runs GetMoreAnnoListAsyncTask, which moves currentPage forward and appends
 * the new page. Both tasks share currentPage, annoList and the adapter. A refresh also records the
 * icon URLs of items that dropped out of the list, and the next refresh recycles those bitmaps
 * before it loads.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.AnnounceListAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.service.AnnounceService;
import com.brasanix.forum.android.service.impl.AnnounceServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛申请公告管理界面
 */
public class AnnounceApplyManageActivity extends BaseListViewActivity {

	private Button backBtn;
	private AnnounceService announceService;
	private PullToRefreshListView pullToRefreshListView;
	private LayoutInflater inflater;
	private List<AnnoModel> annoList;
	private int currentPage = 1;
	private AnnounceListAdapter adapter;
	/**
	 * These are the icon URLs of items removed by the last successful refresh; the next refresh's
	 * onPreExecute recycles them.
	 */
	private List<String> refreshimgUrls;

	// Icon urls of the current list that no longer appear in the new list
	private List<String> getRefreshImgUrl(List<AnnoModel> newList) {
		// Compares the current annoList with the new list. For example, old icons a and b against
		// new icons b and c give only a's "100x100" URL.
		List<String> refreshUrls = new ArrayList<String>();
		for (int i = 0; i < annoList.size(); i++) {
			AnnoModel announceModel = annoList.get(i);
			if (!isExit(announceModel, newList)) {
				refreshUrls.add(AsyncTaskLoaderImage.formatUrl(
						announceModel.getIcon(), "100x100"));
			}
		}
		return refreshUrls;
	}

	private boolean isExit(AnnoModel announceModel, List<AnnoModel> newList) {
		// A match needs both icons to be non-empty and equal. An item with an empty icon therefore
		// never matches, and its URL is always reported as gone.
		boolean result = false;
		int newSize = newList.size();
		for (int i = 0; i < newSize; i++) {
			AnnoModel newAnnouceModel = newList.get(i);
			if ((!StringUtil.isEmpty(announceModel.getIcon()))
					&& (!StringUtil.isEmpty(newAnnouceModel.getIcon()))) {
				if (announceModel.getIcon().equals(newAnnouceModel.getIcon())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	protected void back() {
		// While a progress dialog is showing, back only hides it; a second back press finishes the
		// activity.
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			finish();
		}
	}

	protected List<String> getAllImageURL() {
		return getImageURL(0, annoList.size());
	}

	@Override
	protected List<String> getImageURL(int start, int end) {
		List<String> imgUrls = new ArrayList<String>();
		// The start index is inclusive and the end index is exclusive, both indexing annoList.
		// getAllImageURL therefore covers the whole list.
		for (int i = start; i < end; i++) {
			AnnoModel announceModel = annoList.get(i);
			imgUrls.add(AsyncTaskLoaderImage.formatUrl(
					announceModel.getIcon(), "100x100"));
		}
		return imgUrls;
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return getAllImageURL();
	}

	@Override
	protected void initData() {
		// initViews passes annoList to the adapter, so these lists have to exist before that.
		refreshimgUrls = new ArrayList<String>();
		annoList = new ArrayList<AnnoModel>();
		inflater = LayoutInflater.from(this);
		announceService = new AnnounceServiceImpl(this);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_apply_announce_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(resource
				.getViewId("mc_forum_lv"));
		adapter = new AnnounceListAdapter(this, resource, annoList, inflater,
				asyncTaskLoaderImage, mHandler);
		pullToRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						onRefreshs();
					}
				});
		pullToRefreshListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

					@Override
					public void onRefresh() {
						onLoadMore();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the refreshing header without firing the refresh listener, then starts the first
		// load directly so that it runs only once.
		pullToRefreshListView.onRefreshWithOutListener();
		onRefreshs();
	}

	public void onLoadMore() {
		new GetMoreAnnoListAsyncTask().execute(pageSize);
	}

	public void onRefreshs() {
		new RefreshAnnoListAsyncTask().execute(pageSize);
	}

	public void updateDataOnPostExecute(List<AnnoModel> result) {
		int resultSize = result.size();
		// Stamps every model in the result with the page it was fetched for. Both tasks call this
		// before annoList is replaced.
		int page = currentPage;
		for (int i = 0; i < resultSize; i++) {
			AnnoModel qaModel = result.get(i);
			qaModel.setPage(page);
		}
	}

	private class GetMoreAnnoListAsyncTask extends
			AsyncTask<Object, Void, List<AnnoModel>> {

		@Override
		protected void onPreExecute() {
			// The page is advanced before doInBackground reads it. The error branch and the null
			// branch step it back, so for example page 2 goes to 3 and returns to 2 after a
			// failure, and the next attempt asks for page 3 again.
			currentPage += 1;
		}

		@Override
		protected List<AnnoModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];
			return announceService.getAnnoList(currentPage, pageSize);
		}

		@Override
		protected void onPostExecute(List<AnnoModel> result) {

			if (result != null) {
				// An empty page ends bottom loading with state 3, the same state used when hasNext
				// is not 1.
				if (result.isEmpty()) {
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					currentPage -= 1;
					Toast.makeText(
							AnnounceApplyManageActivity.this,
							MCForumErrorUtil.convertErrorCode(
									AnnounceApplyManageActivity.this, result
											.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView
							.onBottomRefreshComplete(0);
				} else {
					updateDataOnPostExecute(result);
					// The appended list is built as a new list and given to the adapter first.
					// annoList is replaced last, so the URL methods index the same list the
					// adapter shows.
					List<AnnoModel> temp = new ArrayList<AnnoModel>();
					temp.addAll(annoList);
					temp.addAll(result);
					adapter.setAnnoList(temp);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					// Only the first item's hasNext decides whether more pages can be requested.
					if (result.get(0).getHasNext() == 1) {
						pullToRefreshListView
								.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView
								.onBottomRefreshComplete(3);
					}
					annoList = temp;
				}
			} else {
				currentPage -= 1;
			}
		}
	}

	private class RefreshAnnoListAsyncTask extends
			AsyncTask<Object, Void, List<AnnoModel>> {

		@Override
		protected void onPreExecute() {
			// A refresh always starts again from page 1 and scrolls back to the top before it
			// loads.
			currentPage = 1;
			pullToRefreshListView.setSelection(0);
			// Releases the bitmaps recorded by the previous successful refresh.
			if (refreshimgUrls != null && !refreshimgUrls.isEmpty()) {
				if (refreshimgUrls.size() > 0) {
					asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
				}
			}
		}

		@Override
		protected List<AnnoModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];
			return announceService.getAnnoList(currentPage, pageSize);
		}

		@Override
		protected void onPostExecute(List<AnnoModel> result) {
			// The top refresh header is closed whatever the result is.
			pullToRefreshListView.onRefreshComplete();
			if (result != null) {
				if (result.isEmpty()) {
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					Toast.makeText(
							AnnounceApplyManageActivity.this,
							MCForumErrorUtil.convertErrorCode(
									AnnounceApplyManageActivity.this, result
											.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView
							.onBottomRefreshComplete(0);
				} else {
					// This must run before annoList is replaced, because it compares the old list
					// against the new result.
					refreshimgUrls = getRefreshImgUrl(result);
					updateDataOnPostExecute(result);
					adapter.setAnnoList(result);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					if (result.get(0).getHasNext() == 1) {
						pullToRefreshListView
								.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView
								.onBottomRefreshComplete(3);
					}
					// On an error result or an empty result, the previous list stays in place.
					annoList = result;
				}
			} else {
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			}
		}
	}

}
