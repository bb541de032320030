/*
 * Shows a paged list of forum topics in a pull-to-refresh list and fills it from getHomeTopicList,
 * which subclasses supply. onCreateView starts a first RefreshTopicListTask. Pulling down runs
 * onRefreshs and reaching the bottom runs onLoadMore, and each starts an AsyncTask whose
 * doInBackground calls getHomeTopicList. That method reads the shared currentPage, pageSize and
 * isLocal fields, not the task's parameters. A refresh replaces topicList, load-more appends to a
 * copy, and both advance currentPage on success; thumbnails dropped by a refresh are recycled when
 * the next refresh begins.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeTopicFragment extends BaseListViewFragment implements
		MCConstant {

	/**
	 * Created in initData and handed to the adapter together with the topic list.
	 */
	protected MCAdHelper mcAdHelper;

	protected PullToRefreshListView pullToRefreshListView;
	protected HomeTopicListAdapter topicListAdapter;
	/**
	 * Topics now shown; a refresh replaces it with the new page and load-more with a new combined
	 * list, and the code here never changes it in place.
	 */
	protected List<TopicModel> topicList;
	protected RefreshTopicListTask refreshTask;
	protected MoreToticeListTask moreTask;
	/**
	 * Next page to request, read directly by getHomeTopicList; onCreateView and onRefreshs reset
	 * it to 1, and each successful response increments it.
	 */
	protected int currentPage = 1;

	/**
	 * The page after the topics now held, to which a failed refresh sets currentPage back.
	 */
	private int pageAfterList = 1;
	
	/**
	 * Set in initData so the first load in onCreateView runs with it true; onLoadMore and
	 * onRefreshs clear it before their requests.
	 */
	protected boolean isLocal = false;
	
	/**
	 * Thumbnail URLs to recycle when the next refresh begins, computed by getRefreshImgUrl on each
	 * successful refresh.
	 */
	protected List<String> refreshimgUrls;
	
	/**
	 * Returns true when some topic in topicList has the same non-empty picPath as topicModel; a
	 * topicModel with an empty picPath never matches. The scan is linear, so getRefreshImgUrl
	 * costs the product of both list sizes.
	 */
	private boolean isExit(TopicModel topicModel, List<TopicModel> topicList) {
		boolean flag = false;
		int size = topicList.size();
		for (int i = 0; i < size; i++) {
			TopicModel newTopicModel = topicList.get(i);
			if (!StringUtil.isEmpty(topicModel.getPicPath()) && !StringUtil.isEmpty(newTopicModel.getPicPath())) {
				if (topicModel.getPicPath().equals(newTopicModel.getPicPath())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Builds the 100x100 thumbnail URL of each held topic whose picPath is not in newTopicList.
	 * For example, if the held pictures are p1 and p2 and the new list has p2 and p3, only p1's
	 * URL is returned. Held topics with an empty picPath never count as found, so they are
	 * included. Must be called before topicList is replaced.
	 */
	private List<String> getRefreshImgUrl(List<TopicModel> newTopicList) {
		List<String> returnList = new ArrayList<String>();
		if (topicList != null && !topicList.isEmpty()) {
			for (int i = 0; i < topicList.size(); i++) {
				TopicModel topicModel = topicList.get(i);
				if (!isExit(topicModel, newTopicList)) {
					returnList.add(AsyncTaskLoaderImage.formatUrl(topicModel.getBaseUrl() + topicModel.getPicPath(), "100x100"));
				}
			}
		}
		return returnList;
	}

	@Override
	protected List<String> getAllImageURL() {
		return getImageURL(0, topicList.size());
	}
	
	/**
	 * Covers the half-open range [startIndex, endIndex) of topicList and skips topics with an
	 * empty picPath, so the result can be shorter than the range.
	 */
	@Override
	protected List<String> getImageURL(int startIndex, int endIndex) {
		List<String> urls = new ArrayList<String>();
		for (int i = startIndex; i < endIndex; i++) {
			TopicModel model = topicList.get(i);
			if(!StringUtil.isEmpty(model.getPicPath())){
				urls.add(AsyncTaskLoaderImage.formatUrl(
						model.getBaseUrl()+model.getPicPath(), "100x100"));
			}
		}
		return urls;
	}

	@Override
	protected void initData() {
		topicList = new ArrayList<TopicModel>();
		mcAdHelper = new MCAdHelper(activity);
		refreshimgUrls =  new ArrayList<String>();
		isLocal = true;
	}

	/**
	 * The adapter is built over the list topicList refers to at this point; later loads hand it
	 * new lists through setTopicList.
	 */
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_topic_fragment"), container,
				false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));
		topicListAdapter = new HomeTopicListAdapter(activity, topicList,
				null, mHandler, inflater,mcAdHelper,pageSize,asyncTaskLoaderImage);
		pullToRefreshListView.setAdapter(topicListAdapter);
		return view;
	}

	/**
	 * Pull-down runs onRefreshs and the bottom listener runs onLoadMore, so a refresh and a
	 * load-more can run at once, each kept in its own task field.
	 */
	@Override
	protected void initWidgetActions() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						onRefreshs();
					}
				});
		
		pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
			
			@Override
			public void onRefresh() {
				onLoadMore();
				
			};
		});
		
		pullToRefreshListView.setScrollListener(listOnScrollListener);
	}
	
	/**
	 * Called from doInBackground of both tasks, so it runs off the main thread; it takes no page
	 * arguments and must read currentPage, pageSize and isLocal from the fields.
	 */
	public abstract List<TopicModel> getHomeTopicList();
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Must come first: the lines below use pullToRefreshListView and return view, so both have
		// to be set by then.
		super.onCreateView(inflater, container, savedInstanceState);
		
		pullToRefreshListView.onRefreshWithOutListener();
		
		// Both counters restart at page 1, so a failed first load leaves currentPage at 1.
		currentPage = 1;
		pageAfterList = 1;
		// A refresh that is still running is cancelled, and a cancelled AsyncTask does not run
		// onPostExecute, so its result cannot overwrite the new one.
		if (refreshTask != null
				&& refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		refreshTask = new RefreshTopicListTask();
		// doInBackground does not read these Long arguments; the request uses the fields as they
		// stand when getHomeTopicList runs.
		refreshTask.execute(new Long[] { Long.valueOf(currentPage) , Long.valueOf(pageSize) });
		return view;
	}
	
	class RefreshTopicListTask extends
			AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			return getHomeTopicList();
		}

		/**
		 * The parameter shadows the field topicList, so HomeTopicFragment.this.topicList is
		 * written where the held list is meant.
		 */
		@Override
		protected void onPostExecute(List<TopicModel> topicList) {
			super.onPostExecute(topicList);
			pullToRefreshListView.onRefreshComplete();
			if (topicList != null) {
				// An empty result clears the adapter's list but leaves the field topicList and
				// currentPage as they were.
				if (topicList.isEmpty()) {//返回的数据为空
					topicListAdapter.setTopicList(topicList);
					topicListAdapter.notifyDataSetInvalidated();
					topicListAdapter.notifyDataSetChanged();
					pullToRefreshListView.onBottomRefreshComplete(3);
					Toast.makeText(
							activity,
							getString(mcResource
									.getStringId("mc_forum_warn_no_such_data")),
							Toast.LENGTH_LONG).show();
				} else {
					// A non-empty errorCode on the first item marks the whole response as an
					// error. The shown list then stays as it was, and currentPage goes back to the
					// page after it.
					if(!com.brasanix.forum.android.util.StringUtil.isEmpty(topicList.get(0).getErrorCode())){
						Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, topicList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
						pullToRefreshListView.onBottomRefreshComplete(0);
						currentPage = pageAfterList;
					}else{
						/**
						 * 获取集合里面的新对象里面图片，检查那些图片没有使用，
						 * 当用当前的没使用的图片集合调recycleBitmaps()方法去回收
						 */
						refreshimgUrls = getRefreshImgUrl(topicList);

						topicListAdapter.setTopicList(topicList);
						topicListAdapter.notifyDataSetInvalidated();
						topicListAdapter.notifyDataSetChanged();

						
						// A positive totalNum is compared with this page's size: totalNum 45 with
						// 20 topics gives 0, and totalNum 20 with 20 topics gives 3. Otherwise
						// hasNext decides: 1 gives 0, and -1 also shows the first item's
						// lastUpdate time and then calls onRefresh on the list.
						if(topicList.get(0).getTotalNum()>0){
							if(topicList.get(0).getTotalNum()>topicList.size()){
								pullToRefreshListView.onBottomRefreshComplete(0);
							}else{
								pullToRefreshListView.onBottomRefreshComplete(3);
							}
						}else{
							if (topicList.get(0).getHasNext() == -1) {
								String updateText = MCStringBundleUtil.resolveString(mcResource.getStringId("mc_forum_last_update"),
										MCStringBundleUtil.timeToString(activity,
												new Long(topicList.get(0).getLastUpdate())), activity);
								pullToRefreshListView.onBottomRefreshComplete(
										3,
										updateText);
								pullToRefreshListView.onRefresh();
							}else if(topicList.get(0).getHasNext() == 1){
								pullToRefreshListView.onBottomRefreshComplete(0);
								}else{
								pullToRefreshListView.onBottomRefreshComplete(3);
								}
						}
						
						// After a refresh from page 1, currentPage becomes 2, so the next
						// load-more asks for page 2; pageAfterList keeps that value for the error
						// path.
						HomeTopicFragment.this.topicList = topicList;
						currentPage++;
						pageAfterList = currentPage;
					}
				}
			} else {//返回的列表对象为null
				// A null result only shows the warning; the list, topicList and currentPage stay
				// unchanged.
				Toast.makeText(
						activity,
						getString(mcResource
								.getStringId("mc_forum_warn_no_such_data")),
						Toast.LENGTH_LONG).show();
				pullToRefreshListView.onBottomRefreshComplete(3);
			}

		}

		/**
		 * Recycles thumbnails that the previous successful refresh found were no longer listed, so
		 * each dropped image is freed one refresh later. The list is not cleared here but is
		 * replaced on the next success.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (refreshimgUrls != null && !refreshimgUrls.isEmpty()) {
				if (refreshimgUrls.size() > 0) {
					asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
				}
			}
		}
	}

	/**
	 * Cancelled tasks skip onPostExecute, so no result reaches the views after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTask != null
				&& refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		if (moreTask != null
				&& moreTask.getStatus() != AsyncTask.Status.FINISHED) {
			moreTask.cancel(true);
		}
	}
	
	/**
	 * Requests page currentPage; a load-more that is still running is cancelled first, so only the
	 * newest one updates the list.
	 */
	public void onLoadMore() {
		isLocal = false;
		if (moreTask != null
				&& moreTask.getStatus() != AsyncTask.Status.FINISHED) {
			moreTask.cancel(true);
		}
		moreTask = new MoreToticeListTask();
		moreTask.execute(new Long[] { Long.valueOf(currentPage), Long.valueOf(pageSize) });
	}
	
	/**
	 * Loads the next page and appends it to the shown topics.
	 */
	class MoreToticeListTask extends
			AsyncTask<Long, Void, List<TopicModel>> {

		@Override
		protected List<TopicModel> doInBackground(Long... params) {
			return getHomeTopicList();
		}

		@Override
		protected void onPostExecute(List<TopicModel> topicList) {
			super.onPostExecute(topicList);
			if (topicList != null) {
				if (topicList.isEmpty()) {
					Toast.makeText(
							activity,
							getString(mcResource
									.getStringId("mc_forum_warn_no_such_data")),
							Toast.LENGTH_LONG).show();
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else {
					// Unlike a failed refresh, an error here leaves currentPage as it is, so the
					// next load-more asks for the same page.
					if(!com.brasanix.forum.android.util.StringUtil.isEmpty(topicList.get(0).getErrorCode())){
						Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, topicList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
						pullToRefreshListView.onBottomRefreshComplete(0);
					}else{
						// A new list is built from the held topics followed by this page. For
						// example, 20 held plus 20 new gives 40, and currentPage then goes from 2
						// to 3.
						List<TopicModel> more = new ArrayList<TopicModel>();
						more.addAll(HomeTopicFragment.this.topicList);
						more.addAll(topicList);
						topicListAdapter.setTopicList(more);
						topicListAdapter.notifyDataSetInvalidated();
						topicListAdapter.notifyDataSetChanged();
						
						// totalNum is compared with this page's size only, not with the combined
						// list; without a positive totalNum, only a hasNext of 1 gives 0.
						if(topicList.get(0).getTotalNum()>0){
							if(topicList.get(0).getTotalNum()>topicList.size()){
								pullToRefreshListView.onBottomRefreshComplete(0);
							}else{
								pullToRefreshListView.onBottomRefreshComplete(3);
							}
						}else{
							if(topicList.get(0).getHasNext() == 1){
							pullToRefreshListView.onBottomRefreshComplete(0);
							}else{
							pullToRefreshListView.onBottomRefreshComplete(3);
							}
						}

						HomeTopicFragment.this.topicList = more;
						currentPage++;
						pageAfterList = currentPage;
					}
				}
			} else {
				Toast.makeText(
						activity,
						getString(mcResource
								.getStringId("mc_forum_warn_no_such_data")),
						Toast.LENGTH_LONG).show();
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Restarts at page 1 but keeps pageAfterList, so a refresh that returns an error puts
	 * currentPage back. For example, with two pages held currentPage is 3; it drops to 1 here and
	 * returns to 3 on error.
	 */
	public void onRefreshs() {
		isLocal = false;
		currentPage = 1;
		if (refreshTask != null
				&& refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		refreshTask = new RefreshTopicListTask();
		refreshTask.execute(new Long[] { Long.valueOf(currentPage), Long.valueOf(pageSize) });
	}
	
}
