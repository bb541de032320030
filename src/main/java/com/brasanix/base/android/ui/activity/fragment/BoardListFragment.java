/*
 * Shows the forum's board categories in an expanded ExpandableListView, with a footer that offers
 * a manual refresh and shows the last update time, and with ads supplied to the adapter.
 * ObtainForumInfoTask does the loading. On creation it reads cached forum info and falls back to
 * the network; pull-down and footer refreshes go straight to the network. Its worker step also
 * requests ads for the loaded categories. Its result step saves the refresh time through
 * endUpdate, replaces the displayed categories and rebuilds the footer. When the shown data came
 * from the cache, UpdateForumInfoTask then updates forum info in the background.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.BoardListAdapter;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BoardListFragment extends BasePullDownListFragment implements
		MCConstant, MCAdInitDataDelegate {

	private Activity activity;
	private BoardService boardService;
	private BoardListAdapter boardListAdapter;
	private ForumModel forumModel;
	private View statusView;
	public RelativeLayout transparentLayout;
	public RelativeLayout publishTypeBox;

	private ExpandableListView boardListView;
	private TextView refreshText;
	private TextView lastUpdateText;
	private LinearLayout refreshView;

	private MCAdHelper mcAdHelper;

	/**
	 * The worker thread sets this to true only when cached data was found, which triggers the
	 * background forum-info update after display.
	 */
	private boolean isNeedNetUpdate = true;

	/**
	 * Read from the hosting activity's meta-data in initData; it stays false when that lookup
	 * fails.
	 */
	private boolean isStartHeartBeatService = false;

	@Override
	protected View initViews(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		view = layoutInflater.inflate(mcResource
				.getLayoutId("mc_forum_board_list_fragment"), null);

		initListView(view);
		// initListView binds mListView to the same view id, so this is the same list cast to its
		// subtype.
		boardListView = (ExpandableListView) mListView;

		String boardName = "";
		try {
			boardName = getString(mcResource.getStringId("app_name"));
		} catch (Exception e) {
		}
		if (StringUtil.isEmpty(boardName)) {
			boardName = getString(mcResource
					.getStringId("mc_forum_default_title_name"));
		}

		initStatusView();
		initRefreshView();

		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		boardListView.addFooterView(statusView);
		// Starts with the empty category list created in initData; the real list arrives later
		// through setBoardCategoryList.
		boardListAdapter = new BoardListAdapter(activity, forumModel
				.getBoardCategoryList(), layoutInflater, mcAdHelper);

		boardListView.setAdapter(boardListAdapter);

		// true asks the task to prefer cached forum info over the network.
		new ObtainForumInfoTask().execute(new Boolean[] { true });
		
		return view;
	}

	@Override
	protected void initData() {
		activity = getActivity();

		mcAdHelper = new MCAdHelper(activity);

		boardService = new BoardServiceImpl(activity);
		forumModel = new ForumModel();
		forumModel.setBoardCategoryList(new ArrayList<BoardCategoryModel>());

		try {
			ActivityInfo ai = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(),
					PackageManager.GET_META_DATA);

			// A missing key reads as false. Missing meta-data throws, the exception is caught
			// below, and the flag stays false.
			isStartHeartBeatService = ai.metaData
					.getBoolean("isStartHeartBeatService");

			if (isStartHeartBeatService) {
				MCForumHelper.prepareToLaunchForum(activity);
			}
		} catch (Exception e) {
			// IGNORE
		}
	}

	@Override
	protected void initWidgetActions() {
	}

	@Override
	protected void onTheme() {
		super.onTheme();
	}

	private void expandAllView() {
		int groupCount = boardListAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			boardListView.expandGroup(i);
		}
	}

	private void initStatusView() {
		statusView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				mcResource.getLayoutId("mc_forum_board_foot_item"), null);
	}

	private void initRefreshView() {
		refreshView = (LinearLayout) statusView
				.findViewById(mcResource.getViewId("mc_forum_refresh_box"));
		refreshText = (TextView) statusView
				.findViewById(mcResource.getViewId("mc_forum_refresh_text"));
		lastUpdateText = (TextView) statusView
				.findViewById(mcResource
						.getViewId("mc_forum_last_update_text"));
	}

	private void updateStatusText() {
		statusView.setVisibility(View.VISIBLE);
	}

	private void updateRefreshView() {
		// The listener is set again after every completed load. A click shows the loading text,
		// hides the date and starts a network-only load.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshText.setText(mcResource.getStringId("mc_forum_loading"));
				lastUpdateText.setVisibility(View.INVISIBLE);
				new ObtainForumInfoTask().execute(new Boolean[] { false });
			}
		});
		refreshText.setText(mcResource.getStringId("mc_forum_refresh"));
		// endUpdate has just saved this date in onPostExecute, so the footer shows the time of the
		// load that just finished.
		long dateLong = SharedPreferencesDB.getInstance(activity)
				.getListLastUpdateDate(getClass().getName());

		String lastUpdateStr = MCStringBundleUtil.resolveString(mcResource
				.getStringId("mc_forum_last_update"),
				MCStringBundleUtil.timeToString(activity, dateLong), activity);
		lastUpdateText.setText(lastUpdateStr);
		lastUpdateText.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<String> getAllImageURL() {
		return null;
	}

	@Override
	public void getDataDoInBackground(List dataList, int currentPage) {
		int adDataSize = dataList.size();
		// Ad positions are consecutive from a base read from a string resource. For example, a
		// base of 10 with 3 categories asks for positions 10, 11 and 12.
		int positionId = new Integer(activity.getResources().getString(
				mcResource.getStringId("mc_forum_board_list_postion")));
		List<Integer> ads = new ArrayList<Integer>();
		for (int i = 0; i < adDataSize; i++) {
			ads.add(new Integer(positionId + i));
		}
		// Called on the task's worker thread through getAd; the delegate passes the fetched ads to
		// the adapter, which then redraws.
		MCAdExhibitionHelper.getAdData(activity, activity.toString(), true, ads,
				mcAdHelper, null, new MCAdGetViewDelegate() {
					@Override
					public void updateMCAdView(List<AdModel> list) {
						boardListAdapter.setAdList(list);
						boardListAdapter.notifyDataSetInvalidated();
						boardListAdapter.notifyDataSetChanged();
					}
				}, appKey);
	}

	@Override
	public void initDataOnPreExecute() {
		// Empties the adapter's ad list at the start of each load; ads come back only when the
		// worker's ad request delivers them.
		boardListAdapter.setAdList(new ArrayList<AdModel>());
	}

	@Override
	public void updateDataOnPostExecute(List dataList) {
	}

	// ***************内部类*************************//
	private class ObtainForumInfoTask extends
			AsyncTask<Boolean, Void, ForumModel> {

		@Override
		protected void onPreExecute() {
			// Disables pulling and shows the header as loading; endUpdate in onPostExecute
			// re-enables it.
			onHeadLoading();
			boardListView.setSelection(0);
			initDataOnPreExecute();
		}

		@Override
		protected ForumModel doInBackground(Boolean... params) {
			boolean isFromCache = params[0];
			ForumModel forumModelLocal = null;
			// Cache first: only a null cached result falls back to the network, and in that case
			// no follow-up update is scheduled.
			if (isFromCache) {
				forumModelLocal = boardService.getForumInfo();
				isNeedNetUpdate = true;
				if (forumModelLocal == null) {
					forumModelLocal = boardService.getForumInfoByNet();
					isNeedNetUpdate = false;
				}
			} else {
				forumModelLocal = boardService.getForumInfoByNet();
				isNeedNetUpdate = false;
			}
			// Running the ad request here keeps it off the UI thread.
			getAd(forumModelLocal);
			return forumModelLocal;
		}

		@Override
		protected void onPostExecute(ForumModel forumModel) {

			// Called before any outcome check, so the header is reset and the date saved even when
			// the load failed.
			endUpdate();
			if (forumModel != null) {
				// A non-empty error code marks a failed request; the previous categories stay on
				// screen.
				if (!StringUtil.isEmpty(forumModel.getErrorCode())) { 
					Toast.makeText(
							activity,
							MCForumErrorUtil.convertErrorCode(activity,
									forumModel.getErrorCode()),
							Toast.LENGTH_SHORT).show();
				} else {
					BoardListFragment.this.forumModel = forumModel;
					updateStatusText();
					List<BoardCategoryModel> boardCategoryList = forumModel
							.getBoardCategoryList();
					// A null or empty category list leaves the current list untouched.
					if (boardCategoryList != null && boardCategoryList.size()>0) { 
					    boardListAdapter.setBoardCategoryList(boardCategoryList);
	                    boardListAdapter.notifyDataSetInvalidated();
	                    boardListAdapter.notifyDataSetChanged();

	                    expandAllView();
					}
				}
			} else {
				Toast
						.makeText(activity,
								getString(mcResource
										.getStringId("mc_forum_no_board")),
								Toast.LENGTH_SHORT).show();
			}

			// This runs only after a cache hit. The background update refreshes the stored forum
			// info, but the result is not shown until the next load.
			if (isNeedNetUpdate) {
				new UpdateForumInfoTask().execute();
			}

			updateRefreshView();
		}

	}

	private class UpdateForumInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			boardService.updateForumInfo();
			return null;
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh always bypasses the cache.
		new ObtainForumInfoTask().execute(new Boolean[] { false });
	}

	private void getAd(ForumModel forum) {
		// Ads are requested only for a loaded model that has a category list and no error code.
		if (forum != null && forum.getBoardCategoryList() != null
				&& StringUtil.isEmpty(forum.getErrorCode())) {
			getDataDoInBackground(forum.getBoardCategoryList(), 1);
		}
	}
}
