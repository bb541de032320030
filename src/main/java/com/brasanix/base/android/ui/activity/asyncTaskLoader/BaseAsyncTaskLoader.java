package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose subclasses only say how to load (loadInBackground). It loads when it is started
 * and keeps its result, which it hands again to a caller that starts it anew, until it is reset.
 */
public abstract class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

	private D data;

	public BaseAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			return;
		}
		this.data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		}
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		data = null;
	}
}
