package com.brasanix.plaza.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plaza tests share: the start the forum's navigation bar makes (DefaultForumConfigImpl
 * .initNav, which is not in the build yet), with a host delegate of the test's own.
 */
public class PlazaTestSupport {

	public static final long USER_ID = 7;

	/** Stands in for the forum's delegate and keeps what the plaza hands it. */
	public static class HostDelegate implements PlazaConfig.PlazaDelegate {
		public boolean takesBack;
		public int backs;
		public final List<SearchModel> searchItems = new ArrayList<SearchModel>();

		@Override
		public long getUserId(Context context) {
			return USER_ID;
		}

		@Override
		public boolean onPlazaBackPressed(Context context) {
			backs++;
			return takesBack;
		}

		@Override
		public void onSearchItemClick(Context context, SearchModel searchModel) {
			searchItems.add(searchModel);
		}

		@Override
		public void onAppItemClick(Context context, PlazaAppModel plazaAppModel) {
		}
	}

	/** Sets the delegate, then builds the intent as initNav does. */
	public static Intent startPlaza(Context context, HostDelegate delegate, String forumKey) {
		PlazaConfig.getInstance().setPlazaDelegate(delegate);
		Intent intent = new Intent(context, PlazaActivity.class);
		IntentPlazaModel plazaIntentModel = new IntentPlazaModel();
		plazaIntentModel.setForumId(1);
		plazaIntentModel.setForumKey(forumKey);
		plazaIntentModel.setUserId(USER_ID);
		plazaIntentModel.setSearchTypes(new int[] { 1 });
		intent.putExtra("plazaIntentModel", plazaIntentModel);
		return intent;
	}
}
