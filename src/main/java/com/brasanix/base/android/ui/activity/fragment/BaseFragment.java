/*
 * Base fragment that sets up shared services in onCreateView and runs the subclass hooks in a
 * fixed order: initData, then initViews, whose returned view becomes the view field, then
 * initWidgetActions, then theming. It also gives helpers for a cancellable progress dialog, the
 * soft keyboard, toasts and back handling. On destroy it recycles the image bitmaps the subclass
 * lists. The image loader and the ad GIF helper are both keyed by this fragment's toString, so
 * creation and teardown address the same instance.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.Collection;

/**
 * @description fragment的基类
 *
 */
public abstract class BaseFragment extends Fragment {
	protected Activity activity;
	protected String appKey;

	protected View view;
	private InputMethodManager imm;

	protected ProgressDialog myDialog;
	protected MCResource mcResource;
	protected AsyncTaskLoaderImage asyncTaskLoaderImage;
	protected MCThemeResource themeResource;

	protected Handler mHandler;

	/**
	 * Parsed from the string resource mc_forum_ad_num in onCreateView; holds 0 until then.
	 */
	protected int AD_NUM;

	/**
	 * Back first dismisses a visible progress dialog; only when none is showing does it finish the
	 * host activity.
	 */
	protected void back() {
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			activity.finish();
		}

	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		notificationManager.cancel(3);
		notificationManager.cancel(2);
	}

	/**
	 * URLs whose bitmaps onDestroy releases through the shared image loader.
	 */
	protected abstract Collection<String> getAllImageURL();

	protected void hideProgressDialog() {
		if (myDialog != null) {
			myDialog.cancel();
		}

	}

	/**
	 * imm is set in onCreateView, so this must only be called after the view is created; it does
	 * nothing when no view has focus.
	 */
	public void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected abstract void initData();

	protected abstract View initViews(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initWidgetActions();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();

		appKey = new ForumServiceImpl().getForumKey(activity);

		mcResource = MCResource.getInstance(getActivity()
				.getApplicationContext());
		themeResource=MCThemeResource.getInstance(getActivity()
				.getApplicationContext(),"packageName");
		mHandler = new Handler();

		asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(getActivity()
				.getApplicationContext(), toString());

		// initData runs before initViews, so subclasses can prepare paths and services their views
		// need; imm is fetched only after initViews, so the keyboard helpers must not run inside
		// initViews.
		initData();
		view = initViews(inflater, container, savedInstanceState);

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		initWidgetActions();
		// Integer.valueOf throws NumberFormatException if the resource text is not a whole number,
		// which aborts view creation.
		AD_NUM = Integer.valueOf(activity.getResources().getString(
				mcResource.getStringId("mc_forum_ad_num")));
		onTheme();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		asyncTaskLoaderImage.recycleBitmaps(getAllImageURL());
		MCAdExhibitionHelper.resetGifView(getActivity(), toString());
		
	}
	
	/**
	 * Fragment has no key callback of its own, so this runs only when the host passes key events
	 * in; it returns true for back to mark the event as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hook for subclasses, empty here, called on every stop.
		unregBroadcastReceiver();
	}

	protected void onTheme() {
		try {
			// Any missing view or theme resource throws here and is ignored, so fragments without
			// the standard top bar keep their default look.
			view.findViewById(
					mcResource.getViewId("mc_forum_top_bar_box"))
					.setBackgroundDrawable(
							themeResource.getDrawable("mc_forum_top_bar_bg"));//标题栏背景
			view.findViewById(mcResource.getViewId("mc_forum_back_btn"))
					.setBackgroundDrawable(
							themeResource
									.getDrawable("mc_forum_top_bar_button1")); //返回键
			((TextView) view.findViewById(mcResource
					.getViewId("mc_forum_title_text")))
					.setTextColor(themeResource.getColor("mc_forum_tool_bar_normal_color"));//标题颜色
		} catch (Exception e) {

		}
	}

	/**
	 * message is a string resource name looked up through mcResource, not display text; task may
	 * be null.
	 */
	protected void showProgressDialog(String message, final AsyncTask task) {
		myDialog = new ProgressDialog(getActivity());
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle(getResources().getString(
				mcResource.getStringId("mc_forum_dialog_tip")));
		myDialog.setMessage(getResources().getString(
				mcResource.getStringId(message)));
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Every key is consumed; back closes the dialog and cancels the task if it is
				// still pending or running, with interruption allowed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if(task!=null && task.getStatus() != AsyncTask.Status.FINISHED){
						task.cancel(true);
					}
					
				}

				return true;
			}
		});
		myDialog.show();
	}

	public void showSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null)
			imm.showSoftInput(getActivity().getCurrentFocus(),
					InputMethodManager.SHOW_IMPLICIT);
	}

	public void showSoftKeyboard(View v) {
		v.requestFocus();
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	protected void unregBroadcastReceiver() {

	}

	/**
	 * messageId is a resource name, not text.
	 */
	protected void warnMessageById(String messageId) {
		Toast.makeText(activity, mcResource.getStringId(messageId),
				Toast.LENGTH_SHORT).show();
	}

	protected void warnMessageByStr(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
