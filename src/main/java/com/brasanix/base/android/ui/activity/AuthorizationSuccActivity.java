/*
 * Lets a user who arrives with an open-platform profile either save an edited nickname, icon and
 * gender, or register a full account with email and password. initData copies the intent's extras
 * and the passed UserInfoModel into fields, initViews binds the widgets and fills them from those
 * fields, and initWidgetActions wires the listeners. Both submit buttons validate the input and
 * copy the form values into the shared userInfoModel. They then run an AsyncTask that calls
 * UserServiceImpl off the main thread. On success the screen may start the activity class passed
 * as "tag", with the "goParam" extras, and then closes through back().
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.base.android.constant.EmailResourceConstant;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthorizationSuccActivity extends BasePhotoPreviewActivity implements
        MCConstant {

    private LinearLayout maleBox;
    private LinearLayout femaleBox;
    private Button maleRadio;
    private Button femaleRadio;

    /**
     * Extras copied one by one onto the intent that opens goToActivityClass; both come from the
     * launching intent and may be null.
     */
    private HashMap<String, Serializable> goParam;
    private Class<?> goToActivityClass;

    private Intent intent;

    private EditText userEmailEdit;
    private EditText userPwdEdit;
    private EditText nickNameEdit;
    private Button takePhotoBtn;
    private Button localPhotoBtn;

    private ImageView headerImg;

    private String userEmail;
    private String nickName;
    private String userIcon;
    private String userBaseUrl;
    private String platformUserId;
    /**
     * Set to 1 by the male box and 0 by the female box; any other value from the model leaves both
     * selectors with their layout backgrounds.
     */
    private int userGender;

    private Button registerNowBtn;
    private Button saveInfoSubmitBtn;
    private Button cancelSubmitBtn;

    private RelativeLayout regEmailBox;
    private ListView regEmailList;
    private RegLoginListAdapter regLoginListAdapter;

    /**
     * Inclusive nickname bounds passed to the StringUtil checks on both submit paths.
     */
    private int nickNameMaxLen = 20;
    private int nickNameMinLen = 3;

    /**
     * The email cap is checked only after the format check; a password must be 6 to 20 characters,
     * so 5 is rejected and 20 accepted.
     */
    private int emailMaxLen = 64;
    private int pwdMinLen = 6;
    private int pwdMaxLen = 20;

    /**
     * Taken from the intent, changed in place by both submit listeners, and read directly by both
     * async tasks.
     */
    private UserInfoModel userInfoModel;

    private long platformId;

    /**
     * Reports no unsaved changes to the base class, and the two exit hooks below do nothing.
     */
    @Override
    protected boolean exitCheckChanged() {
        return false;
    }

    @Override
    protected void exitNoSaveEvent() {


    }

    @Override
    protected void exitSaveEvent() {


    }

    /**
     * Each goParam entry becomes an extra of the same key. Nothing starts when no target class was
     * passed, and a null goParam starts the target without extras.
     */
    protected void goToTargetActivity() {
        if (goToActivityClass != null) {
            Intent intent = new Intent(AuthorizationSuccActivity.this,
                    goToActivityClass);
            if (goParam != null) {
                for (String tag : goParam.keySet()) {
                    intent.putExtra(tag, goParam.get(tag));
                }
            }
            startActivity(intent);
        }
    }


    /**
     * EmailResourceConstant turns the typed text into the candidate addresses; these replace the
     * adapter's sections, and the notify calls refresh regEmailList.
     */
    private void notifyData(String emailStr) {
        ArrayList<String> emailSections = new ArrayList<String>();

        emailSections = EmailResourceConstant.getResourceConstant()
                .convertEmail(emailStr);

        regLoginListAdapter.setEmailSections(emailSections);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }


    /**
     * The URL is userBaseUrl + userIcon formatted for 100x100. It is added to recycleUrls before
     * the picture-mode check, so it is reported even when loading is skipped because
     * SharedPreferencesDB's pic-mode flag is false.
     */
    private void showUserIcon() {
        recycleUrls.add(AsyncTaskLoaderImage.formatUrl(
                userBaseUrl + userIcon, "100x100"));

        if (!SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(
                AsyncTaskLoaderImage.formatUrl(userBaseUrl
                        + userIcon, "100x100"),
                new AsyncTaskLoaderImage.BitmapImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap image,
                                              String imageUrl) {
                        // The view is touched only inside a Runnable posted to mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity is finishing, the bitmap is recycled because no
                                // view will show it. A null or already recycled bitmap is ignored.
                                if (!isFinishing()) {
                                    if (image == null || image.isRecycled()) {
                                        return;
                                    }
                                    headerImg.setBackgroundDrawable(new BitmapDrawable(
                                            image));
                                } else {
                                    if (image != null && !image.isRecycled()) {
                                        image.recycle();
                                    }
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Exposes the URLs collected by showUserIcon through the base-class hook.
     */
    @Override
    protected List<String> getRecycledImgUrls() {
        return recycleUrls;
    }

    @Override
    protected void initData() {
        super.initData();

        // Selects the UPLOAD_ICON mode for the inherited photo upload before either photo button
        // can be pressed.
        uploadType = UPLOAD_ICON;

        intent = getIntent();
        if (intent != null) {

            // Extras: "platformId" (long, default 0), "tag" (the Class to open after finishing),
            // "goParam" (its extras) and "userInfoModel" (the profile to edit).
            platformId = intent.getLongExtra("platformId", 0);
            goToActivityClass = (Class<?>) intent
                    .getSerializableExtra("tag");

            goParam = (HashMap<String, Serializable>) intent
                    .getSerializableExtra("goParam");
            userInfoModel = (UserInfoModel) intent
                    .getSerializableExtra("userInfoModel");

        }

        // userInfoModel must be present in the intent, since it is dereferenced here without a
        // check; every later step reads these copies.
        userEmail = userInfoModel.getEmail();
        userBaseUrl = userInfoModel.getBaseUrl();
        userIcon = userInfoModel.getIcon();
        userGender = userInfoModel.getGender();
        nickName = userInfoModel.getNickname();
        platformUserId = userInfoModel.getPlatformUserId();
        platformId = intent.getLongExtra("platformId", 0);

        // Created here because initViews attaches it to regEmailList; it starts empty, and
        // notifyData fills it as the email is typed.
        regLoginListAdapter = new RegLoginListAdapter(this,
                new ArrayList<String>(), resource);
    }

    @Override
    protected void initViews() {
        // The content view is set before super.initViews, so anything the base class looks up
        // comes from this layout.
        setContentView(resource.getLayoutId("mc_forum_authorization_succ_activity"));
        super.initViews();

        registerNowBtn = (Button) findViewById(resource
                .getViewId("mc_forum_register_now_btn"));

        saveInfoSubmitBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_save_info_submit_btn"));
        cancelSubmitBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_see_anywhere_submit_btn"));

        takePhotoBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_take_photo_btn"));
        localPhotoBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_local_photo_btn"));

        userEmailEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_user_input_user_email_edit"));
        userPwdEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_user_input_user_password_edit"));
        nickNameEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_user_input_username_btn"));

        maleRadio = (Button) findViewById(resource
                .getViewId("mc_forum_gender_male_btn"));
        femaleRadio = (Button) findViewById(resource
                .getViewId("mc_forum_gender_female_btn"));
        maleBox = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_gender_male_box"));
        femaleBox = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_gender_female_box"));

        headerImg = (ImageView) findViewById(resource
                .getViewId("mc_forum_head_img"));

        regEmailBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_register_email_box"));
        regEmailList = (ListView) findViewById(resource
                .getViewId("mc_forum_user_register_email_list"));
        regEmailList.setAdapter(regLoginListAdapter);

        // Prefills the email from the profile and moves the cursor to the end, so typing continues
        // after the existing text.
        String emailCache = userEmail;
        if (!StringUtil.isEmpty(emailCache)) {
            userEmailEdit.setText(emailCache);

            Editable edit = userEmailEdit.getText();
            Selection.setSelection(edit, edit.length());
        }

        if (!StringUtil.isEmpty(nickName)) {
            nickNameEdit.setText(nickName);
            Editable edit = nickNameEdit.getText();
            Selection.setSelection(edit, edit.length());
        }

            // select2_2 marks the chosen gender and select2_1 the other one, the same mapping the
            // box listeners use below.
            if (userGender ==1) {
            maleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_2"));
            femaleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_1"));
        } else if (userGender == 0) {
            maleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_1"));
            femaleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_2"));

        }

        showUserIcon();

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        // Non-empty text shows the suggestion box and rebuilds it; for example, typing "abc" calls
        // notifyData("abc"). Clearing the field hides the box.
        userEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable emailEdit = userEmailEdit.getText();
                if (emailEdit.length() > 0) {
                    regEmailBox.setVisibility(View.VISIBLE);
                    notifyData(emailEdit.toString());
                } else {
                    regEmailBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting the chosen suggestion fires onTextChanged, which makes the box visible again, so
        // the box is hidden only after setText.
        regEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                userEmailEdit.setText(regLoginListAdapter.getEmailSections()
                        .get(position));

                Editable edit = userEmailEdit.getText();
                Selection.setSelection(edit, edit.length());
                regEmailBox.setVisibility(View.GONE);
            }
        });

        // Save path: only the profile is updated, and the email and password fields are ignored.
        // The nickname is replaced, trimmed, only when the field is non-empty; a blank field keeps
        // the profile's nickname, which must still pass the 3 to 20 check.
        saveInfoSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!StringUtil.isEmpty(nickNameEdit.getText().toString())){
                    nickName = nickNameEdit.getText().toString().trim();
                    MCLogUtil.d("tag", "nickName2-->" + nickName);
                }
                if (StringUtil.checkNickNameMinLen(nickName, nickNameMinLen) && StringUtil.checkNickNameMaxLen(
                        nickName, nickNameMaxLen)) {
                    // A photo picked through the inherited upload (iconPath) replaces the profile
                    // icon; otherwise the original icon is kept.
                    if (iconPath != null) {
                        userIcon = iconPath;
                    }

                    userInfoModel.setIcon(userIcon);
                    userInfoModel.setNickname(nickName);
                    userInfoModel.setGender(userGender);
                    userInfoModel.setSignature("");

                    MCLogUtil.d("tag", "nickName3-->" + userInfoModel.getNickname());
                    // The task only null-checks its argument and then reads the userInfoModel
                    // field directly.
                    UpdateAsyncTask updateTask = new UpdateAsyncTask();
                    updateTask.execute(userInfoModel);
                } else {
                    warnMessageById("mc_forum_user_nickname_length_error");
                }
            }
        });

        // Register path: checks run in the order email format, email length of at most 64,
        // password length of 6 to 20, then password rule. The first failure shows its warning and
        // stops.
        registerNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                regEmailBox.setVisibility(View.GONE);
                Editable edit = userEmailEdit.getText();
                String email = edit.toString();


                if (!StringUtil.isEmail(email)) {
                    warnMessageById("mc_forum_user_email_format_error_warn");
                    return;
                }

                if (email.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");

                    return;
                }

                edit = userPwdEdit.getText();
                String pwd = edit.toString();

                if (pwd.length() < pwdMinLen || pwd.length() > pwdMaxLen) {
                    warnMessageById("mc_forum_user_password_length_error_warn");
                    return;
                }

                if (!StringUtil.isPwdMatchRule(pwd)) {
                    warnMessageById("mc_forum_user_password_format_error_warn");
                    return;
                }

                // Only the MD5Util result is stored on the model, and the raw password is not kept
                // in a field.
                pwd = MD5Util.toMD5(pwd);

                // Unlike the save path, the nickname is always taken from the field and is not
                // trimmed.
                nickName = nickNameEdit.getText().toString();
                if (StringUtil.checkNickNameMinLen(nickName, nickNameMinLen) && StringUtil.checkNickNameMaxLen(
                        nickName, nickNameMaxLen)) {
                    if (iconPath != null) {
                        userIcon = iconPath;
                    }

                    userInfoModel.setIcon(userIcon);
                    userInfoModel.setEmail(email);
                    userInfoModel.setPwd(pwd);
                    userInfoModel.setNickname(nickName);
                    userInfoModel.setGender(userGender);
                    userInfoModel.setSignature("");

                    // Runs with no parameters; the task reads userInfoModel, platformId and
                    // platformUserId from the activity.
                    new SaveRegisterAsyncTask().execute();
                } else {
                    warnMessageById("mc_forum_user_nickname_length_error");
                }
            }
        });

        // Leaves without saving, first opening the target activity if one was passed.
        cancelSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goToActivityClass != null) {
                    goToTargetActivity();
                }
                back();
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPhotoListener();
            }
        });

        localPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localPhotoListener();
            }
        });

        maleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userGender = 1;
                maleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_2"));
                femaleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_1"));
            }
        });

        femaleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userGender = 0;
                maleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_1"));
                femaleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_2"));
            }
        });

        // Enter hides the soft keyboard; returning false lets the EditText still handle the key.
        nickNameEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            nickNameEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Back runs backEventClickListener and then back(), and consumes the key; every other key goes
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEventClickListener();
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The result string decides the outcome. null means success, and the screen moves on and
     * closes. An empty string shows nothing and stays. Any other value is an error code that
     * MCForumErrorUtil turns into a message.
     */
    class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, String> {

        @Override
        protected String doInBackground(UserInfoModel... params) {
            UserService userService = new UserServiceImpl(
                    AuthorizationSuccActivity.this);
            if (params[0] == null) {
                return null;
            }

            MCLogUtil.d("UpdateAsyncTask", "nickName update-->" + userInfoModel.getNickname());

            String result = null;

            // The nickname, icon, gender and signature come from the shared model, and -1 is
            // passed as the last argument.
            result = userService.updateUser(userInfoModel.getNickname(),
                        userInfoModel.getIcon(), userInfoModel.getGender(),
                        userInfoModel.getSignature(),
                        -1);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is hidden on every outcome before the result is examined.
            hideProgressDialog();
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(
                            AuthorizationSuccActivity.this, result));
                }
            } else {
                warnMessageById("mc_forum_user_update_succ");
                if (goToActivityClass != null) {
                    goToTargetActivity();
                }

                clearNotification();
                back();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }
    }

    /**
     * Registers through the open platform: the form values plus platformId and platformUserId are
     * sent, and the returned model carries any error code.
     */
    class SaveRegisterAsyncTask extends
            AsyncTask<UserInfoModel, Void, UserInfoModel> {

        @Override
        protected UserInfoModel doInBackground(UserInfoModel... params) {
            UserService userService = new UserServiceImpl(
                    AuthorizationSuccActivity.this);

            UserInfoModel userInfo = userService.regUserByOpenPlatform(
                    userInfoModel.getEmail(), userInfoModel.getIcon(),
                    userInfoModel.getPwd(), userInfoModel.getGender(),
                    userInfoModel.getNickname(), platformId, platformUserId);

            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfoModel userInfo) {
            hideProgressDialog();
            if (userInfo != null) {
                // A non-empty error code shows the converted message and keeps the screen open; a
                // null or empty code counts as success.
                if (userInfo.getErrorCode() != null && !"".equals(userInfo.getErrorCode()))
                {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(
                            AuthorizationSuccActivity.this, userInfo.getErrorCode()));
                }
                else {
                    warnMessageById("mc_forum_user_register_succ");
                    if (goToActivityClass != null) {
                        goToTargetActivity();
                    }
                    clearNotification();
                    back();
                }
            } else {
                // A null result shows the update-success message and leaves, but without
                // clearNotification.
                warnMessageById("mc_forum_user_update_succ");
                if (goToActivityClass != null) {
                    goToTargetActivity();
                }

                back();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }
    }

    /**
     * After an upload, shows the new bitmap as the header background unless it is null or already
     * recycled.
     */
    @Override
    protected void updateUIAfterUpload() {
        if (bitmap != null && !bitmap.isRecycled()) {
            headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }


    }

}
