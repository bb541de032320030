/*
 * Shows a pull-to-refresh list of user records for one type and board id, loaded one page at a
 * time through two abstract fetch methods that a subclass supplies. A refresh sets currentPage
 * back to 1 and replaces the list. A load-more raises currentPage and appends the new page. Both
 * do the fetch in an AsyncTask and then update the adapter, the bottom footer state and
 * userInfoList on the UI thread. The search box text, read when each task starts, decides whether
 * the plain fetch or the keyword fetch is used, and the icon URLs of the list feed the base
 * class's bitmap recycling.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.BannedShieldedUserListAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCForumSearchUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannedShieldedManageActivity extends
		BaseListViewActivity implements MCConstant {

	protected LayoutInflater inflater;
	protected PullToRefreshListView pullToRefreshListView;

	protected TextView titleText;
	private Button backBtn;
	protected Button searchBtn;
	protected EditText searchEdit;

	/**
	 * type and boardId are handed to the adapter by value in initViews and to both fetch methods,
	 * so a subclass must set them before initViews runs.
	 */
	protected int type;
	protected int boardId;

	protected BannedShieldedUserListAdapter adapter;
	protected List<UserInfoModel> userInfoList;
	/**
	 * This is a 1-based page number shared by both tasks: a refresh sets it to 1, and a load-more
	 * raises it before fetching and lowers it again on an error or null result.
	 */
	protected int currentPage = 1;
	/**
	 * This field hides BaseListViewActivity.pageSize; the two tasks are given this one.
	 */
	protected int pageSize = 20;
	/**
	 * Holds the icon URLs picked out after the last successful refresh; their bitmaps are recycled
	 * when the next refresh starts.
	 */
	private List<String> refreshimgUrls;

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_banned_shielded_manage_activity"));

		titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));
		searchEdit = (EditText) findViewById(resource.getViewId("mc_forum_search_edit"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));

		// The adapter is built from inflater and userInfoList, which initData creates, so initData
		// must have run before this point.
		adapter = new BannedShieldedUserListAdapter(this, type, boardId,
				userInfoList, inflater, asyncTaskLoaderImage, mHandler);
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

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before searching so the list below it stays in view.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);//隐藏虚拟键盘
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

				searchClick();

			}

		});

		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box resets its text colour and puts the cursor after the last
				// character.
				searchEdit.setTextColor(resource
						.getColorId("mc_forum_input_normal_text_color"));
				Editable etext = searchEdit.getText();
				Selection.setSelection(etext, etext.length());
			}

		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of Enter is acted on, so one key press starts one
				// search. Returning false lets the EditText still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					searchEdit.setFocusable(false);
					searchEdit.setFocusableInTouchMode(true);

					hideSoftKeyboard();

					searchClick();
				}
				// Focus is turned back on for every key, including right after the Enter branch
				// took it away.
				searchEdit.setFocusable(true);
				return false;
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
	protected void initData() {
		refreshimgUrls = new ArrayList<String>();
		inflater = LayoutInflater.from(this);
		userInfoList = new ArrayList<UserInfoModel>();
	}

	/**
	 * Checks the keywords before searching. Empty text is rejected, and more than 10 characters is
	 * rejected too, so "abcdefghijk" (11) is refused while "abcdefghij" (10) is accepted. Next
	 * comes the MCForumSearchUtil gate, and only then is the list emptied and a refresh started.
	 */
	public void searchClick() {
		String keywords = searchEdit.getText().toString();
		if ("".equals(keywords)) {
			Toast.makeText(this,
					resource.getStringId("mc_forum_no_keywords"),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (keywords.length() > 10) {
			Toast.makeText(
					this,
					resource.getStringId("mc_forum_keywords_length_warn"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!MCForumSearchUtil.isSearchEnable()) {
			Toast.makeText(this,
					resource.getStringId("mc_forum_search_over_times"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A fresh empty list is assigned rather than clearing the old one, so the adapter shows
		// nothing while the refresh task runs.
		userInfoList = new ArrayList<UserInfoModel>();
		adapter.setUserInfoList(userInfoList);
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();

		pullToRefreshListView.onRefreshWithOutListener();
		onRefreshs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses pullToRefreshListView, so it relies on super.onCreate having already built the
		// views.
		pullToRefreshListView.onRefreshWithOutListener();
	}

	@Override
	protected void back() {
		// A back press first dismisses a progress dialog if one is showing; only a back press with
		// no dialog showing finishes the activity.
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			finish();
		}
	}

	public void onLoadMore() {
		// pageSize travels as params[0] and is unboxed from Integer in doInBackground.
		new GetMoreBannedUserInfoAsyncTask().execute(pageSize);
	}

	public void onRefreshs() {
		new RefreshBannedUserInfoAsyncTask().execute(pageSize);
	}

	private class RefreshBannedUserInfoAsyncTask extends
			AsyncTask<Object, Void, List<UserInfoModel>> {

		@Override
		protected List<UserInfoModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];

			return getPage(keywords, pageSize);
		}

		/**
		 * keywords is read from the EditText in onPreExecute, on the UI thread, so doInBackground
		 * never touches the widget.
		 */
		private String keywords;

		@Override
		protected void onPreExecute() {
			currentPage = 1;
			keywords = searchEdit.getText().toString();
			pullToRefreshListView.setSelection(0);

			// Recycles the bitmaps of the icons collected after the previous refresh before new
			// ones are loaded.
			if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
					&& refreshimgUrls.size() > 0) {
				asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
			}
		}

		@Override
		protected void onPostExecute(List<UserInfoModel> userInfoList) {
			pullToRefreshListView.onRefreshComplete();

			// The footer is given 0 when hasNext is 1 or when an error came back, and 3 when the
			// result is empty, null or the last page.
			if (userInfoList != null) {
				if (userInfoList.isEmpty()) {
					pullToRefreshListView
							.onBottomRefreshComplete(3);

				} else {
					// An error comes back as a list whose first item carries an error code. It is
					// shown as a toast and the current list is left unchanged.
					if (!StringUtil.isEmpty(userInfoList.get(0).getErrorCode())) {
						Toast.makeText(
								BaseBannedShieldedManageActivity.this,
								MCForumErrorUtil.convertErrorCode(
										BaseBannedShieldedManageActivity.this,
										userInfoList.get(0).getErrorCode()),
								Toast.LENGTH_SHORT).show();
						pullToRefreshListView
								.onBottomRefreshComplete(0);
					} else {
						// Each item is stamped with currentPage, which is 1 here, before the
						// adapter receives the list.
						updateDataOnPostExecute(userInfoList);
						adapter.setUserInfoList(userInfoList);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						if (userInfoList.get(0).getHasNext() == 1) {
							pullToRefreshListView
									.onBottomRefreshComplete(0);
						} else {
							pullToRefreshListView
									.onBottomRefreshComplete(3);
						}
						BaseBannedShieldedManageActivity.this.userInfoList = userInfoList;
						refreshimgUrls = getRefreshImgUrl(BaseBannedShieldedManageActivity.this.userInfoList);
					}
				}
			} else {
				pullToRefreshListView
						.onBottomRefreshComplete(3);
			}
		}

	}

	private class GetMoreBannedUserInfoAsyncTask extends
			AsyncTask<Object, Void, List<UserInfoModel>> {

		@Override
		protected List<UserInfoModel> doInBackground(Object... params) {
			int pageSize = (Integer) params[0];

			// the loaded page is appended to the current list in onPostExecute
			return getPage(keywords, pageSize);
		}

		private String keywords;

		/**
		 * currentPage is raised here, on the UI thread, before doInBackground reads it through
		 * getPage. After a refresh the first load-more therefore asks for page 2.
		 */
		protected void onPreExecute() {
			keywords = searchEdit.getText().toString();
			currentPage++;
		}

		@Override
		protected void onPostExecute(List<UserInfoModel> userInfoList) {
			if (userInfoList != null) {
				if (userInfoList.isEmpty()) {
					pullToRefreshListView
							.onBottomRefreshComplete(3);
				} else {
					if (!StringUtil.isEmpty(userInfoList.get(0).getErrorCode())) {
						// Rolls back the page so that the next load-more asks for the same page
						// again. For example, a failed page 2 leaves currentPage at 1.
						currentPage--;
						Toast.makeText(
								BaseBannedShieldedManageActivity.this,
								MCForumErrorUtil.convertErrorCode(
										BaseBannedShieldedManageActivity.this,
										userInfoList.get(0).getErrorCode()),
								Toast.LENGTH_SHORT).show();
						pullToRefreshListView
								.onBottomRefreshComplete(0);
					} else {
						updateDataOnPostExecute(userInfoList);
						// The old rows are copied first and the new page after them: 20 existing
						// rows plus a page of 20 give 40. This merged list becomes userInfoList
						// once the adapter has it.
						List<UserInfoModel> resultList = new ArrayList<UserInfoModel>();
						resultList.addAll(BaseBannedShieldedManageActivity.this.userInfoList);
						resultList.addAll(userInfoList);
						adapter.setUserInfoList(resultList);
						adapter.notifyDataSetInvalidated();
						adapter.notifyDataSetChanged();
						if (userInfoList.get(0).getHasNext() == 1) {
							pullToRefreshListView
									.onBottomRefreshComplete(0);
						} else {
							pullToRefreshListView
									.onBottomRefreshComplete(3);
						}
						BaseBannedShieldedManageActivity.this.userInfoList = resultList;
					}

				}
			} else {
				// A null result only rolls back the page number; the footer and the list are left
				// as they are.
				currentPage--;
			}

		}

	}

	/**
	 * The current page of the list, or of its users whose nickname holds the keywords of the
	 * search box when it has some.
	 */
	private List<UserInfoModel> getPage(String keywords, int pageSize) {
		// Runs on the background thread and reads currentPage as it stands at that moment. An
		// empty keyword string selects the plain fetch, and any other text selects the search.
		if ("".equals(keywords)) {
			return getBannedShieldedUser(type, boardId, currentPage, pageSize);
		}
		return searchBannedShieldedUser(type, boardId, keywords, currentPage, pageSize);
	}

	public abstract List<UserInfoModel> getBannedShieldedUser(int type,
			int boardId, int page, int pageSize);

	public abstract List<UserInfoModel> searchBannedShieldedUser(int type,
			int boardId, String keywords, int page, int pageSize);

	/**
	 * Writes the current page number into every item of the given list, in place.
	 */
	public void updateDataOnPostExecute(List<UserInfoModel> UserInfo) {
		int size = UserInfo.size();
		for (int i = 0; i < size; i++) {
			UserInfo.get(i).setPage(currentPage);
		}
	}

	/**
	 * Collects the 100x100 icon URLs of items in the userInfoList field for which isExit finds no
	 * item with the same icon in the given list.
	 */
	private List<String> getRefreshImgUrl(List<UserInfoModel> oldTopicList) {
		List<String> imgUrl = new ArrayList<String>();

		for (int i = 0; i < userInfoList.size(); i++) {
			UserInfoModel userInfo = userInfoList.get(i);

			if (!isExit(userInfo, oldTopicList)) {
				String smallImg = userInfo.getIcon();
				imgUrl.add(AsyncTaskLoaderImage
						.formatUrl(smallImg, "100x100"));
			}
		}
		return imgUrl;
	}

	/**
	 * Returns true at the first item whose icon equals userInfo1's icon; an empty or null icon on
	 * either side never counts as a match.
	 */
	private boolean isExit(UserInfoModel userInfo1,
			List<UserInfoModel> oldUserInfoList) {
		boolean isExit = false;
		int allSize = oldUserInfoList.size();
		for (int i = 0; i < allSize; i++) {
			UserInfoModel userInfo2 = oldUserInfoList.get(i);

			if (!StringUtil.isEmpty(userInfo1.getIcon())
					&& !StringUtil.isEmpty(userInfo2.getIcon())) {
				if (userInfo1.getIcon().equals(userInfo2.getIcon())) {
					isExit = true;
					return isExit;
				}
			}

		}

		return isExit;
	}

	protected List<String> getAllImageURL() {
		return getImageURL(0, userInfoList.size());
	}

	@Override
	protected List<String> getImageURL(int startPosition, int endPosition) {
		List<String> imgUrl = new ArrayList<String>();
		for (int i = startPosition; i < endPosition; i++) {
			String smallImg = userInfoList.get(i).getIcon();
			imgUrl.add(AsyncTaskLoaderImage.formatUrl(smallImg, "100x100"));
		}
		return imgUrl;
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return getAllImageURL();
	}

}
