/*
 * Shows an ad landing page in a WebView with forward, back, refresh and close buttons, and turns
 * page-triggered downloads into queued APK downloads. initData reads the page URL, ad id, position
 * and app key from the intent; initViews then loads that URL, so the inherited call order matters.
 * A download passes through downloadApk. It reads the query parameters through the ad service and
 * launches the app if already installed. It refuses a link whose stored record is marked as
 * downloading. Otherwise it assigns a notification id, builds an AdApkModel and hands a download
 * thread to the download service.
 */
package com.brasanix.ad.android.ui.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DateUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAppUtil;
import com.brasanix.ad.android.util.NotificationUtil;
import com.brasanix.ad.android.util.PackageUtil;
import com.brasanix.ad.android.util.StringUtil;

import java.net.URL;

public class MCAdDownloadActivity extends BaseActivity implements MCAdConstant {
    private WebView webView;
    private ImageButton forwardBtn;
    private ImageButton backBtn;
    private ImageButton refreshBtn;
    private ImageButton closeBtn;
    private ProgressBar progressBar;
    protected ProgressDialog myDialog;
    private String appKey;
    private AdService adService;
    private String url;
    private int adId;
    private int adPosition;
    /**
     * Longest file name shown for a download; longer names are cut and get "..." appended.
     */
    private final int downloadNameMaxLen = 15;
    private NotificationManager nm;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void downloadApk(String url) {
        // Starting with an empty model keeps the finally check meaningful when the URL has no
        // query string.
        AdDownloadInfoModel adDownloadInfoModel = new AdDownloadInfoModel();
        try {
            //检查下载apk过程中sd卡是否被拔出
            if (!DownloadUtil.isExistSD(this)) {
                warnMessageById("mc_ad_download_no_sd");
                return;
            }
            
            URL aURL = new URL(url);
            
            //解析apk参数
            String query = aURL.getQuery();
            if(query != null) {
                // The query, not the full URL, is parsed, so only the parameters after '?' reach
                // the apk-info parser.
                adDownloadInfoModel = adService.getApkInfoModel(query);
            }
            String packageName = adDownloadInfoModel.getPackageName();
            // When the link names a package that is already installed, the app is launched instead
            // of downloaded again.
            if (!(packageName == null || "".equals(packageName))) {
                if (PackageUtil.isInstallApk(packageName, this)) {
                    ApkUtil.launchApk(this, packageName);
                    return;
                }
            }
            // The MD5 of the full download link is the key for looking up and storing the download
            // record.
            String  md5DownloadLink = StringUtil.getMD5Str(url);
            //如果本地没有该应用，则到数据库中检测该应用是否已处于下载状态中
            AdApkModel dlAdApkModel = adService.getDLAdApkModelByUrl(md5DownloadLink);
            // A stored record with status 1 is treated as an ongoing download, so a second tap
            // only shows a message.
            if (dlAdApkModel != null && dlAdApkModel.getApkDLStatus() == 1) {
                warnMessageById("mc_ad_download_ing");
                return;
            }
            
            //生成Notification ID
            int notificationId = getNotificationId(dlAdApkModel);

            //检测sd卡状态
            int status = DownloadUtil.isExistDir(this);
            
            //处理异常
            if (status == -1) {
            	warnMessageById("mc_ad_download_sd_fail");
            	return;
            }

			AdApkModel apkModel;
            switch (status) {
            case 1:
            	
                String downloadName = getDownloadName(aURL.getPath());
                apkModel = createAdApkModel(url, md5DownloadLink, packageName, downloadName, notificationId);
                //加入下载队列
				MCDownloadApkOSService.addThread(new AdDownloadFileThread(this, apkModel));

            default:
                break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭页面
        	if(adDownloadInfoModel != null && adDownloadInfoModel.getIsClosed() == 0) {
        		// Runs on every exit, including the early returns, so the page closes after a
        		// download attempt unless the link's unclose value made getIsClosed non-zero.
        		closeBtn.performClick();
        	}
        }
    }
    
    /**
     * Gathers the ad's id, position and app key from the intent fields together with the link
     * data. A null package name is stored as an empty string.
     */
    private AdApkModel createAdApkModel(String  downloadLink,String  md5DownloadLink, String packageName, String downloadName, int notificationId){
    	AdApkModel apkModel = new AdApkModel();
    	apkModel.setAdId(adId);
    	apkModel.setAdPosition(adPosition);
    	apkModel.setAppPackName(packageName == null ? "" : packageName);
    	apkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
    	apkModel.setAppKey(appKey);
    	apkModel.setNotificationId(notificationId);
    	apkModel.setDownloadName(downloadName);
    	apkModel.setApkDLUrl(downloadLink);
    	apkModel.setMD5DownloadLink(md5DownloadLink);
    	apkModel.setLocalAppPN(MCAppUtil.getAppPackageName(MCAdDownloadActivity.this));

        return apkModel;
    }
    
    /**
     * Takes the last path segment and truncates it. Example: /files/SuperLongGameName.apk gives
     * SuperLongGameNa... (15 characters plus the dots). A path without '/' is kept whole, because
     * lastIndexOf returns -1 and the substring starts at 0.
     */
    private String getDownloadName(String downloadUrl) {
    	
    	String downloadName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
    	if(downloadName.length() > downloadNameMaxLen){
    		return downloadName.substring(0, downloadNameMaxLen) + "...";
    	}else{
    		return downloadName;
    	} 
    }

    /**
     * When the earlier record has status 2, the notification registered under the page URL in the
     * url field is cancelled and its id reused. If none is registered (-1), a new one is added.
     * Any other case always adds a fresh id.
     */
    private int getNotificationId(AdApkModel adApkModel) {
        int notificationId = -1;

        if (adApkModel != null && adApkModel.getApkDLStatus() == 2) {
            int notificationIdLocal = NotificationUtil.getNotification().get(url);
            if (notificationIdLocal != -1) {
                nm.cancel(notificationIdLocal);
                notificationId = notificationIdLocal;
            } else {
                notificationId = NotificationUtil.getNotification().add(url);
            }
        } else {
            notificationId = NotificationUtil.getNotification().add(url);
        }
        return notificationId;
    }

    private void initWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The isFinishing checks stop the dialog from being shown or dismissed on an
                // activity that is already closing.
                if (!isFinishing()) {
                    myDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing()) {
                    myDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, which feeds the page progress bar
                // directly.
                progressBar.setProgress(newProgress);
            }

        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The URL passed here is the file being downloaded, which can differ from the page
                // URL stored in the url field.
                downloadApk(url);
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("goToUrl");
            // Missing extras fall back to -1 for the ad id and position; url and appKey stay null.
            adId = intent.getIntExtra("adId", -1);
            adPosition = intent.getIntExtra("adPosition", -1);
            appKey = intent.getStringExtra("appKey");
        }
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        adService = new AdServiceImpl(this);

        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage(this.getResources().getString(adResource.getStringId("mc_ad_loading_str")));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
    }

    @Override
    protected void initViews() {
        setContentView(adResource.getLayoutId("mc_ad_widget_web_view"));
        webView = (WebView) findViewById(adResource.getViewId("mc_ad_web_view"));

        forwardBtn = (ImageButton) findViewById(adResource.getViewId("mc_ad_forward_btn"));
        backBtn = (ImageButton) findViewById(adResource.getViewId("mc_ad_back_btn"));
        refreshBtn = (ImageButton) findViewById(adResource.getViewId("mc_ad_refresh_btn"));
        closeBtn = (ImageButton) findViewById(adResource.getViewId("mc_ad_close_btn"));
        progressBar = (ProgressBar) findViewById(adResource.getViewId("mc_ad_webview_progress_bar"));

        // url must already be set by initData, which BaseActivity guarantees by calling initData
        // first.
        initWebView(url);
    }

    @Override
    protected void initWidgetActions() {
        forwardBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoForward())
                        webView.goForward();
                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack())
                        webView.goBack();
                }

            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                webView.reload();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Loading is stopped and the client replaced, so a late page start no longer shows
                // the progress dialog. The activity then finishes. downloadApk also uses this
                // button to close the page.
                webView.stopLoading();
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                });

                MCAdDownloadActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press walks the WebView history. Only with no history left does the
        // default handling close the activity. Held-key repeats are passed straight to the
        // default.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
