package com.brasanix.base.android.ui.activity.asyncTaskLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskLoaderTest {

	private static final AtomicInteger loads = new AtomicInteger();

	/** Like the feed and nearby-user loaders: only says how to load. */
	public static class CountingLoader extends BaseAsyncTaskLoader<String> {
		public CountingLoader(Context context) {
			super(context);
		}

		@Override
		public String loadInBackground() {
			return "page " + loads.incrementAndGet();
		}
	}

	private final List<String> delivered = new ArrayList<String>();

	private final LoaderManager.LoaderCallbacks<String> callbacks = new LoaderManager.LoaderCallbacks<String>() {
		public Loader<String> onCreateLoader(int id, Bundle args) {
			return new CountingLoader(activity);
		}

		public void onLoadFinished(Loader<String> loader, String data) {
			delivered.add(data);
		}

		public void onLoaderReset(Loader<String> loader) {
		}
	};

	private FragmentActivity activity;

	private void waitForDeliveries(int count) throws InterruptedException {
		for (int i = 0; i < 200 && delivered.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void initLoaderLoadsAndDeliversAndAScreenComingBackDoesNotLoadAgain() throws Exception {
		loads.set(0);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = controller.get();

		// As the fragments do in onActivityCreated: initLoader on a started screen.
		activity.getSupportLoaderManager().initLoader(1, null, callbacks);
		waitForDeliveries(1);
		assertEquals("[page 1]", delivered.toString());

		// Leaving the screen and coming back keeps the result: no second load, so a list that
		// appends what a loader delivers does not get the page twice.
		controller.pause().stop().restart().start().resume();
		waitForDeliveries(2);
		assertEquals("[page 1]", delivered.toString());
		assertEquals(1, loads.get());
	}
}
