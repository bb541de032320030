/*
 * Shows a web page whose address comes from the launching intent, in a WebView with back, refresh
 * and close buttons placed in either a top or a bottom bar. initData reads the address and the bar
 * placement, initViews builds the page from those fields, and initWidgetActions wires the buttons
 * that initViews looked up. Downloads the page starts are handed to an outside browser activity.
 * Closing, backing out and destruction each cut the WebView loose from its page callbacks before
 * the activity goes away.
 */
package com.brasanix.plaza.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasanix.plaza.android.ui.activity.constant.PlazaConstant;

public class PlazaWebViewActivity extends BaseFragmentActivity implements PlazaConstant {
	private WebView webviewBrowser;
	private String webUrl;
	private Button webviewCloseBtn;
	private Button webviewRefreshBtn;
	private Button webviewBackBtn;
	private ProgressBar webviewProgressbar;
	/**
	 * When the launching intent carries no "web_view_is_top" extra, this stays false and the
	 * bottom bar is used.
	 */
	private boolean isTop = false;
	private RelativeLayout topBox;
	private RelativeLayout bottomBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void initData() {
	    Intent intent = getIntent();
	    webUrl=intent.getStringExtra("web_view_url");
		isTop = intent.getBooleanExtra("web_view_is_top", false);
		// With no URL the user is warned and the activity is finished with a fade-out, since there
		// is nothing to load.
		if (webUrl == null) {
            warById("mc_forum_webview_url_error");
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
		}
	}

	@Override
	protected void initViews() {
		setContentView(adResource.getLayoutId("mc_plaza_web_view"));

		topBox = (RelativeLayout)findViewById(adResource.getViewId("top_layout"));
		bottomBox = (RelativeLayout)findViewById(adResource.getViewId("bottom_layout"));
		webviewProgressbar = (ProgressBar) findViewById(adResource.getViewId("progress_bar"));

		// Each bar has its own refresh, close and back buttons, so the fields end up holding
		// whichever set is visible, and the listeners set later act only on that set.
		if (isTop){
			topBox.setVisibility(android.view.View.VISIBLE);
			bottomBox.setVisibility(android.view.View.GONE);
			webviewRefreshBtn = (Button) findViewById(adResource.getViewId("top_refresh_btn"));
			webviewCloseBtn = (Button) findViewById(adResource.getViewId("top_close_btn"));
			webviewBackBtn = (Button) findViewById(adResource.getViewId("top_back_btn"));
		}else{
		    topBox.setVisibility(android.view.View.GONE);
			bottomBox.setVisibility(android.view.View.VISIBLE);
			webviewRefreshBtn = (Button) findViewById(adResource.getViewId("bottom_refresh_btn"));
			webviewCloseBtn = (Button) findViewById(adResource.getViewId("bottom_close_btn"));
			webviewBackBtn = (Button) findViewById(adResource.getViewId("bottom_back_btn"));
		}

		// The on-screen back button stays hidden, so history navigation happens only through the
		// hardware back key in onKeyDown.
		webviewBackBtn.setVisibility(android.view.View.GONE);
		webviewBrowser = (WebView) findViewById(adResource.getViewId("web_view"));
		webviewBrowser.getSettings().setJavaScriptEnabled(true);
		webviewBrowser.getSettings().setPluginsEnabled(true);
		webviewBrowser.getSettings().setSupportZoom(true);
		webviewBrowser.getSettings().setBuiltInZoomControls(true);
		// The script bridge is registered only on API level 17 and above, under the name
		// "local_obj" seen by page scripts.
		if (Build.VERSION.SDK_INT >= 17) {
			webviewBrowser.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
		webviewBrowser.setWebViewClient(new MyWebViewClient());
		webviewBrowser.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) { // 载入进度改变而触发
				// The bar hides only at exactly 100, so a load reporting 40 shows the bar filled
				// to 40 and 100 hides it.
				if (progress == 100) {
					webviewProgressbar.setVisibility(android.view.View.GONE);// 如果全部载入,隐藏进度对话框
				} else {
					webviewProgressbar.setVisibility(android.view.View.VISIBLE);// 开始载入页面显示
				}
				webviewProgressbar.setProgress(progress);// 更新进度
			};
		});
		// Every download the page triggers goes to downApk with just its URL, and the user agent,
		// type and length are dropped.
		webviewBrowser.setDownloadListener(new DownloadListener(){
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,long contentLength) {
				downApk(url);
			}
		});

		webviewBrowser.loadUrl(webUrl);
	}

	@Override
	protected void initWidgetActions() {
		webviewBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webviewBrowser != null && webviewBrowser.canGoBack()) {
					webviewBrowser.goBack();
				}
			}
		});
		webviewCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swapping in a client whose callbacks do nothing means any loading that happens
				// while the activity closes triggers no page callbacks of MyWebViewClient.
				webviewBrowser.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
					}
				});

				finish();
				overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
		webviewRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewBrowser.reload();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 lets only the first press of a held key act; with history it goes
		// back and consumes the key, otherwise it finishes and still passes the key on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webviewBrowser != null && webviewBrowser.canGoBack()) {
			    webviewBrowser.goBack();
			    return true;
		    } else {
			    finish();
			    overridePendingTransition(0, android.R.anim.fade_out);
			    return super.onKeyDown(keyCode, event);
		    }
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Setting any WebViewClient keeps clicked links inside this WebView, and each override here
	 * just defers to the default behaviour.
	 */
	final class MyWebViewClient extends WebViewClient { // 内部类
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	final class InJavaScriptLocalObj { // js调用java，必须是public修饰
		public void showSource(String html) {
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first, then loading stops and the page client
		// is replaced, as the close button does.
		super.onBackPressed();
		webviewBrowser.stopLoading();
		webviewBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });
	}

	/**
	 * The stock browser is asked by explicit class name first; if that start throws, for example
	 * because that activity is absent, a plain view intent lets the system choose, and a second
	 * failure is swallowed, so the download silently does not start.
	 */
	private void downApk(final String url) {
	    try{
	        // 自带浏览器处理
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(url));
	        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
	        startActivity(intent);
	    }catch(Exception e){
	        try{
	            // 自带浏览器下不了使用系统默认的下载
	            Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent);
	        }catch(Exception exception){
	        }
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown runs in order: hide, load a blank page, stop loading, clear the display, free
		// memory and then destroy the WebView.
		webviewBrowser.setVisibility(android.view.View.GONE);
		webviewBrowser.loadUrl("about:blank");
		webviewBrowser.stopLoading();
		webviewBrowser.clearView();
		webviewBrowser.freeMemory();
		webviewBrowser.destroy();
	}
}
