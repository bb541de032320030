/*
 * Hosts a WebView that runs the open-platform login for one platform id and watches page loads to
 * learn the outcome. initViews binds the views and calls initData(long), which builds the login
 * URL from the forum key, device identifiers and share URL and hands it to fillWebViewPage. The
 * WebViewClient installed there checks every page start: a "success.jsp" page on the configured
 * platform host has its query decoded and parsed into user info, a "fail.jsp" page shows a failure
 * toast, and any other page shows the loading box. The optional target activity class and its
 * extras, read in initData(), are passed on after a successful login.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class PlatformLoginActivity extends BaseActivity implements MCConstant {

    /**
     * Log tag for the URL and decoded query lines written by the page-start handler.
     */
    private String                      TAG          = "PlatformLoginActivity";
    private WebView                     platformWebView;

    private ImageButton                 backBtn;
    private ImageButton                 refreshBtn;
    /**
     * Read from the "platformId" extra (0 when absent), replaced on each initData(long) call, sent
     * as the platformId query parameter and handed to the success screen.
     */
    private long                        platformId;
    private UserInfoModel               userInfoModel;

    private MCProgressBar progressBar;
    /**
     * Holds the URL-decoded query of the success page, which is what parseOpenplatformUserInfo
     * receives.
     */
    private String                      jsonStr;
    /**
     * Optional destination read from the "tag" and "goParam" extras; when the class is set, both
     * are forwarded to the success screen or used directly by goToTargetActivity.
     */
    private HashMap<String, Serializable> goParam;
    private Class<?> goToActivityClass;
    private RelativeLayout mcForumLoadingbox;

    /**
     * Installs a fresh client before each load, so the start URL and every redirect after it pass
     * through the outcome checks below.
     */
    protected void fillWebViewPage(String url) {
        platformWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides both the loading box and the progress bar that showLoading made visible
                // for non-result pages.
                hideLoading();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MCLogUtil.i(TAG, "url = " + url);
                // the success page carries the user info as its query string
                if (url != null && url.indexOf("success.jsp") > -1 && isPlatformUrl(url)) {
                    try {
                        // getQuery returns the raw text after '?', which is then percent-decoded
                        // as UTF-8, so for example "a%3D1" becomes "a=1".
                        URL urlObj = new URL(url);

                        jsonStr = urlObj.getQuery();
                        jsonStr = URLDecoder.decode(jsonStr, "UTF-8");

                        MCLogUtil.i(TAG, "jsonStr = " + jsonStr);
                    } catch (Exception e) {
                        Toast.makeText(PlatformLoginActivity.this, getResources()
                                .getString(resource.getStringId("mc_forum_platform_bind_fail_warn")),
                                Toast.LENGTH_SHORT).show();
                        back();
                    }

                    // A null result from the parser is treated as a bind failure in the else
                    // branch further down.
                    UserServiceImpl userService = new UserServiceImpl(PlatformLoginActivity.this);
                    userInfoModel = userService.parseOpenplatformUserInfo(jsonStr);
                    if (userInfoModel != null) {
                        // In the isRegister branch, AuthorizationSuccActivity gets the user info
                        // and platform id, plus the destination when one is set; in the other
                        // branch the app jumps straight to the destination, if any. Both branches
                        // close the login fragment activities and then leave via back().
                        if (userInfoModel.isRegister()) {
                            Intent intent = new Intent(PlatformLoginActivity.this, AuthorizationSuccActivity.class);
                            if (goToActivityClass != null) {
                                intent.putExtra("tag", goToActivityClass);
                                intent.putExtra("goParam", goParam);
                            }
                            intent.putExtra("userInfoModel", userInfoModel);
                            intent.putExtra("platformId", platformId);
                            startActivity(intent);
                            UserLoginFragmentActivity.finishAll();
                            back();
                        } else {
                            if (goToActivityClass != null) {
                                goToTargetActivity();
                            }
                            UserLoginFragmentActivity.finishAll();
                            back();

                        }
                    } else {
                        Toast.makeText(PlatformLoginActivity.this,
                                getResources().getString(resource.getStringId("mc_forum_platform_bind_fail_warn")),
                                Toast.LENGTH_SHORT).show();
                        back();
                    }

                } else if (url != null && url.indexOf("fail.jsp") > -1) {
                    Toast.makeText(PlatformLoginActivity.this, getResources()
                            .getString(resource.getStringId("mc_forum_platform_bind_fail_warn")), Toast.LENGTH_SHORT)
                            .show();
                    back();
                } else {
                    // Any other page, such as login.do itself or an intermediate redirect, shows
                    // the loading box until onPageFinished hides it.
                    showLoading();
                }
            }

        });
        platformWebView.loadUrl(url);
    }

    /**
     * Compares only the host names, ignoring case, with the configured platform base URL, so
     * scheme, port and path do not matter. A malformed URL on either side gives false, which sends
     * a foreign success.jsp page to the plain loading branch.
     */
    private boolean isPlatformUrl(String url) {
        try {
            URL base = new URL(getResources().getString(resource.getStringId("mc_forum_domain_platforum_url")));
            URL page = new URL(url);
            return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }

    /**
     * Copies each goParam entry as its own extra, whereas the success path forwards the whole map
     * under the single key "goParam".
     */
    protected void goToTargetActivity() {
        if (goToActivityClass != null) {
            Intent intent = new Intent(this, goToActivityClass);
            if (goParam != null) {
                java.util.Iterator<String> iterator = goParam.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    intent.putExtra(key, goParam.get(key));
                }
            }
            this.startActivity(intent);
        }
    }

    protected void hideLoading() {
        // INVISIBLE keeps the loading box's layout space, so the page area does not shift.
        mcForumLoadingbox.setVisibility(View.INVISIBLE);;

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            platformId = intent.getLongExtra("platformId", 0);
            goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
            // Unchecked cast; a missing extra leaves goParam null, which goToTargetActivity
            // tolerates.
            goParam = (HashMap<String, Serializable>)intent.getSerializableExtra("goParam");
        }
    }

    /**
     * Rebuilds and loads the login URL. With platformId 3 the URL reads base +
     * "wb/login.do?platformId=3&forumKey=..." followed by imsi, imei, version and shareUrl, each
     * joined as-is without encoding. Clearing the view and history first means a refresh starts
     * blank and back navigation does not reach an earlier attempt.
     */
    public void initData(long platformId) {

        // Binds the views on demand when this is called before initViews has run.
        if (platformWebView == null)
            initViews();
        this.platformId = platformId;
        platformWebView.clearView();
        platformWebView.clearHistory();

        String forumKey = SharedPreferencesDB.getInstance(this).getForumKey();
        String imsi = PhoneUtil.getIMSI(this);
        String imei = PhoneUtil.getIMEI(this);
        String version = "1.0.1";
        String shareUrl = resource.getString("mc_share_download_url");

        String url = getResources().getString(resource.getStringId("mc_forum_domain_platforum_url"))
                + "wb/login.do?platformId=" + platformId + "&forumKey=" + forumKey + "&imsi=" + imsi + "&imei=" + imei
                + "&version=" + version + "&shareUrl=" + shareUrl;

        fillWebViewPage(url);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_platform_webview"));
        backBtn = (ImageButton) this.findViewById(resource.getViewId("mc_forum_back_btn"));
        refreshBtn = (ImageButton) this.findViewById(resource.getViewId("mc_forum_web_refresh_btn"));
        platformWebView = (WebView) this.findViewById(resource.getViewId("mc_forum_webview"));
        mcForumLoadingbox = (RelativeLayout) this.findViewById(resource.getViewId("mc_forum_loading_box"));
        progressBar = (MCProgressBar) this.findViewById(resource.getViewId("mc_forum_web_progressbar"));

        // JavaScript is enabled for the platform's login pages.
        platformWebView.getSettings().setJavaScriptEnabled(true);
        platformWebView.requestFocus(View.FOCUS_DOWN);
        // Starts the first load using whatever platformId initData() has set by this time.
        initData(platformId);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh restarts the whole login flow from login.do rather than reloading the
                // current page.
                initData(platformId);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows both indicators; they are hidden together in onPageFinished.
     */
    protected void showLoading() {
        mcForumLoadingbox.setVisibility(View.VISIBLE);
        progressBar.show();
    }

}
