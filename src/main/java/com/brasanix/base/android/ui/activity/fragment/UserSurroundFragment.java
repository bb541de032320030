/*
 * Shows a paged list of nearby users, loaded by the current location. On creation it first shows
 * the local list from the user service; if that list is null, it starts a location lookup whose
 * success triggers a page-1 load through loader id 1. Pull-to-refresh reloads page 1, and the
 * bottom refresh loads the next page through loader id 2. Both loaders end in onLoadFinished,
 * which routes to onRefreshDone or onMoreDone. Those methods update the shared list, the adapter,
 * currentPage and the list's footer state.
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

import com.baidu.location.BDLocation;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.ui.activity.adapter.FriendAdapter;
import com.brasanix.base.android.ui.activity.adapter.FriendAdapter.FriendsClickListener;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.BaseAsyncTaskLoader;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSurroundFragment extends BaseListViewFragment implements
		LoaderManager.LoaderCallbacks<List<UserInfoModel>> {

	private PullToRefreshListView pullToRefreshListView;
	private FriendAdapter adapter;
	private List<UserInfoModel> surroundUserInfoList;
	private LocationUtil locationUtil;
	/**
	 * One-based page of the last successful load; onLoadMore raises it before loading, and a
	 * failed or null result lowers it again.
	 */
	private int currentPage = 1;
	private boolean isHasFooter = false;
	private UserService userService;
	private long userId;
	private int FLAG_SURROUND_USER_STATUS = 2;
	private int pageSize = 20;
	private FriendsClickListener friendsClickListener;
	private LocationModel locationModel;
	/**
	 * Icon URLs of users dropped by the last refresh; the next pull-to-refresh passes them to
	 * recycleBitmaps.
	 */
	private List<String> refreshimgUrls;
	private MCAdHelper mcAdHelper;

	// Icon urls of the current list that are not present in the given list
	private List<String> getRefreshImgUrl(List<UserInfoModel> list) {
		// Must run before surroundUserInfoList is replaced, so it holds the old list; e.g. old
		// icons A, B and new icons B, C give only A's URL.
		List<String> refreshImgUrls = new ArrayList<String>();
		for (int index = 0; index < surroundUserInfoList.size(); index++) {
			UserInfoModel model = surroundUserInfoList.get(index);
			if (!isExit(model, list)) {
				refreshImgUrls.add(AsyncTaskLoaderImage.formatUrl(
						model.getIcon(), "100x100"));
			}
		}
		return refreshImgUrls;
	}

	private void initLocationUtil(Context context) {
		locationUtil = new LocationUtil(getActivity(), true,
				new LocationUtil.LocationDelegate() {
					@Override
					public void onReceivePoi(boolean arg0, List<String> arg1) {
					}

					@Override
					public void locationResults(final BDLocation loc) {
						// Only network or GPS fixes start a load; the three error types warn and
						// rebuild the adapter, and any other type is ignored.
						if (loc.getLocType() == BDLocation.TypeNetWorkLocation
								|| loc.getLocType() == BDLocation.TypeGpsLocation) {
							// Kept so later refreshes and load-more calls reuse this location
							// without another lookup.
							locationModel = locationUtil.getLocation();
							refresh(locationModel);
						} else if (loc.getLocType() == BDLocation.TypeServerError) {
							warnMessageById("mc_forum_location_fail_warn");
							updateLocationFail();
						} else if (loc.getLocType() == BDLocation.TypeNetWorkException) {
							warnMessageById("mc_forum_location_fail_warn");
							updateLocationFail();
						} else if (loc.getLocType() == BDLocation.TypeCriteriaException) {
							warnMessageById("mc_forum_location_fail_warn");
							updateLocationFail();
						}
					}
				});
	}

	// Whether a user with the same non-empty icon is in the list
	private boolean isExit(UserInfoModel model, List<UserInfoModel> list) {
		// Users are matched by icon, not by id, and an empty icon never matches, so users without
		// icons are always reported as absent.
		boolean isShow = false;
		final int size = list.size();
		for (int index = 0; index < size; index++) {
			UserInfoModel refreshModel = list.get(index);
			if (!StringUtil.isEmpty(model.getIcon())
					&& !StringUtil.isEmpty(refreshModel.getIcon())) {
				if (model.getIcon().equals(refreshModel.getIcon())) {
					isShow = true;
					break;
				}
			}
		}
		return isShow;
	}

	private void onMoreDone(List<UserInfoModel> list) {
		if (list != null) {
			if (list.isEmpty()) {
				// An empty page and a page whose first item has hasNext other than 1 both end the
				// bottom refresh with 3.
				pullToRefreshListView.onBottomRefreshComplete(3);
			} else {
				// An error is carried in the error code of the first element, not as a null list.
				if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
					// Rolls back the increment in onLoadMore so the same page is asked for again,
					// e.g. page 2 fails and currentPage goes from 2 back to 1.
					currentPage--;
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, list.get(0)
							.getErrorCode()));
					pullToRefreshListView.onBottomRefreshComplete(0);
				} else {
					// Builds a new list of old plus new users, and only then replaces the field,
					// so the adapter and the field end up sharing the same list.
					List<UserInfoModel> loadUrls = new ArrayList<UserInfoModel>();
					loadUrls.addAll(surroundUserInfoList);
					loadUrls.addAll(list);
					adapter.setUserInfoList(loadUrls);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					if (list.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					surroundUserInfoList = loadUrls;
				}
			}
		} else {
			currentPage--;
		}
	}

	/**
	 * The parameter shadows the field, and the field is assigned only at the end, after
	 * getRefreshImgUrl has compared the old field against the new list.
	 */
	private void onRefreshDone(List<UserInfoModel> surroundUserInfoList) {
		pullToRefreshListView.onRefreshComplete();
		if (surroundUserInfoList != null) {
			if (surroundUserInfoList.isEmpty()) {
				pullToRefreshListView.onBottomRefreshComplete(3);
			} else {
				if (!StringUtil.isEmpty(surroundUserInfoList.get(0).getErrorCode())) {
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity,
									surroundUserInfoList.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onBottomRefreshComplete(0);
				} else {
					pullToRefreshListView.setAdapter(adapter);
					refreshimgUrls = getRefreshImgUrl(surroundUserInfoList);
					adapter.setUserInfoList(surroundUserInfoList);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();

					// Called again after the adapter is updated, on top of the call at the start
					// of the method.
					pullToRefreshListView.onRefreshComplete();

					if (surroundUserInfoList.get(0).getHasNext() == 1) {
						pullToRefreshListView.onBottomRefreshComplete(0);
					} else {
						pullToRefreshListView.onBottomRefreshComplete(3);
					}
					this.surroundUserInfoList = surroundUserInfoList;
					// A successful refresh restarts paging, so the next onLoadMore asks for page
					// 2.
					currentPage = 1;
				}
			}
		} else {
			// A null result, unlike an empty one, shows a message and leaves the list and paging
			// untouched.
			Toast.makeText(
					activity,
					getString(mcResource.getStringId("mc_forum_no_follow_user")),
					Toast.LENGTH_LONG).show();
		}
	}

	private void refresh(LocationModel locationModel) {
		if (locationModel != null) {
			Bundle args = new Bundle();
			args.putInt("page", 1);
			args.putInt("pageSize", pageSize);
			args.putSerializable("locationModel", locationModel);

			// initLoader would hand back an existing loader with its old arguments, so later calls
			// use restartLoader to load with the current location.
			Loader<List<UserInfoModel>> loader = getLoaderManager().getLoader(1);
			if (loader == null) {
				getLoaderManager().initLoader(1, args, this);
			} else {
				getLoaderManager().restartLoader(1, args, this);
			}
		}
	}

	private void updateLocationFail() {
		// The flag limits the adapter rebuild to the first location failure.
		if (!isHasFooter) {
			isHasFooter = true;
			adapter = new FriendAdapter(activity, surroundUserInfoList,
					mHandler, asyncTaskLoaderImage, LayoutInflater.from(activity),
					FLAG_SURROUND_USER_STATUS, null, 0, 0, null);
			adapter.setClickListener(friendsClickListener);
			pullToRefreshListView.setAdapter(adapter);
		}
	}

	@Override
	protected List<String> getAllImageURL() {
		return getImageURL(0, surroundUserInfoList.size());
	}

	public FriendsClickListener getFriendsClickListener() {
		return friendsClickListener;
	}

	@Override
	protected List<String> getImageURL(int start, int end) {
		List<String> imageUrls = new ArrayList<String>();
		for (int index = start; index < end; index++) {
			imageUrls.add(AsyncTaskLoaderImage.formatUrl(
					surroundUserInfoList.get(index).getIcon(), "100x100"));
		}
		return imageUrls;
	}

	@Override
	protected void initData() {
		surroundUserInfoList = new ArrayList<UserInfoModel>();
		initLocationUtil(activity);
		refreshimgUrls = new ArrayList<String>();
		// Login user id is read once here, and every load uses it.
		mcAdHelper = new MCAdHelper(getActivity());

		userService = new UserServiceImpl(activity);
		userId = userService.getLoginUserId();
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_user_friends_fragment"),
				container, false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(mcResource.getViewId("mc_forum_lv"));
		// The adapter starts with the same list object as the field, which is empty at this point.
		adapter = new FriendAdapter(activity, surroundUserInfoList, mHandler,
				asyncTaskLoaderImage, inflater, FLAG_SURROUND_USER_STATUS, null,
				0, 0, null);
		adapter.setClickListener(friendsClickListener);
		pullToRefreshListView.setAdapter(adapter);

		return view;
	}

	@Override
	protected void initWidgetActions() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The size check repeats isEmpty; both only guard against an empty or null
						// list.
						if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
								&& refreshimgUrls.size() > 0) {
							asyncTaskLoaderImage
									.recycleBitmaps(refreshimgUrls);
						}
						// With no location yet, the refresh waits for the location callback, which
						// then calls refresh itself.
						if (locationModel != null) {
							refresh(locationModel);
						} else {
							locationUtil.startLocation();
						}
					}
				});
		pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

			@Override
			public void onRefresh() {
				onLoadMore();
			}
		});

		// listOnScrollListener comes from the base class.
		pullToRefreshListView.setScrollListener(listOnScrollListener);
	}

	@Override
	public Loader<List<UserInfoModel>> onCreateLoader(int id, Bundle args) {
		int page = args.getInt("page");
		int pageSize = args.getInt("pageSize");
		LocationModel locationModel = (LocationModel) args
				.getSerializable("locationModel");

		// Page, page size and location come only from the bundle, so each restart gets the values
		// set by refresh or onLoadMore.
		return new RefreshUserSurroundListTask(getActivity(), userId,
				locationModel, page, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Uses currentPage, which is 1 at creation, to read the first local page.
		List<UserInfoModel> surroudUser = userService.getLocalSurroudUser(
				userId, currentPage, pageSize);
		if (surroudUser == null) {
			locationUtil.startLocation();
		} else {
			onRefreshDone(surroudUser);
		}
		// Returns the view field that initViews assigns.
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationUtil != null) {
			// Stops location lookups started by this fragment so no callback arrives after it is
			// destroyed.
			locationUtil.stopLocation();
		}
	}

	@Override
	public void onLoadFinished(Loader<List<UserInfoModel>> loader,
			List<UserInfoModel> data) {
		// Id 1 is the refresh loader and any other id is treated as load-more; only ids 1 and 2
		// are created here.
		if (loader.getId() == 1) {
			onRefreshDone(data);
		} else {
			onMoreDone(data);
		}
	}

	public void onLoadMore() {
		// Without a location the bottom refresh ends at once with 0, and a lookup starts;
		// currentPage is not raised.
		if (locationModel == null) {
			pullToRefreshListView.onBottomRefreshComplete(0);
			locationUtil.startLocation();
			return;
		}
		currentPage++;
		Bundle args = new Bundle();
		args.putInt("page", currentPage);
		args.putInt("pageSize", pageSize);
		args.putSerializable("locationModel", locationModel);

		Loader<List<UserInfoModel>> loader = getLoaderManager().getLoader(2);
		if (loader == null) {
			getLoaderManager().initLoader(2, args, this);
		} else {
			getLoaderManager().restartLoader(2, args, this);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<UserInfoModel>> loader) {
		loader.reset();
	}

	public void setFriendsClickListener(FriendsClickListener friendsClickListener) {
		this.friendsClickListener = friendsClickListener;
	}

	public static class RefreshUserSurroundListTask extends
			BaseAsyncTaskLoader<List<UserInfoModel>> {
		private long userId;
		private LocationModel locationModel;
		/**
		 * Both values are overwritten by the five-argument constructor; radius is set by neither
		 * constructor, so it is always 0.
		 */
		private int page = 0;
		private int pageSize = 0;
		private int radius = 0;

		public RefreshUserSurroundListTask(Context context) {
			super(context);
		}

		public RefreshUserSurroundListTask(Context context, long userId,
				LocationModel locationPointModel, int page, int pageSize) {
			super(context);
			this.userId = userId;
			this.locationModel = locationPointModel;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		public List<UserInfoModel> loadInBackground() {
			// Runs on the loader's background thread, with a new service built from the loader's
			// context.
			UserService userService = new UserServiceImpl(getContext());
			return userService.getSurroudUser(
					userId, locationModel.getLongitude(),
					locationModel.getLatitude(), radius, page, pageSize);
		}

	}
}
