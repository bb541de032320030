/*
 * Nearby-topics screen built on HomeTopicFragment that loads topics around the device location.
 * initData registers a LocationUtil callback and either starts locating or refreshes straight
 * away. A successful network or GPS fix stores locationModel and runs the inherited refresh task,
 * whose loading calls getHomeTopicList. Failed fixes show a warning and swap in an empty adapter.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class SurroundTopicFragment extends HomeTopicFragment {

	/**
	 * Created in initData. onRefreshs and onDestroy assume that it exists.
	 */
	private LocationUtil locationUtil = null;
	private LocationModel locationModel = null;
	/**
	 * Never changed in this class, so every request sends radius 0.
	 */
	private int radius = 0;
	private Button backBtn;
	/**
	 * Saved by initViews for updateLocationFail, which can only run correctly after initViews.
	 */
	private LayoutInflater inflater;

	private void initLocationUtil(Context context) {
		locationUtil = new LocationUtil(context, true,
				new LocationUtil.LocationDelegate() {

					@Override
					public void locationResults(BDLocation location) {

						// Only network and GPS fix types store a location and load topics. Any
						// type not matched below is ignored, leaving the list as it was.
						if (location.getLocType() == BDLocation.TypeNetWorkLocation
								|| location.getLocType() == BDLocation.TypeGpsLocation) {
							locationModel = locationUtil.getLocation();
							refreshTopic(locationModel);
						} else if (location.getLocType() == 62) {
							warnMessageById("mc_forum_location_fail_warn");
							updateLocationFail();
						} else if (location.getLocType() == BDLocation.TypeServerError) {
							warnMessageById("mc_forum_service_location_fail_warn");
							updateLocationFail();
						} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
							warnMessageById("mc_forum_connection_fail");
							updateLocationFail();
						}

					}

					@Override
					public void onReceivePoi(boolean result, List<String> poiList) {
					}
				});
	}

	private void refreshTopic(LocationModel location) {
		// Does nothing when location is null. Otherwise it starts a new refresh task for the
		// current page and page size, widened to long.
		if (location != null) {
			refreshTask = new HomeTopicFragment.RefreshTopicListTask();
			refreshTask.execute((long) currentPage, (long) pageSize);
		}
	}

	private void updateLocationFail() {
		// Replaces the adapter with one over a new empty list, so any earlier topics disappear,
		// then ends both pull-to-refresh states before warning.
		topicListAdapter = new HomeTopicListAdapter(activity,
				new ArrayList<TopicModel>(), null, mHandler, inflater,
				mcAdHelper, pageSize, asyncTaskLoaderImage);
		pullToRefreshListView.setAdapter(topicListAdapter);
		pullToRefreshListView.onRefreshComplete();
		pullToRefreshListView
				.onBottomRefreshComplete(3);
		warnMessageById("mc_forum_un_obtain_location_info_warn");
	}

	@Override
	public List<TopicModel> getHomeTopicList() {

		PostsService postsService = new PostsServiceImpl(getActivity());
		// Returns null until a fix has set locationModel. Otherwise it asks for page currentPage
		// of pageSize topics around the stored longitude and latitude.
		if (locationModel != null) {
			return postsService.getNetSurroudTopic(locationModel
					.getLongitude(), locationModel.getLatitude(), radius,
					currentPage, pageSize);
		}

		return null;
	}

	@Override
	protected void initData() {
		// Sets up the state that initViews and the adapters read. isLocal starts false and
		// onRefreshs sets it to true.
		topicList = new ArrayList<TopicModel>();
		mcAdHelper = new MCAdHelper(activity);
		refreshimgUrls = new ArrayList<String>();
		isLocal = false;
		initLocationUtil(activity);
		PostsService postsService = new PostsServiceImpl(getActivity());
		// Starts locating when the service returns no local nearby topics. Otherwise onRefreshs
		// either reuses a stored location or also starts locating.
		if (postsService.getLocalSurroudTopic() == null) {
			locationUtil.startLocation();
		} else {
			onRefreshs();
		}
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Super runs first, but its view, list view and adapter are then replaced by this layout's
		// own.
		super.initViews(inflater, container, savedInstanceState);
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_surround_topic_fragment"),
				container, false);

		backBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_back_btn"));

		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));

		topicListAdapter = new HomeTopicListAdapter(activity, topicList, null,
				mHandler, inflater, mcAdHelper, pageSize, asyncTaskLoaderImage);
		pullToRefreshListView.setAdapter(topicListAdapter);

		this.inflater = inflater;

		return view;
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops location updates so that the callback cannot fire after the fragment is gone.
		super.onDestroy();
		if (locationUtil != null) {
			locationUtil.stopLocation();
		}
	}

	@Override
	public void onRefreshs() {
		// Resets to page 1 and cancels any unfinished refresh task before loading again, so only
		// the newest request is left running.
		isLocal = true;
		currentPage = 1;
		if (refreshTask != null
				&& refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
			refreshTask.cancel(true);
		}
		
		// Reuses the last fix when one exists. Otherwise it waits for a new fix, whose callback
		// triggers the refresh.
		if(locationModel != null){
			refreshTopic(locationModel);
		}else{
			locationUtil.startLocation();
		}
	}


}
