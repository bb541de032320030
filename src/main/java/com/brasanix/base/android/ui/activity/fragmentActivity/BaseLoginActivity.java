/*
 * Implements a login screen on top of BaseFragmentActivity. initData loads the current user and
 * all saved users. initViews prefills the email and, when a password is stored, puts a placeholder
 * string in the password field, and initWidgetActions wires the listeners. Typing in or focusing
 * the email field fills a dropdown either with suggestions built from the text or with saved
 * emails, and picking a saved email swaps in a second placeholder that stands for that user's
 * stored password. On submit the placeholders are mapped back to stored passwords, typed passwords
 * are checked and hashed, and LoginAsyncTask logs in and calls loginSuccEvent on success.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.android.constant.EmailResourceConstant;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.constant.PlatFormResourceConstant;
import com.brasanix.base.android.ui.activity.AboutActivity;
import com.brasanix.base.android.ui.activity.ForgetPasswordActivity;
import com.brasanix.base.android.ui.activity.RegActivity;
import com.brasanix.base.android.ui.activity.adapter.PlatformLoginAdapter;
import com.brasanix.base.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.android.ui.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoginActivity extends BaseFragmentActivity implements 
        MCConstant, RegLoginFinishDelegate  {

    private Button loginSubmitBtn;
    private Button regSubmitBtn;
    private Button aboutBtn;
    private EditText loginEmailEdit;
    private TextView forgetPassText;
    private EditText loginPwdEdit;
    private RegLoginListAdapter regLoginListAdapter;
    private ListView loginEmailList;
    private RelativeLayout regLoginBox;
    private RelativeLayout loginBox;
    private RelativeLayout loginEmailBox;
    private PlatformLoginAdapter platformLoginAdapter;
    private UserInfoModel userInfoModel;
    private List<UserInfoModel> userInfoModels;
    private ArrayList<String> emailSelections;
    private MentionFriendService friendService;
    private GridView gridView;

    private String TAG  = "RegLoginActivity";
    /**
     * Upper bound on email length, checked after the format check on submit.
     */
    private int emailMaxLen = 64;
    /**
     * Typed passwords must be 6 to 20 characters long; the upper bound is written inline in the
     * submit handler.
     */
    private int pwdMinLen = 6;
    /**
     * Stored password of the current user, sent unchanged when the field still shows defaultPwd.
     */
    private String pwd;
    /**
     * Stored password of the user picked from the dropdown, sent when the field shows
     * changeDefaultPwd; it is empty when no saved user matched.
     */
    private String changedPwd;
    /**
     * Two placeholders shown in the password field instead of a real password: defaultPwd stands
     * for pwd, changeDefaultPwd for changedPwd. Clicking or focusing the field clears either one
     * so the user types afresh.
     */
    private String defaultPwd = "$%^ &*(";
    private String changeDefaultPwd = "(*& ^%$";
    /**
     * Set when Enter in the email field moves focus to the password field, so the password field's
     * next Enter leaves the keyboard up and resets the flag.
     */
    private boolean isKeyEnterFromEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
     
    /**
     * 重新分发KeyEvent事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of Back is checked. If backEventClickListener closed the
        // dropdown it returns false and the event is consumed, so one press closes the dropdown
        // and the next leaves the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0 && !backEventClickListener()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false after hiding the email dropdown when both it and the login box are visible,
     * and true, meaning Back should proceed, in every other case.
     */
    private boolean backEventClickListener() {
        boolean onClickResult = true;
        if (loginEmailBox.getVisibility() == View.VISIBLE
                && loginBox.getVisibility() == View.VISIBLE) {
            loginEmailBox.setVisibility(View.GONE);
            onClickResult = false;
        } else {
            onClickResult = true;
        }
        return onClickResult;
    }
    
    @Override
    protected void initData() {
        // Registers this screen as RegActivity's delegate, so finishing registration calls
        // activityFinish and takes the same path as a successful login.
        RegActivity.setLoginDelegate(this);
        // The adapter starts empty; getUsersByLimit or notifyData fill it later.
        regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(), resource);
        UserService userService = new UserServiceImpl(this);
        userInfoModel = userService.getCurrUser();
        userInfoModels = userService.getAllUsers();
        friendService = new MentionFriendServiceImpl(this);
        emailSelections = new ArrayList<String>();
        // emailSelections gets one entry per saved user, in the order getAllUsers returns them,
        // and stays empty when there are none.
        if (userInfoModels != null && !userInfoModels.isEmpty()) {
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                emailSelections.add(email);
            }
        }
    }

    @Override
    protected void initViews() {
        loginSubmitBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_login_submit_btn"));
        regSubmitBtn = (Button) findViewById(resource
                .getViewId("mc_forum_user_reg_submit_btn"));
        loginEmailEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_user_login_email_edit"));
        forgetPassText = (TextView)findViewById(resource.getViewId("mc_froum_user_forget_password"));
        MCTouchUtil.createTouchDelegate(forgetPassText, 10);
        aboutBtn = (Button)findViewById(resource.getViewId("mc_forum_about"));
        gridView = (GridView) findViewById(resource.getViewId("mc_forum_platform_grid"));
        // Relies on initData having loaded userInfoModel; the email is prefilled only when it is
        // non-empty.
        if (userInfoModel != null && userInfoModel.getEmail() != null
                && !userInfoModel.getEmail().equals("")) {
            loginEmailEdit.setText(userInfoModel.getEmail());
        }

        loginPwdEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_user_login_password_edit"));
        // With a stored password the field shows the defaultPwd placeholder while the real value
        // stays in pwd, so it is never put into the view.
        if (userInfoModel != null && userInfoModel.getPwd() != null
                && !userInfoModel.getPwd().equals("")) {
            loginPwdEdit.setText(defaultPwd);
            pwd = userInfoModel.getPwd();
        }

        regLoginBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_login_register_login_box"));
        loginBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_login_box"));
        loginEmailBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_user_login_email_box"));
        loginEmailList = (ListView) findViewById(resource
                .getViewId("mc_forum_user_login_email_list"));

    }

    @Override
    protected void initWidgetActions() {
        // create a expect thread to process initWidgetActions
        Thread therad = new Thread() {
            
            @Override
            public void run() {
                // The new thread only posts back to mHandler, so the adapter setup still runs on
                // the UI thread, though no earlier than the end of the current onCreate.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        loginEmailList.setAdapter(regLoginListAdapter);
                        platformLoginAdapter = new PlatformLoginAdapter(BaseLoginActivity.this, 
                                PlatFormResourceConstant.getMCResourceConstant().getPlatformInfos());
                        gridView.setAdapter(platformLoginAdapter);
                    }
                });

            }
        };
        therad.start();

        loginSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: email format, email length, then password; the first
                // failure shows a toast and stops.
                String loginEmail = loginEmailEdit.getText().toString();
                if (!StringUtil.isEmail(loginEmail)) {
                    warnMessageById("mc_forum_user_email_format_error_warn");
                    return;
                }
                if (loginEmail.length() > emailMaxLen) {
                    warnMessageById("mc_forum_user_email_length_error_warn");
                    return;
                }

                String loginPwd = loginPwdEdit.getText().toString();
                String pwd;
                // A placeholder selects a stored password, and anything else counts as typed.
                // Example: a typed "abc12" has 5 characters and fails the 6 to 20 check, while a 6
                // to 20 character password that passes isPwdMatchRule is sent as MD5Util.toMD5 of
                // it.
                if (loginPwd.equals(defaultPwd)) {
                    pwd = BaseLoginActivity.this.pwd;
                } else if (loginPwd.equals(changeDefaultPwd)) {
                    pwd = changedPwd;
                } else {
                    if (loginPwd.length() < pwdMinLen
                            || loginPwd.length() > 20) {
                        warnMessageById("mc_forum_user_password_length_error_warn");
                        return;
                    }
                    if (!StringUtil.isPwdMatchRule(loginPwd)) {
                        warnMessageById("mc_forum_user_password_format_error_warn");
                        return;
                    }
                    pwd = MD5Util.toMD5(loginPwd);
                }
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
                // Email and password reach doInBackground as str[0] and str[1].
                loginAsyncTask.execute(loginEmail,pwd);
            }
        });

        loginPwdEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = loginPwdEdit.getText().toString();
                // Clearing a placeholder on click keeps the user from editing placeholder text;
                // the dropdown is closed too.
                if (pwd.equals(changeDefaultPwd) || pwd.equals(defaultPwd)) {
                    loginPwdEdit.setText("");
                    loginEmailBox.setVisibility(View.GONE);
                }
            }
        });

        loginPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same clearing as the click listener, for focus that arrives without a click,
                // such as through Enter in the email field.
                if (hasFocus) {
                    String pwd = loginPwdEdit.getText().toString();
                    if (pwd.equals(changeDefaultPwd)
                            || pwd.equals(defaultPwd)) {
                        loginPwdEdit.setText("");
                        loginEmailBox.setVisibility(View.GONE);
                    }
                }
            }
        });

        loginPwdEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so Enter still gets its default handling after the keyboard is
                // hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (isKeyEnterFromEmail == false) {
                        hideSoftKeyboard();
                    }
                    isKeyEnterFromEmail = false;
                }
                return false;
            }
        });

        regSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseLoginActivity.this,
                        RegActivity.class);
                startActivity(intent);
            }
        });

        loginEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                    int before, int count) {
                String str = loginEmailEdit.getText().toString();
                int strLen = str.length();
                // Non-empty text shows suggestions built from it, and empty text shows the saved
                // emails; this also fires when code calls setText on the field.
                if (strLen > 0) {
                    notifyData(str);
                } else if (strLen == 0) {
                    getUsersByLimit();
                }
            }
        });

        loginEmailEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves focus to the password field and sets the flag, so the password
                // listener keeps the keyboard open for that Enter.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loginPwdEdit.requestFocus();
                    isKeyEnterFromEmail = true;
                }
                return false;
            }
        });

        loginEmailEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = loginEmailEdit.getText().toString();
                showLoginEmailBox(str);
            }
        });

        loginEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so any focus change of the email field
                // clears the password field, placeholder included; the dropdown opens only on
                // gaining focus.
                loginPwdEdit.setText("");
                String str = loginEmailEdit.getText().toString();
                if (hasFocus) {
                    showLoginEmailBox(str);
                }
            }
        });

        loginEmailList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // setText fires the text watcher, which makes the dropdown visible again,
                        // so hiding it has to be the last step.
                        loginEmailEdit.setText(regLoginListAdapter
                                .getEmailSections().get(position));
                        Editable editableEmail = loginEmailEdit.getText();
                        // Moves the caret to the end of the chosen email.
                        Selection.setSelection(editableEmail, editableEmail
                                .length());
                        // Only a complete email is matched against saved users; otherwise the
                        // password field and changedPwd are cleared.
                        if (StringUtil.isEmail(loginEmailEdit.getText()
                                .toString())) {
                            getPwdByEmail(loginEmailEdit.getText().toString());
                        } else {
                            loginPwdEdit.setText("");
                            changedPwd = "";
                        }
                        loginEmailBox.setVisibility(View.GONE);
                    }
                });
        
        regLoginBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loginEmailBox.setVisibility(View.GONE);
            }
        });
        
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseLoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseLoginActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Called after a successful login and when registration finishes through activityFinish.
     */
    protected abstract void loginSuccEvent();

    /**
     * Runs the login off the UI thread with the email and the password value chosen by the submit
     * handler, showing a progress dialog meanwhile.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

        @Override
        protected void onPostExecute(final UserInfoModel result) {
            hideProgressDialog();
            super.onPostExecute(result);
            // A null result ends silently, whether doInBackground returned null for two null
            // arguments or loginUser returned null. A non-empty error code is shown as a converted
            // message, and any other result counts as success.
            if (result != null) {
                if (result.getErrorCode() != null
                        && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(BaseLoginActivity.this,
                            result.getErrorCode()));
                } else {
                    // On success, notifications are cleared, the mention-friend list is fetched on
                    // a separate thread, and loginSuccEvent runs at once without waiting for that
                    // fetch.
                    clearNotification();

                    // get friendList
                    Thread therad = new Thread() {

                        @Override
                        public void run() {
                            friendService.getFroumMentionFriend(result.getUserId());
                        }
                    };
                    therad.start();

                    loginSuccEvent();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing this task lets Back in the dialog cancel it.
            showProgressDialog("mc_forum_warn_login",this);
        }

        @Override
        protected UserInfoModel doInBackground(String... str) {
            UserInfoModel result;
            UserService userService = new UserServiceImpl(BaseLoginActivity.this);

            // The service is skipped only when both email and password are null; a single null
            // argument is still passed to loginUser.
            if (str[0] == null && str[1] == null) {
                result = null;
            } else {
                result = userService.loginUser(str[0], str[1]);
            }
            return result;
        }
    }

    /**
     * 获取所有邮箱用户，并显示
     */
    private void getUsersByLimit() {
        // The dropdown is hidden when there are no saved users or no emails and shown otherwise,
        // and the adapter gets emailSelections whenever the user list exists.
        if (userInfoModels == null) {
            loginEmailBox.setVisibility(View.GONE);
        } else {
            if (emailSelections.size() == 0) {
                loginEmailBox.setVisibility(View.GONE);
            } else {
                loginEmailBox.setVisibility(View.VISIBLE);
            }
            regLoginListAdapter.setEmailSections(emailSelections);
            regLoginListAdapter.notifyDataSetChanged();
            regLoginListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 获取转义邮件后符合条件的邮箱
     */
    private void notifyData(String str) {
        // Always makes the dropdown visible, even when convertEmail returns no suggestions.
        loginEmailBox.setVisibility(View.VISIBLE);
        ArrayList<String> emailSelectipons = new ArrayList<String>();
        emailSelectipons = EmailResourceConstant.getResourceConstant()
                .convertEmail(str);
        regLoginListAdapter.setEmailSections(emailSelectipons);
        regLoginListAdapter.notifyDataSetChanged();
        regLoginListAdapter.notifyDataSetInvalidated();
    }

    /**
     * 当前邮件输入框中的字符
     */
    private void showLoginEmailBox(String str) {
        // Text that is empty or already a complete email shows the saved list; a partial entry
        // such as "bob" shows suggestions built from it.
        if (!StringUtil.isEmail(str) && str.length() != 0) {
            notifyData(str);
        } else {
            getUsersByLimit();
        }
    }

    /**
     * 从下拉菜单中获取邮箱后，获取响应的密码
     */
    private void getPwdByEmail(String str) {
        // Each non-matching user clears the field, and a later match sets it and breaks out, so a
        // saved match ends with the placeholder and changedPwd set, and no match ends with both
        // empty.
        if (userInfoModels != null && !userInfoModels.isEmpty()) {
            for (UserInfoModel userInfoModel : userInfoModels) {
                String email = userInfoModel.getEmail();
                MCLogUtil.d(TAG, "email--->" + email);
                MCLogUtil.d(TAG, "str-->"+str);
                if (email.equals(str)) {
                    loginPwdEdit.setText(changeDefaultPwd);
                    changedPwd = userInfoModel.getPwd();
                    break;
                } else {
                    loginPwdEdit.setText("");
                    changedPwd = "";
                }
            }
        }
    }
    
    @Override
    public void activityFinish() {
        loginSuccEvent();
    }
}
