/*
 * Base for the plaza screens: it resolves resources by name through MCResource and gives
 * subclasses a Handler bound to the main thread, a short toast helper and keyboard helpers.
 */
package com.brasanix.plaza.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.forum.android.util.MCResource;

/**
 * The plaza screens' base: onCreate runs initData, initViews and initWidgetActions in that order.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected MCResource adResource;
	protected Handler mHandler;

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void initWidgetActions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are set before the three hooks run, so initData, initViews and
		// initWidgetActions can use them; called any later, they would still be null inside the
		// hooks.
		adResource = MCResource.getInstance(this);
		mHandler = new Handler();
		initData();
		initViews();
		initWidgetActions();
	}

	/**
	 * key is a string resource name such as "mc_plaza_load_fail", not the text itself. Callers on
	 * worker threads reach it through mHandler.
	 */
	public void warById(String key) {
		Toast.makeText(this, adResource.getStringId(key), Toast.LENGTH_SHORT)
				.show();
	}

	protected void hideSoftKeyboard() {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void showSoftKeyboard(View view) {
		// The view takes focus first because the input method attaches to the focused view.
		view.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
