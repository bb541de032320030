/*
 * Shows one search's results. requestData runs the search service on a worker thread and posts the
 * result through mHandler to showResult, which refills searchList and redraws the adapter. Both
 * the layout and the list view are chosen by name through two overridable methods, so
 * PlazaSearchFallWallFragment reuses all of this with its own layout. requestData must come after
 * onCreateView, because showResult uses the adapter created there.
 */
package com.brasanix.plaza.android.ui.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.ad.android.util.StringUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.plaza.android.service.impl.SearchServiceImpl;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.BaseFragmentActivity;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;
import com.brasanix.plaza.android.ui.activity.model.PlazaSearchKeyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a search as a list; a tapped result goes to the host's PlazaDelegate.
 */
public class PlazaSearchListFragment extends Fragment {
	/**
	 * Each search asks only for the first page, of this many results.
	 */
	private static final int PAGE_SIZE = 20;
	private Handler mHandler;
	private MCResource adResource;
	private List<SearchModel> searchList = new ArrayList<SearchModel>();
	private SearchAdapter adapter;

	/** For the fragment manager, which recreates fragments with no arguments. */
	public PlazaSearchListFragment() {
		// new Handler() binds to the looper of the thread that builds the fragment, and results
		// are posted to that thread.
		this(new Handler());
	}

	public PlazaSearchListFragment(Handler handler) {
		mHandler = handler;
	}

	protected String getLayoutName() {
		return "mc_plaza_search_list_fragment";
	}

	protected String getListViewName() {
		return "pull_refresh_list";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adResource = MCResource.getInstance(getActivity());
		View view = inflater.inflate(adResource.getLayoutId(getLayoutName()),
				container, false);
		// Cast to AbsListView so the plain list and the subclass's wall take the same adapter and
		// click listener; the named view must therefore be an AbsListView.
		AbsListView listView = (AbsListView) view.findViewById(adResource
				.getViewId(getListViewName()));
		adapter = new SearchAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes searchList, the adapter's data. The host's delegate decides
				// what a tapped result opens.
				PlazaConfig.getInstance().getPlazaDelegate()
						.onSearchItemClick(getActivity(), searchList.get(position));
			}
		});
		return view;
	}

	/**
	 * Searches in the background and shows the first page; an empty keyword is refused.
	 */
	public void requestData(final PlazaSearchKeyModel keyModel) {
		// The activity is read on the calling thread and kept, because the worker and the posted
		// runnable still need it after this method returns.
		final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		if (StringUtil.isEmpty(keyModel.getKeyWord())) {
			activity.warById("mc_plaza_search_no_keyword");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Requests page 1 with board id 0 and filter type 0; the key model's search mode
				// is sent as the sort type.
				final List<SearchModel> result = new SearchServiceImpl(activity)
						.getSearchList(keyModel.getBaikeType(),
								keyModel.getKeyWord(), 0, 1, PAGE_SIZE,
								keyModel.getForumKey(), keyModel.getSearchMode(), 0);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showResult(activity, result);
					}
				});
			}
		}.start();
	}

	private void showResult(BaseFragmentActivity activity, List<SearchModel> result) {
		// The list is cleared first, so a failed or empty search never leaves the previous results
		// on screen.
		searchList.clear();
		// A first result that carries an error code means the request failed. For example, one
		// model with an error code gives the fail toast and an empty list, while an empty result
		// gives the no-result toast.
		if (!result.isEmpty() && !StringUtil.isEmpty(result.get(0).getErrorCode())) {
			activity.warById("mc_plaza_search_fail");
		} else if (result.isEmpty()) {
			activity.warById("mc_plaza_search_no_result");
		} else {
			searchList.addAll(result);
		}
		adapter.notifyDataSetChanged();
	}

	private class SearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		SearchAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(adResource
						.getLayoutId("mc_plaza_search_list_fragment_item"), parent, false);
			}
			SearchModel model = searchList.get(position);
			((TextView) convertView.findViewById(adResource.getViewId("title_text")))
					.setText(model.getTitle());
			((TextView) convertView.findViewById(adResource.getViewId("describe_text")))
					.setText(model.getContent());
			return convertView;
		}
	}
}
