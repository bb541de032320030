/*
 * Shows a web page whose URL arrives in the intent extra "webViewUrl", with back, forward, refresh
 * and close buttons and a progress bar fed by the page-load progress. initData reads the URL and
 * closes the screen when it is missing. initViews configures the WebView, attaches its clients and
 * starts loading, and initWidgetActions wires the buttons. Clicked links stay inside this WebView
 * through MyWebViewClient, while downloads go to an external browser through downApk. The back key
 * walks the page history before leaving, and onDestroy tears the WebView down.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brasanix.base.android.constant.MCConstant;

import java.util.List;

/**
 * webview控件
 * 
 * 
 */
public class WebViewActivity extends BaseActivity implements MCConstant{

	/**
	 * activity中的进度条
	 */
	private ProgressBar webviewProgressbar;
	/**
	 * 刷新按钮
	 */
	private ImageButton webviewRefreshBtn;
	/**
	 * 加载的网址信息
	 */
	private String webUrl;
	/**
	 * 关闭按钮
	 */
	private ImageButton webviewCloseBtn;
	/**
	 * 向前的按钮
	 */
	private ImageButton webviewForwardBtn;
	/**
	 * 向后按钮
	 */
	private ImageButton webviewBackBtn;
	/**
	 * 网页
	 */
	private WebView webviewBrowser;

	/**
	 * Opens the download URL with an ACTION_VIEW intent aimed at the com.android.browser activity.
	 * If starting it throws, for example because that activity is not installed, it retries with
	 * any app that can view the URL, and a second failure is dropped without notice.
	 */
	private void downApk(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			startActivity(intent);
		} catch (Exception ex) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {
		// A missing extra shows the URL error message and finishes the activity.
		webUrl = getIntent().getStringExtra("webViewUrl");

		if (webUrl == null) {
			warnMessageById("mc_forum_webview_url_error");
			finish();
		}
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_webview_activity"));
		webviewProgressbar = (ProgressBar) findViewById(resource.getViewId("mc_forum_webview_progressbar"));
		webviewRefreshBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_refresh_btn"));
		webviewCloseBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_close_btn"));
		webviewForwardBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_forward_btn"));
		webviewBackBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_webview_back_btn"));
		webviewBrowser = (WebView) findViewById(resource.getViewId("mc_forum_webview_browser"));

		WebSettings webSettings = webviewBrowser.getSettings();
		// JavaScript, plugins and zoom with built-in controls are enabled for every page this
		// activity loads.
		webSettings.setJavaScriptEnabled(true);
		webviewBrowser.getSettings().setPluginsEnabled(true);
		webviewBrowser.getSettings().setSupportZoom(true);
		webviewBrowser.getSettings().setBuiltInZoomControls(true);

		webviewBrowser.setWebViewClient(new MyWebViewClient());
		// The reported progress runs from 0 to 100 as the page loads and is copied straight into
		// the progress bar.
		webviewBrowser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				webviewProgressbar.setProgress(progress);
			}
		});
		// Any download a page starts is passed to downApk instead of being handled by the WebView.
		webviewBrowser.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long length) {
				downApk(url);
			}
		});

		// Loading starts only after both clients and the download listener are set, so the first
		// page's progress, links and downloads already go through them.
		webviewBrowser.loadUrl(webUrl);
	}

	@Override
	protected void initWidgetActions() {

		webviewForwardBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null and canGoForward checks make a click at the end of the history do
				// nothing.
				if (webviewBrowser != null && webviewBrowser.canGoForward()) {
					webviewBrowser.goForward();
				}
			}
		});

		webviewBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (webviewBrowser != null && webviewBrowser.canGoBack()) {
					webviewBrowser.goBack();
				}
			}
		});

		webviewCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before finishing, MyWebViewClient is replaced with a client whose
				// shouldOverrideUrlLoading returns false, so a load still in progress is no longer
				// re-routed through view.loadUrl.
				webviewBrowser.setWebViewClient(new WebViewClient() {
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
					}
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return false;
					}
				});
				finish();

			}
		});

		webviewRefreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webviewBrowser.reload();
			}

		});
	}
	
	
	final class InJavaScriptLocalObj {
		public void showSource(String html) {

		}
	}
	
	final class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Loads every clicked link in this same WebView and returns true to mark the navigation as
		 * handled, so no other app is asked to open it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the current load and swaps out MyWebViewClient the same way the close button does.
		webviewBrowser.stopLoading();
		webviewBrowser.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers are paused and the page is replaced with about:blank so the last page's scripts
		// stop. destroy() comes last because the WebView must not be used after it.
		webviewBrowser.pauseTimers();
		webviewBrowser.loadUrl("about:blank");
		webviewBrowser.stopLoading();
		webviewBrowser.clearView();
		webviewBrowser.freeMemory();
		webviewBrowser.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here. If there is history, the WebView goes
		// back one page and the event is consumed; otherwise the key falls through to the default
		// handling. Held-key repeats (repeat count above 0) are passed on untouched.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (webviewBrowser != null && webviewBrowser.canGoBack()) {
				webviewBrowser.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
