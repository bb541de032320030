/*
 * Shows a paged feed in a pull-to-refresh list, loaded through two LoaderManager loaders that
 * share these callbacks. Loader 1 fetches page one and replaces the list: from local storage on
 * first display, and from the network on pull-down. Loader 2 fetches the next network page and
 * appends it. currentPage is advanced before a load-more request and rolled back when that request
 * returns null or an error. Each successful refresh records the icon URLs of feeds that dropped
 * out, and the next refresh recycles their bitmaps.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.FeedsAdapter;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.BaseAsyncTaskLoader;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.service.impl.FeedsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedsFragment extends BaseListViewFragment implements
		LoaderManager.LoaderCallbacks<List<FeedsModel>> {

	private PullToRefreshListView pullToRefreshListView;
	private FeedsAdapter adapter;
	private List<FeedsModel> feedsList;
	/**
	 * Formatted icon URLs of the feeds removed by the last successful refresh; their bitmaps are
	 * recycled when the next refresh starts.
	 */
	private List<String> refreshimgUrls;

	private int pageSize = 20;
	private int currentPage = 1;
	/**
	 * Becomes true on the first refresh result, which sets the adapter on the list once more.
	 */
	private boolean hasFooter = false;

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(mcResource
				.getLayoutId("mc_forum_topic_fragment"), container, false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));
		// feedsList was created in initData; the adapter's list is later replaced through
		// setFeedsList.
		adapter = new FeedsAdapter(activity, inflater, feedsList, mHandler,
				asyncTaskLoaderImage);
		pullToRefreshListView.setOnScrollListener(null);
		pullToRefreshListView.setAdapter(adapter);

		return view;
	}

	@Override
	protected void initData() {
		feedsList = new ArrayList<FeedsModel>();
		refreshimgUrls = new ArrayList<String>();
	}

	@Override
	protected void initWidgetActions() {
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the header as refreshing without calling onRefreshs, because the loader below
		// performs the first load.
		pullToRefreshListView.onRefreshWithOutListener();
		Bundle bundle = new Bundle();
		currentPage = 1;
		bundle.putInt("page", currentPage);
		bundle.putInt("pageSize", pageSize);
		// Only this first load reads local data; later loads pass false.
		bundle.putBoolean("local", true);
		getLoaderManager().initLoader(1, bundle, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews assigns the view field, and that field is returned here instead of the value
		// from super.
		super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	public void onRefreshs() {
		if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
				&& refreshimgUrls.size() > 0) {
			asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
		}
		Bundle bundle = new Bundle();
		// A refresh always asks for page 1; currentPage is reset to 1 only when that load
		// succeeds.
		bundle.putInt("page", 1);
		bundle.putInt("pageSize", pageSize);
		bundle.putBoolean("local", false);
		getLoaderManager().restartLoader(1, bundle, this);
	}

	public void onLoadMore() {
		// Incremented before the request. onMoreDone decrements it on a null or error result, so a
		// retry asks for the same page; an empty result is not rolled back.
		currentPage++;
		Bundle bundle = new Bundle();
		bundle.putInt("page", currentPage);
		bundle.putInt("pageSize", pageSize);
		bundle.putBoolean("local", false);
		// initLoader on an existing id keeps the old loader and ignores the new bundle, so later
		// pages need restartLoader.
		Loader loader = getLoaderManager().getLoader(2);
		if (loader == null) {
			getLoaderManager().initLoader(2, bundle, this);
		} else {
			getLoaderManager().restartLoader(2, bundle, this);
		}
	}

	@Override
	public Loader<List<FeedsModel>> onCreateLoader(int id, Bundle bundle) {
		int page = bundle.getInt("page");
		int pagesize = bundle.getInt("pageSize");
		boolean isLocal = bundle.getBoolean("local");
		Loader<List<FeedsModel>> loader;
		// Both ids build the same loader type; only the bundle contents differ.
		loader = new RefreshTaskLoader(getActivity(), page, pagesize, isLocal);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<FeedsModel>> loader,
			List<FeedsModel> data) {
		// Id 1 is the refresh loader and replaces the list; any other id appends to it.
		if (loader.getId() == 1) {
			onRefreshDone(data);
		} else {
			onMoreDone(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<FeedsModel>> loader) {
		loader.reset();
	}

	private void onRefreshDone(List<FeedsModel> datalist) {
		pullToRefreshListView.onRefreshComplete(true);

		if (!hasFooter) {
			hasFooter = true;
			pullToRefreshListView.setAdapter(adapter);
		}
		if (datalist != null) {
			if (datalist.isEmpty()) {
				// An empty first page clears the list shown and passes 3 to the bottom footer, the
				// same value used when no further page exists.
				pullToRefreshListView
						.onBottomRefreshComplete(3);
				adapter.setFeedsList(datalist);
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
				Toast.makeText(
						activity,
						getString(mcResource
								.getStringId("mc_forum_warn_no_such_data")),
						Toast.LENGTH_LONG).show();
			} else {
				// Only the first element's error code is checked; a set code is treated as a
				// failed load, and the list shown is left unchanged.
				if (!StringUtil.isEmpty(datalist.get(0).getErrorCode())) {
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity,
									datalist.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView
							.onBottomRefreshComplete(0);
				} else {
					// Computed against the old feedsList before it is replaced below, so it lists
					// only icons that left the feed.
					refreshimgUrls = getRefreshImgUrl(datalist);
					adapter.setFeedsList(datalist);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					// The first element's hasNext decides the footer: 1 passes 0 so more pages can
					// load, and any other value passes 3.
					if (datalist.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					feedsList = datalist;
					// The next load-more therefore asks for page 2.
					currentPage = 1;
				}
			}
		} else {
			Toast.makeText(
					activity,
					getString(mcResource
							.getStringId("mc_forum_warn_no_such_data")),
					Toast.LENGTH_LONG).show();
		}
	}

	private void onMoreDone(List<FeedsModel> datalist) {
		if (datalist != null) {
			if (datalist.isEmpty()) {
				// 数据为空时，底部显示没有更多数据
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			} else {
				if (!StringUtil.isEmpty(datalist.get(0).getErrorCode())) {
					// 发生错误,页面恢复
					currentPage--;
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity,
									datalist.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView
							.onBottomRefreshComplete(0);
				} else {
					// Builds a new list instead of adding to feedsList. For example, with 20 items
					// shown and 20 received, the adapter gets a 40-item list, and feedsList then
					// points to it.
					List<FeedsModel> feeds = new ArrayList<FeedsModel>();
					feeds.addAll(feedsList);
					feeds.addAll(datalist);
					adapter.setFeedsList(feeds);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					if (datalist.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					feedsList = feeds;
				}
			}
		} else {
			// 请求失败，页面恢复
			currentPage--;
		}
	}

	private List<String> getRefreshImgUrl(List<FeedsModel> newFeeds) {
		List<String> imgUrls = new ArrayList<String>();
		// An old feed whose icon URL is empty never matches, so its formatted URL is still
		// collected.
		for (int i = 0; i < feedsList.size(); i++) {
			FeedsModel topic = feedsList.get(i);
			if (!isExit(topic, newFeeds)) {
				imgUrls.add(AsyncTaskLoaderImage.formatUrl(topic.getIconUrl(),
						"100x100"));
			}
		}

		return imgUrls;
	}

	private boolean isExit(FeedsModel topic, List<FeedsModel> newTopics) {
		boolean result = false;
		for (int i = 0; i < newTopics.size(); i++) {
			FeedsModel newTopic = newTopics.get(i);
			// Empty icon URLs on either side are skipped and never count as a match; the
			// comparison uses the raw URLs, not the formatted ones.
			if (StringUtil.isEmpty(topic.getIconUrl())
					|| StringUtil.isEmpty(newTopic.getIconUrl())) {
				continue;
			} else if (topic.getIconUrl().equals(newTopic.getIconUrl())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected List<String> getAllImageURL() {
		return getImageURL(0, feedsList.size());
	}

	@Override
	protected List<String> getImageURL(int start, int end) {
		List<String> urls = new ArrayList<String>();
		// start is inclusive and end exclusive, so getAllImageURL covers every item in feedsList.
		for (int i = start; i < end; i++) {
			FeedsModel topic = feedsList.get(i);
			urls.add(AsyncTaskLoaderImage.formatUrl(topic.getIconUrl(),
					"100x100"));
		}
		return urls;
	}

	/**
	 * Static, so a running load holds no reference to the fragment; all its parameters come from
	 * the constructor.
	 */
	public static class RefreshTaskLoader extends
			BaseAsyncTaskLoader<List<FeedsModel>> {
		private int page = 0;
		private int pageSize = 0;
		private boolean isLocal = false;

		/**
		 * This constructor leaves page and pageSize at 0 and isLocal false.
		 */
		public RefreshTaskLoader(Context context) {
			super(context);
		}

		public RefreshTaskLoader(Context context, int page, int pageSize,
				boolean isLocal) {
			super(context);

			this.page = page;
			this.pageSize = pageSize;
			this.isLocal = isLocal;
		}

		@Override
		public List<FeedsModel> loadInBackground() {
			// A new service is created for every load.
			FeedsServiceImpl feedsService = new FeedsServiceImpl(getContext());

			return feedsService.getFeeds(page, pageSize, isLocal);
		}
	}
}
