/*
 * A compose screen for sharing text and an optional image by SMS, by mail or to the user's bound
 * web sites. The constructors inflate the layout and wire the listeners. The host must then call
 * initData, which stores the share parameters, fills the text and image views and starts
 * ObtainBindSiteTask to load the site grid. The web path runs from the publish or web button
 * through shareToWeb (length and empty checks) and shareInfo (bound-site filter) to ShareInfoTask,
 * which uploads the image if needed and posts. The host context must be an Activity, because
 * several paths cast to it and finish it.
 */
package com.brasanix.share.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.share.android.activity.adapter.MCShareSitesAdapter;
import com.brasanix.share.android.activity.utils.MCShareImageHelper;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;
import com.brasanix.share.android.activity.utils.MCShareStringBundleUtil;
import com.brasanix.share.android.activity.utils.MCShareTouchUtil;
import com.brasanix.share.android.constant.MCShareConstant;
import com.brasanix.share.android.widget.MCShareProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件、短信、网站分享的视图
 */
public class MCShareStatusView extends LinearLayout implements MCShareConstant{

    /**
     * xml view
     */
    private View mView;
    /**
     * progress bar box
     */
    private RelativeLayout mcShareLoadingBox;
    /**
     * progress bar
     */
    protected MCShareProgressBar progressBar;
    /**
     * inflater
     */
    private LayoutInflater inflater;
    /**
     * 后退button
     */
    private Button backBtn;
    /**
     * 分享button
     */
    private Button shareBtn;
    /**
     * user id
     */
    private long userId = -1;
    /**
     * title
     */
    public TextView mcSharePubTitle;
    /**
     * 短信分享button
     */
    private Button mcShareSmsBtn;
    /**
     * 邮件分享button
     */
    private Button mcShareMailBtn;
    /**
     * web端分享button
     */
    private Button mcShareWebBtn;
    /**
     * layout 1
     */
    private LinearLayout mcShareBtnLayout1;
    /**
     * layout 2
     */
    private LinearLayout mcShareBtnLayout2;
    /**
     * expand button
     */
    private ImageView mcShareExpandImage;
    /**
     * hide button
     */
    private ImageView mcShareHideImage;

    /**
     * 分享内容
     */
    private EditText contentEditText;
    /**
     * 分享内容长度
     */
    private int shareContentLength = 0;

    /**
     * 上限
     */
    private int upperLimit = 140;
    /**
     * 上限word
     */
    public TextView upperLimitText;
    /**
     * 提及button
     */
    private Button addShareToSomeOneBtn;
    /**
     * 话题button
     */
    private Button addShareToTopicBtn;

    /**
     * handler
     */
    private Handler mHandler = new Handler();

    /**
     * image view
     */
    private ImageView mcShareImageView;

    /**
     * image box
     */
    private ImageView mcShareImageViewBox;

    /**
     * bitmap
     */
    private Bitmap bitmap;

    /**
     * app key
     */
    private String appKey;

    /**
     * lan
     */
    private String lan;

    /**
     * cty
     */
    private String cty;

    /**
     * share url
     */
    private String shareUrl;
    /**
     * share app content
     */
    private String shareAppContent;
    /**
     * sms url
     */
    private String smsUrl;
    /**
     * share pic
     */
    private String sharePic;

    /**
     * 分享图片路径
     */
    private String shareImageFilePath;

    /**
     * domain url
     */
    private String domainUrl;

    /**
     * List<MCShareSiteModel>
     */
    private List<MCShareSiteModel> sites;

    /**
     * 网站列表
     */
    private GridView siteGridView;

    /**
     * MCShareSitesAdapter
     */
    private MCShareSitesAdapter adapter;

    /**
     * 收起图层
     */
    private final int SHARE_BOX_HIDE = 0;
    /**
     * 展开图层
     */
    private final int SHARE_BOX_SHOW = 1;
    /**
     * 图层状态
     */
    private int shareBoxSate = SHARE_BOX_HIDE;
    
    /**
     * Builds the widgets before allocating sites, so the site list is empty until
     * ObtainBindSiteTask replaces it. Until then getSelectSite finds nothing, and a web share only
     * shows the "select at least one" toast.
     */
    public MCShareStatusView(Context context) {
        super(context);
        initWidgets();
        sites = new ArrayList<MCShareSiteModel>();
    }

