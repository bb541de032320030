package com.brasanix.plaza.android.ui.activity.delegate;

import android.content.Context;

import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;

/**
 * Holds the host app's delegate, which the host sets before it starts PlazaActivity.
 */
public class PlazaConfig {
	private static PlazaConfig plazaConfig;
	private PlazaDelegate plazaDelegate;

	public static synchronized PlazaConfig getInstance() {
		if (plazaConfig == null) {
			plazaConfig = new PlazaConfig();
		}
		return plazaConfig;
	}

	public PlazaDelegate getPlazaDelegate() {
		return plazaDelegate;
	}

	public void setPlazaDelegate(PlazaDelegate plazaDelegate) {
		this.plazaDelegate = plazaDelegate;
	}

	/**
	 * How the plaza reaches back into the host app.
	 */
	public interface PlazaDelegate {
		/** The logged-in user's id, 0 when none. */
		long getUserId(Context context);

		/** True when the host has handled Back itself. */
		boolean onPlazaBackPressed(Context context);

		void onSearchItemClick(Context context, SearchModel searchModel);

		void onAppItemClick(Context context, PlazaAppModel plazaAppModel);
	}
}
