/*
 * Shows the plaza's module grid. It first fills the grid from the cached reply, then fetches the
 * modules on a worker thread, stores the reply when it parses, and posts the new list back through
 * mHandler. appList is the adapter's data and changes only on the main thread. A tapped module
 * opens in PlazaWebViewActivity at a URL built from the forum key, the module id and the
 * delegate's user id.
 */
package com.brasanix.plaza.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brasanix.plaza.android.api.PlazaRestfulApiRequester;
import com.brasanix.plaza.android.db.PlazaDbHelper;
import com.brasanix.plaza.android.service.impl.helper.PlazaServiceImplHelper;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The plaza: a search bar and the grid of modules from getSquare.do. The host starts it with an
 * IntentPlazaModel in the "plazaIntentModel" extra, after setting PlazaConfig's delegate.
 */
public class PlazaActivity extends BaseFragmentActivity {
	/**
	 * Supplies the forum key sent with every request and the user id sent with the module fetch.
	 */
	private IntentPlazaModel intentPlazaModel;
	private PlazaDbHelper plazaDbHelper;
	private List<PlazaAppModel> appList = new ArrayList<PlazaAppModel>();
	private View searchBox;
	private GridView plazaGrid;
	private PlazaAdapter adapter;

	@Override
	protected void initData() {
		intentPlazaModel = (IntentPlazaModel) getIntent().getSerializableExtra(
				"plazaIntentModel");
		plazaDbHelper = new PlazaDbHelper(this, "mc_plaza.db");
	}

	@Override
	protected void initViews() {
		setContentView(adResource.getLayoutId("mc_plaza_activity"));
		searchBox = findViewById(adResource.getViewId("base_search_layout"));
		plazaGrid = (GridView) findViewById(adResource.getViewId("plaza_gird"));
		adapter = new PlazaAdapter();
		plazaGrid.setAdapter(adapter);
		// The cached square shows at once; the server's replaces it when it comes.
		showApps(PlazaServiceImplHelper.parsePlazaAppList(plazaDbHelper.getJsonStr()));
		// The fetch starts after the cached grid is shown, so a slow or failed request leaves the
		// cached modules in place.
		loadSquare();
	}

	@Override
	protected void initWidgetActions() {
		searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlazaActivity.this, PlazaSearchActivity.class);
				intent.putExtra("plazaIntentModel", intentPlazaModel);
				startActivity(intent);
			}
		});
		plazaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The user id comes from the delegate at tap time, not from the intent, so the
				// current login is the one used.
				long userId = PlazaConfig.getInstance().getPlazaDelegate()
						.getUserId(PlazaActivity.this);
				Intent intent = new Intent(PlazaActivity.this, PlazaWebViewActivity.class);
				intent.putExtra("web_view_url", PlazaRestfulApiRequester.getPlazaLinkUrl(
						PlazaActivity.this, intentPlazaModel.getForumKey(),
						appList.get(position).getModuleId(), userId));
				startActivity(intent);
			}
		});
	}

	private void loadSquare() {
		new Thread() {
			@Override
			public void run() {
				String jsonStr = PlazaRestfulApiRequester.getPlazaAppModelList(
						PlazaActivity.this, intentPlazaModel.getForumKey(),
						intentPlazaModel.getUserId(), 0);
				final List<PlazaAppModel> list = PlazaServiceImplHelper
						.parsePlazaAppList(jsonStr);
				// Only a reply that parses replaces the cache, so a failed request never
				// overwrites the cached grid used on the next visit.
				if (list != null) {
					plazaDbHelper.setJsonStr(jsonStr);
				}
				// appList and the adapter belong to the main thread, so the result is handed over
				// through mHandler instead of being shown here.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (list != null) {
							showApps(list);
						} else if (appList.isEmpty()) {
							warById("mc_plaza_load_fail");
						}
					}
				});
			}
		}.start();
	}

	private void showApps(List<PlazaAppModel> list) {
		// A null list, from an unreadable cache or reply, leaves the grid as it was instead of
		// clearing it.
		if (list != null) {
			// The list is copied into appList rather than replacing it, because the adapter and
			// the click listener both read appList.
			appList.clear();
			appList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// The host may take Back over; otherwise the plaza closes.
		if (!PlazaConfig.getInstance().getPlazaDelegate().onPlazaBackPressed(this)) {
			super.onBackPressed();
		}
	}

	private class PlazaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						adResource.getLayoutId("mc_plaza_fragment_item"), parent, false);
			}
			((TextView) convertView.findViewById(adResource.getViewId("plaza_grid_item_text")))
					.setText(appList.get(position).getModuleName());
			return convertView;
		}
	}
}