    /**
     * XML-inflation constructor, with the same setup as the single-argument constructor: widgets
     * and listeners first, then an empty site list.
     */
    public MCShareStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
        sites = new ArrayList<MCShareSiteModel>();
    }
    
    /**
     * 引入picture
     */
    private void fillView() {
        // With a non-empty path, the image is compressed (passing 60), rotated by -15 and shown.
        // If compression yields null or a recycled bitmap, the image views keep whatever
        // visibility the layout gave them. Without a path both image views are hidden. The cast
        // requires the host context to be an Activity.
        if(shareImageFilePath != null && !"".equals(shareImageFilePath)) {
            bitmap = MCShareImageHelper.compressBitmap(shareImageFilePath,60, (Activity)getContext());
            if (bitmap != null && !bitmap.isRecycled()) {
                mcShareImageViewBox.setVisibility(View.VISIBLE);
                mcShareImageView.setVisibility(View.VISIBLE);
                bitmap = MCShareImageHelper.rotateBitmap(bitmap, -15);
                mcShareImageView.setImageBitmap(bitmap);// 展示图片
            }
        }else{
            mcShareImageViewBox.setVisibility(View.INVISIBLE);
            mcShareImageView.setVisibility(View.INVISIBLE);
        }
        // Prefilled content puts the caret at its end, so typing appends. Without content the
        // counter keeps the length already held (0 on first fill).
        if(shareAppContent != null && !"".equals(shareAppContent)) {
            contentEditText.setText(shareAppContent);
            shareContentLength = shareAppContent.length();
            contentEditText.setSelection(shareContentLength);
        }
        // Example: 20 prefilled characters show "20/140". The limit is not enforced here;
        // shareToWeb checks it on send.
        upperLimitText.setText(shareContentLength + "/" + upperLimit);
    }

    /**
     * 获取用户选择的绑定网站
     */
    private List<MCShareSiteModel> getSelectSite() {
        // A site counts as selected only when its bind state is 1. Order follows sites, and the
        // result is empty if nothing is bound or the list has not loaded yet.
        List<MCShareSiteModel> selectedSites = new ArrayList<MCShareSiteModel>();
        for (MCShareSiteModel site : sites) {
            if (site.getBindState() == 1) {
                selectedSites.add(site);
            }
        }
        return selectedSites;
    }


    /**
     * Acts only from the shown state, so repeated taps do nothing. It restores the title and first
     * button row and hides the second row, the exact inverse of showShareBox.
     */
    private void hideShareBox() {
        if (shareBoxSate == SHARE_BOX_SHOW) {
            shareBoxSate = SHARE_BOX_HIDE;
            mcSharePubTitle.setVisibility(View.VISIBLE);
            mcShareBtnLayout1.setVisibility(View.VISIBLE);
            mcShareBtnLayout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化widget跳转方式
     */
    private void initWidgetAction() {
        // Hides the soft keyboard for the editor's window before finishing the host Activity, so
        // the keyboard does not linger over the previous screen.
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                ((Activity) getContext()).finish();
            }
        });
        mcShareExpandImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showShareBox();
            }
        });
        mcShareHideImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideShareBox();
            }
        });
        // Hands the expand and hide icons to MCShareTouchUtil with the margins 10, 10, 10, 0. This
        // must follow the click listeners only in the sense that both target the same two views.
        MCShareTouchUtil.createTouchDelegate(mcShareExpandImage, 10, 10, 10, 0);
        MCShareTouchUtil.createTouchDelegate(mcShareHideImage, 10, 10, 10, 0);
        mcShareSmsBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareToSms();
            }
        });

        mcShareMailBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareToMail();
            }
        });

        mcShareWebBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareToWeb();
            }
        });

        // Replaces any selected text with " @" plus a localized placeholder, then selects just the
        // placeholder so the user's typing overwrites it. Example: caret at 5 and a 4-char
        // placeholder give a 6-char insert at 5, selecting 7 to 11 and skipping the space and "@".
        addShareToSomeOneBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSoftKeyboard(contentEditText);
                contentEditText.getText().delete(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionEnd());
                String addString =
                        " @"
                                + getContext().getResources().getString(
                                        MCShareResourceUtil.getR(getContext(), "string",
                                                "mc_share_input_some_one"));
                // Read after the delete, so start and end have collapsed to the same caret
                // position.
                int startSelection = contentEditText.getSelectionEnd();
                int endSelection = addString.length() + startSelection;
                contentEditText.getText().insert(startSelection, addString);
                contentEditText.setSelection(startSelection + 2, endSelection);
            }
        });

        // Inserts " #placeholder#" and selects only the placeholder, leaving off the leading " #"
        // and the trailing "#". Example: caret 5, placeholder of 4 gives an insert of length 7,
        // selecting 7 to 11.
        addShareToTopicBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSoftKeyboard(contentEditText);
                contentEditText.getText().delete(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionEnd());
                String addString =
                        " #"
                                + getContext().getResources().getString(
                                        MCShareResourceUtil.getR(getContext(), "string",
                                                "mc_share_input_topic")) + "#";

                int startSelection = contentEditText.getSelectionEnd();
                int startSelection2 = startSelection + 2;
                int endSelection = addString.length() + startSelection - 1;
                String str = contentEditText.getText().toString();

                // True only when a character follows the caret. At the end of the text the insert
                // goes straight at the caret.
                if (startSelection < str.length()) {
                    // If the next character is "#", the insert goes one position later, after that
                    // "#", and both selection bounds shift right by 1 to match.
                    if (!str.substring(startSelection, startSelection + 1).equals("#")) {
                        contentEditText.getText().insert(startSelection, addString);
                    } else {
                        // If that shifted insert throws, it falls back to inserting at the caret.
                        // The selection bounds were not incremented yet in that case, so they
                        // still fit the caret-position insert.
                        try {
                            contentEditText.getText().insert(startSelection + 1, addString);
                            startSelection2++;
                            endSelection++;
                        } catch (Exception e) {
                            contentEditText.getText().insert(startSelection, addString);
                        }
                    }
                } else {
                    contentEditText.getText().insert(startSelection, addString);
                }
                contentEditText.setSelection(startSelection2, endSelection);
            }
        });

        // The publish button runs the same checks and send path as the web-share button.
        shareBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareToWeb();
            }
        });
        // The count is updated in a posted Runnable, so it reads the editor after the current edit
        // has been applied. Over 140 the counter turns red, otherwise black. Typing beyond the
        // limit is allowed; only sending is blocked.
        contentEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mHandler.post(new Runnable() {
                    public void run() {
                        shareContentLength = contentEditText.getText().length();
                        if (upperLimit - shareContentLength < 0) {
                            upperLimitText.setTextColor(getResources().getColor(MCShareResourceUtil.getR(getContext(),
                                    "color", "mc_share_red")));
                        } else {
                            upperLimitText.setTextColor(getResources().getColor(MCShareResourceUtil.getR(getContext(),
                                    "color", "mc_share_black")));
                        }
                        upperLimitText.setText(shareContentLength + "/" + upperLimit);
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * 初始化xml里的widgets
     */
    private void initWidgets() {
        // Inflates the layout looked up by name through MCShareResourceUtil and attaches it as
        // this view's child. Every later lookup searches mView, so the layout must define all
        // these ids.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView =
                inflater.inflate(MCShareResourceUtil.getR(getContext(), "layout",
                        "mc_share_status"), null);
        addView(mView);

        mcShareLoadingBox =
                (RelativeLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareLoadingBox"));
        progressBar =
                (MCShareProgressBar) mView.findViewById(MCShareResourceUtil.getR(getContext(),
                        "id", "mcShareProgressBar"));
        mcSharePubTitle =
                (TextView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcSharePubTitle"));
        backBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareBackBtn"));
        shareBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcSharePublishBtn"));
        mcShareBtnLayout1 =
                (LinearLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareBtnLayout1"));
        mcShareBtnLayout2 =
                (LinearLayout) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareBtnLayout2"));
        mcShareExpandImage =
                (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareExpandImage"));
        mcShareHideImage =
                (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareHideImage"));
        mcShareSmsBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareSmsBtn"));
        mcShareMailBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareMailBtn"));
        mcShareWebBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareWebBtn"));
        addShareToSomeOneBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareToBtn"));
        addShareToTopicBtn =
                (Button) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareToTopicBtn"));
        contentEditText =
                (EditText) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareContentEditText"));
        upperLimitText =
                (TextView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareWordsUpperLimit"));
        mcShareImageView =
                (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareImageView"));
        mcShareImageViewBox =
                (ImageView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareImageViewBox"));
        siteGridView =
                (GridView) mView.findViewById(MCShareResourceUtil.getR(getContext(), "id",
                        "mcShareSitesGridView"));
        // Runs last because the listeners reference every widget found above, and the text watcher
        // needs upperLimitText to be set.
        initWidgetAction();
    }

    /**
     * 进行图片、文字分享
     * 
     * @param text
     */
    private void shareInfo(String text) {
        // Disables publish against repeated taps. It is re-enabled only when no site is selected;
        // otherwise the host Activity finishes right after the task starts.
        shareBtn.setEnabled(false);
        List<MCShareSiteModel> selectedSites = getSelectSite();
        if (selectedSites.isEmpty()) {
            Toast.makeText(
                    getContext(),
                    MCShareResourceUtil.getR(getContext(), "string",
                            "mc_share_select_at_least_one"), Toast.LENGTH_LONG).show();
            shareBtn.setEnabled(true);
        } else {
            // The task gets the filtered list at this moment, so later binding changes do not
            // affect it. The result toasts appear after the screen is gone.
            new ShareInfoTask(selectedSites).execute(text);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * 邮件分享
     */
    private void shareToMail() {
        // Builds the message as the edited text, then " <address label> shareUrl" and " <from
        // label> smsUrl", each appended only when the URL is non-blank. Example: "Hi" with
        // shareUrl "u" and no smsUrl gives "Hi <address label> u".
        String text = null;
        if(contentEditText.getText().toString() == null){
            text = "";
        }else{
            text = contentEditText.getText().toString();
        }

        if(shareUrl != null && !"".equals(shareUrl.trim())){
            text = text + " " + 
            getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_addr")) +
            " " + shareUrl;
        }

        if(smsUrl != null && !"".equals(smsUrl.trim())){
            text = text + " " + 
            getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_from")) +
            " " + smsUrl;
        }
        // Generic ACTION_SEND, so the system picks the mail or share app. With an image path the
        // file is attached as EXTRA_STREAM and typed image/jpeg, otherwise text/plain. If no app
        // can handle it, the exception is swallowed and nothing is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        if(shareImageFilePath != null && !"".equals(shareImageFilePath)){
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageFilePath)));
            emailIntent.setType("image/jpeg");
        }else{
            emailIntent.setType("text/plain");
        }
        try {
            getContext().startActivity(emailIntent);
        } catch (Exception e) {
            //::TODO 提示找不到程序
        }
    }

    /**
     * 短信分享
     */
    private void shareToSms() {
        // Assembles the text in the same order and with the same blank checks as shareToMail.
        String text = null;
        if(contentEditText.getText().toString() == null){
            text = "";
        }else{
            text = contentEditText.getText().toString();
        }

        if(shareUrl != null && !"".equals(shareUrl.trim())){
            text = text + " " + 
            getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_addr")) +
            " " + shareUrl;
        }

        if(smsUrl != null && !"".equals(smsUrl.trim())){
            text = text + " " + 
            getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_content_from")) +
            " " + smsUrl;
        }

        // With an image, the code checks whether the stock messaging compose activity resolves on
        // this device. If it does, the intent targets it explicitly. If not, the intent stays a
        // plain ACTION_SEND for the system to resolve. The text goes in both the "subject" and
        // "sms_body" extras.
        if(shareImageFilePath != null && !"".equals(shareImageFilePath)){
            Intent cmpIntent = new Intent();
            cmpIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            boolean canGotoMms = (getContext().getPackageManager().resolveActivity(cmpIntent, 0) != null);        

            Intent intent = new Intent(Intent.ACTION_SEND);
            if(canGotoMms){intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");}
            intent.putExtra("subject",text);
            intent.putExtra("sms_body", text);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageFilePath)));
            intent.setType("image/jpeg");
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                //::TODO 提示找不到程序
            }
        }else{
            // Without an image, an empty "smsto:" URI with ACTION_SENDTO opens an SMS composer
            // with no recipient and the body prefilled.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
            intent.putExtra("sms_body", text);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                //::TODO 提示找不到程序
            }
        }
    }

    /**
     * A text-only share needs non-empty text; with a live bitmap, empty text is allowed. Either
     * way the length must be within 140. Example: 150 characters gives 140 - 150 < 0, so the
     * counter is replaced by the limit tip and nothing is sent.
     */
    private void shareToWeb() {
        String text = contentEditText.getText().toString();

        if (bitmap != null && !bitmap.isRecycled()) {
            if (upperLimit - contentEditText.getText().length() < 0) {
                String[] params = new String[1];
                // The limit is passed as the single format argument of the tip string.
                params[0] = upperLimit + "";
                upperLimitText.setText(MCShareStringBundleUtil.resolveString(
                        MCShareResourceUtil.getR(getContext(), "string", "mc_share_publish_words_tip"),
                                params, getContext()));
            } else {
                shareInfo(text);
            }
        } else {
            // Empty text is not sent. Instead the hint switches to a "say something" prompt in
            // red.
            if (text == null || text.equals("")) {
                contentEditText.setHint(MCShareResourceUtil.getR(getContext(), "string",
                        "mc_share_say_something"));
                contentEditText.setHintTextColor(getResources().getColor(MCShareResourceUtil.getR(getContext(), "color",
                        "mc_share_red")));
            } else {
                if (upperLimit - contentEditText.getText().length() < 0) {
                    String[] params = new String[1];
                    params[0] = upperLimit + "";
                    upperLimitText.setText(MCShareStringBundleUtil.resolveString(
                            MCShareResourceUtil.getR(getContext(), "string", "mc_share_publish_words_tip"),
                                    params, getContext()));
                } else {
                    shareInfo(text);
                }
            }
        }
    }
    

    /**
     * Acts only from the hidden state: it hides the title and first button row and shows the
     * second row.
     */
    private void showShareBox() {
        if (shareBoxSate == SHARE_BOX_HIDE) {
            shareBoxSate = SHARE_BOX_SHOW;
            mcShareBtnLayout1.setVisibility(View.INVISIBLE);
            mcSharePubTitle.setVisibility(View.INVISIBLE);
            mcShareBtnLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 软键盘弹出
     */
    private void showSoftKeyboard(View view) {
        // Focus is requested before showSoftInput because the input method shows only for the
        // focused view.
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * ShareInfoTask
     */
    private class ShareInfoTask extends AsyncTask<String, Void, String> {
        /**
         * Snapshot of the sites selected when the share was requested. shareInfo never passes an
         * empty list.
         */
        private List<MCShareSiteModel> selectedSites = null;

        public ShareInfoTask(List<MCShareSiteModel> selectedSites) {
            this.selectedSites = selectedSites;
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads the local image only when no picture URL exists yet. The URL is written back
            // to the view's sharePic field. A failed upload stores "", which counts as blank, so a
            // later task would try again.
            String text = params[0];
            MCShareSyncSiteService syncSiteService =
                    new MCShareSyncSiteServiceImpl(getContext());
            //上传分享图片
            if((sharePic == null || sharePic.trim().equals("")) 
                    && shareImageFilePath != null && !"".equals(shareImageFilePath)){
                String picUrl =
                        syncSiteService.uploadImage(
                            userId, 
                            shareImageFilePath, 
                            MCShareStatusView.this.appKey, 
                            getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_image_url")));
                if(picUrl != null){
                    sharePic = picUrl;
                }else{
                    sharePic = "";
                }
            }
            // Joins site ids with a leading and a trailing comma. Example: ids 3 and 7 give
            // ",3,7,".
            String siteIds = ",";
            int sitesSize = selectedSites.size();
            for (int i = 0; i < sitesSize; i++) {
                siteIds = siteIds + selectedSites.get(i).getSiteId() + ",";
            }
            // Runs off the main thread and returns the service's result string, which
            // onPostExecute interprets.
            return syncSiteService.shareInfo(userId, text, sharePic, siteIds, shareUrl, appKey, 
                    getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url")));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "rs_succ" counts as success. Null or any other value shows the
            // failure toast.
            if("rs_succ".equals(result)){
                Toast.makeText(getContext(),
                        MCShareResourceUtil.getR(getContext(), "string", "mc_share_share_succ"), Toast.LENGTH_LONG)
                        .show();
            }else{
                Toast.makeText(getContext(),
                        MCShareResourceUtil.getR(getContext(), "string", "mc_share_share_fail"), Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the upload and post start.
            Toast.makeText(getContext(),
                    MCShareResourceUtil.getR(getContext(), "string", "mc_share_sharing"), Toast.LENGTH_LONG)
                    .show();
        }
    };

    /**
     * ObtainBindSiteTask
     */
    private class ObtainBindSiteTask extends AsyncTask<Void, Void, List<MCShareSiteModel>> {

        @Override
        protected List<MCShareSiteModel> doInBackground(Void... params) {
            // Fetches the sites for this app key, domain, language and country off the main
            // thread.
            MCShareSyncSiteService syncSiteService =
                    new MCShareSyncSiteServiceImpl(getContext());
            return syncSiteService.getAllSites(appKey, domainUrl, lan, cty);
        }

        @Override
        protected void onPostExecute(List<MCShareSiteModel> result) {
            super.onPostExecute(result);
            // The spinner is hidden first, so it also goes away on an error or an empty result.
            hideProgressBar();
            // The site list is replaced by whatever the server returned, or by an empty list when
            // nothing came back. If it is empty, nothing is bound to the grid.
            sites = result != null ? result : new ArrayList<MCShareSiteModel>();
            // A non-blank reason on the first model is shown as a toast. In that case no adapter
            // is created and userId stays -1.
            if (sites != null && !sites.isEmpty()) {
                //从服务器传回来的第一个对象中包含了rsReason,故判断是否有错
                if(sites.get(0).getRsReason() != null && !sites.get(0).getRsReason().trim().equals("")){
                    Toast.makeText(getContext(), sites.get(0).getRsReason(), Toast.LENGTH_LONG).show();
                }else{
                    // The first site supplies the user id, which the adapter and later uploads and
                    // shares use.
                    userId = sites.get(0).getUserId();
                    adapter = new MCShareSitesAdapter(getContext(), sites, userId, mHandler);
                    siteGridView.setAdapter(adapter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

    };

    /**
     * Returns the live list that the adapter and getSelectSite read, not a copy.
     */
    public List<MCShareSiteModel> getSites() {
        return sites;
    }

    /**
     * Stays -1 until ObtainBindSiteTask sets it from the first returned site.
     */
    public long getUid() {
        return userId;
    }

    /**
     * Hides the loading overlay. ObtainBindSiteTask calls this once the fetch finishes.
     */
    public void hideProgressBar() {
        mcShareLoadingBox.setVisibility(View.INVISIBLE);
    }

    /**
     * Must be called once after construction, before any share. Each call refills the views and
     * starts a fresh site fetch. domainUrl always comes from resources, not from the caller.
     */
    public void initData(String appKey, String lan, String cty, String shareUrl, String smsUrl, 
            String shareAppContent, String sharePic, String shareImageFilePath) {
        this.appKey = appKey;
        this.lan = lan;
        this.cty = cty;
        this.shareUrl = shareUrl;
        this.smsUrl = smsUrl;
        this.shareAppContent = shareAppContent;
        this.sharePic = sharePic;
        this.shareImageFilePath = shareImageFilePath;
        this.domainUrl = getResources().getString(MCShareResourceUtil.getR(getContext(), "string", "mc_share_domain_url"));
        
        // fillView runs before the fetch, so the prefilled text and image show while the site list
        // loads.
        fillView();
        new ObtainBindSiteTask().execute();
    }

    /**
     * After this, bitmap is null, so shareToWeb treats the share as text-only and rejects empty
     * text.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Shows the loading overlay and starts the progress bar. ObtainBindSiteTask calls this before
     * fetching.
     */
    public void showProgressBar() {
        mcShareLoadingBox.setVisibility(View.VISIBLE);
        progressBar.show();
    }

    /**
     * Replaces the first model whose site id matches and leaves the list unchanged when none does.
     * It then pushes the list to the adapter, which exists only after a successful site fetch.
     */
    public void updatAllSites(MCShareSiteModel siteModel) {
        if (sites == null) {
            sites = new ArrayList<MCShareSiteModel>();
        }

        for (int i = 0; i < sites.size(); i++) {
            MCShareSiteModel item = sites.get(i);
            if (item.getSiteId() == siteModel.getSiteId()) {
                sites.set(i, siteModel);
                break;
            }
        }
        adapter.setModels(sites);
    }
}
