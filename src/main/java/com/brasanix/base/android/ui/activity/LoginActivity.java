/*
 * Runs the email-and-password login screen: it can prefill the current saved user, suggests saved
 * or completed email addresses in a drop-down list, validates input and logs in on a background
 * task. initViews reads userInfoModel and regLoginListAdapter, so initData, which also reads the
 * target activity and its extras from the launching intent, must run before it. Saved passwords
 * never appear in the field: the field holds one of two sentinel strings, and the stored value
 * kept in pwd or changedPwd is swapped in at submit. A static set keeps one live instance. On
 * success it opens goToActivityClass with the goParam extras and finishes.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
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
import com.brasanix.base.android.ui.activity.adapter.PlatformLoginAdapter;
import com.brasanix.base.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.android.ui.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 登录activity
 * 
 * @description 用于用户在社区中登录使用
 */
public class LoginActivity extends BaseActivity implements MCConstant,
		RegLoginFinishDelegate {

	private String TAG = "LoginActivity";
	private Button backBtn; // 返回按钮
	private Button loginSubmitBtn; // 登录按钮
	private Button regSubmitBtn; // 注册按钮
	private EditText loginEmailEdit; // 登录Email输入框
	private EditText loginPwdEdit; // 登录密码输入框
	private GridView gridView; // 平台类别
	private TextView forgetPassText; // 忘记密码
	private UserInfoModel userInfoModel; // 当前用户信息
	private ListView loginEmailList; // 邮箱列表
	private List<UserInfoModel> userInfoModels;
	private RegLoginListAdapter regLoginListAdapter;
	private PlatformLoginAdapter platformLoginAdapter;
	private Class<?> goToActivityClass; // 登录后跳转的目标页面
	private HashMap<String, Serializable> goParam;
	/**
	 * Upper bound checked at submit, after the email format check.
	 */
	private int emailMaxLen = 64; // 邮箱最大长度
	/**
	 * Lower bound for typed passwords; the upper bound of 20 is written directly in the submit
	 * handler.
	 */
	private int pwdMinLen = 6; // 密码最小长度
	/**
	 * At submit, field text equal to this string is replaced by pwd instead of being
	 * length-checked, rule-checked and hashed.
	 */
	private String defaultPwd = "$%^ &*("; // 密码占位符，表示使用当前用户已保存的密码
	private String changeDefaultPwd = "(*& ^%$"; // 密码占位符，表示使用所选邮箱对应的已保存密码
	/**
	 * Saved password of the current user, set in initViews only when one exists, and sent as
	 * stored when the field still shows defaultPwd.
	 */
	private String pwd; // 密码
	/**
	 * Set by getPwdByEmail when the typed email exactly matches a saved user.
	 */
	private String changedPwd; // 改变后的密码

	/**
	 * Shared by every instance: onCreate finishes the instances already in it before adding
	 * itself, and onDestroy removes the instance.
	 */
	private static Set<LoginActivity> loginActSets;

	private RelativeLayout regLoginBox;
	private RelativeLayout loginBox;
	private RelativeLayout loginEmailBox;

	private Button aboutBtn;

	/**
	 * Set when Enter is pressed in the email field, so the next Enter seen by the password field
	 * does not hide the keyboard; the password key handler clears it again.
	 */
	private boolean isKeyEnterFromEmail = false;
	private MentionFriendService friendService;
	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	/**
	 * 事件回退单击事件
	 */
	private boolean backEventClickListener() {
		// Returns true to let Back finish the screen, unless the suggestion list is open over the
		// login box; then Back only hides the list.
		boolean isFinish = true;
		if (loginEmailBox.getVisibility() == View.VISIBLE
				&& loginBox.getVisibility() == View.VISIBLE) {
			loginEmailBox.setVisibility(View.GONE);
			isFinish = false;
		}
		return isFinish;
	}

	@Override
	public void activityFinish() {
		finish();
	}

	/**
	 * 通过邮箱获取密码
	 * 
	 * @param str
	 */
	private void getPwdByEmail(String str) {
		if (userInfoModels == null) {
			return;
		}
		for (UserInfoModel userInfo : userInfoModels) {
			String email = userInfo.getEmail();
			MCLogUtil.d(TAG, "email--->" + email);
			MCLogUtil.d(TAG, "str-->" + str);
			// Exact match only. If several saved users share an email, the last one in the list
			// decides changedPwd.
			if (email.equals(str)) {
				loginPwdEdit.setText(changeDefaultPwd);
				changedPwd = userInfo.getPwd();
			}
		}
	}

	/**
	 * 列出已保存用户的邮箱
	 */
	private void getUsersByLimit() {
		// Shows every saved user's email. The box is hidden when there is no list or the list is
		// empty, but the adapter still gets the empty list.
		if (userInfoModels == null) {
			loginEmailBox.setVisibility(View.GONE);
			return;
		}
		ArrayList<String> emailSections = new ArrayList<String>();
		for (UserInfoModel user : userInfoModels) {
			emailSections.add(user.getEmail());
		}
		if (emailSections.size() == 0) {
			loginEmailBox.setVisibility(View.GONE);
		} else {
			loginEmailBox.setVisibility(View.VISIBLE);
		}
		regLoginListAdapter.setEmailSections(emailSections);
		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 绑定数据源
	 * 
	 * @param str
	 */
	private void notifyData(String str) {
		// The box is made visible even when convertEmail returns no completions.
		loginEmailBox.setVisibility(View.VISIBLE);
		ArrayList<String> emailSections = new ArrayList<String>();
		EmailResourceConstant emailRes = EmailResourceConstant
				.getResourceConstant();

		// Replaces the empty list built above with the completions for the partial input.
		emailSections = emailRes.convertEmail(str);
		regLoginListAdapter.setEmailSections(emailSections);

		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}

	public HashMap<String, Serializable> getGoParam() {
		return goParam;
	}

	public Class<?> getGoToActivityClass() {
		return goToActivityClass;
	}

	protected void goToTargetActivity() {
		// Does nothing without a target class. Each goParam entry becomes an extra with the same
		// key.
		if (goToActivityClass != null) {
			Intent intent = new Intent(this, goToActivityClass);
			if (goParam != null) {
				for (String key : goParam.keySet()) {
					intent.putExtra(key, goParam.get(key));
				}
			}
			this.startActivity(intent);
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are null when the caller sent neither; a successful login then just
			// finishes this screen.
			goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent
					.getSerializableExtra("goParam");
		}
		// Registers this screen with RegActivity so a finished registration can close it through
		// activityFinish.
		RegActivity.setLoginDelegate(this);
		regLoginListAdapter = new RegLoginListAdapter(this,
				new ArrayList<String>(), resource);
		UserService userService = new UserServiceImpl(this);
		// The current user feeds the prefill in initViews, and all users feed the saved-email
		// suggestions.
		userInfoModel = userService.getCurrUser();
		userInfoModels = userService.getAllUsers();
		platformLoginAdapter = new PlatformLoginAdapter(this,
				PlatFormResourceConstant.getMCResourceConstant()
						.getPlatformInfos());
		friendService = new MentionFriendServiceImpl(this);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_login_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		loginSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_user_login_submit_btn"));
		regSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_user_reg_submit_btn"));
		loginEmailEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_login_email_edit"));
		gridView = (GridView) findViewById(resource
				.getViewId("mc_forum_platform_grid"));
		forgetPassText = (TextView) findViewById(resource
				.getViewId("mc_froum_user_forget_password"));
		MCTouchUtil.createTouchDelegate(forgetPassText, 10);
		if (userInfoModel != null && userInfoModel.getEmail() != null
				&& !userInfoModel.getEmail().equals("")) {
			loginEmailEdit.setText(userInfoModel.getEmail());
		}
		loginPwdEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_login_password_edit"));
		// The sentinel is set only when a saved password exists, so defaultPwd never stands for an
		// empty pwd.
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
		aboutBtn = (Button) findViewById(resource.getViewId("mc_forum_about"));
		loginEmailList.setAdapter(regLoginListAdapter);
	}

	@Override
	protected void initWidgetActions() {
		gridView.setAdapter(platformLoginAdapter);
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
		loginSubmitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: email format, email length, then the password. The first
				// failure shows its warning and stops.
				String email = loginEmailEdit.getText().toString();
				if (!StringUtil.isEmail(email)) {
					warnMessageById("mc_forum_user_email_format_error_warn");
					return;
				} else if (email.length() > emailMaxLen) {
					warnMessageById("mc_forum_user_email_length_error_warn");
					return;
				}
				String currPwd = loginPwdEdit.getText().toString();
				// The sentinels are tested before the length and rule checks, so a prefilled entry
				// skips them. Example: the field shows defaultPwd, so pwd is sent; a typed
				// "abc12345" passes 6..20 and the rule, then is MD5-hashed.
				if (currPwd.equals(defaultPwd)) {
					currPwd = pwd;
				} else if (currPwd.equals(changeDefaultPwd)) {
					currPwd = changedPwd;
				} else {
					if (currPwd.length() < pwdMinLen || currPwd.length() > 20) {
						warnMessageById("mc_forum_user_password_length_error_warn");
						return;
					}
					if (!StringUtil.isPwdMatchRule(currPwd)) {
						warnMessageById("mc_forum_user_password_format_error_warn");
						return;
					}
					// Only typed passwords are hashed here; the values in pwd and changedPwd are
					// sent as stored.
					currPwd = MD5Util.toMD5(currPwd);
				}

				LoginAsyncTask loginTask = new LoginAsyncTask();
				// Params are passed in order: email as params[0], password as params[1].
				loginTask.execute(email, currPwd);
			}
		});
		loginPwdEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a field that shows a sentinel empties it so a new password can be typed,
				// and closes the suggestion list.
				String currPwd = loginPwdEdit.getText().toString();
				if (currPwd.equals(changeDefaultPwd)
						|| currPwd.equals(defaultPwd)) {
					loginPwdEdit.setText("");
					loginEmailBox.setVisibility(View.GONE);
				}

			}
		});
		loginPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Does the same clearing as the click handler, on gaining focus only.
				if (hasFocus) {
					String currPwd = loginPwdEdit.getText().toString();
					if (currPwd.equals(changeDefaultPwd)
							|| currPwd.equals(defaultPwd)) {
						loginPwdEdit.setText("");
						loginEmailBox.setVisibility(View.GONE);
					}
				}
			}

		});
		/**
		 * 监听密码框回车键，收起软键盘
		 */
		loginPwdEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the default Enter handling continue after the keyboard is
				// hidden.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!isKeyEnterFromEmail)
					    hideSoftKeyboard();
					isKeyEnterFromEmail = false;
				}
				return false;
			}
		});
		regSubmitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the same target and extras on, so the registration flow can continue to
				// the same destination.
				Intent intent = new Intent(LoginActivity.this,RegActivity.class);
				if (goToActivityClass != null) {
					intent.putExtra("tag", goToActivityClass);
					intent.putExtra("goParam", goParam);
				}

				LoginActivity.this.startActivity(intent);
			}
		});
		loginEmailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than s. Non-empty text shows completions; empty
				// text shows the saved emails.
				String str = loginEmailEdit.getText().toString();
				int strLen = str.length();
				if (strLen > 0) {
					notifyData(str);
				} else if (strLen == 0) {
					getUsersByLimit();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged. If no saved user matches, the password field is left
				// unchanged.
				if (loginEmailEdit.getText().toString().length() > 0) {
					getPwdByEmail(loginEmailEdit.getText().toString());
				}
			}
		});
		/**
		 * 邮箱文本框输入
		 */
		loginEmailEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Moves focus to the password field and sets the flag read by the password
					// field's Enter handler.
					loginPwdEdit.requestFocus();
					isKeyEnterFromEmail = true;
				}
				return false;
			}
		});
		/**
		 * 邮箱文本框单击
		 */
		loginEmailEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = loginEmailEdit.getText().toString();
				showLoginEmailBox(str);
			}
		});
		/**
		 * 邮箱文本框焦点变化
		 */
		loginEmailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, so moving focus away from the email field
				// also empties the password field.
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
						// Setting the text fires the text watcher, which may fill the saved
						// password. The cursor is then moved to the end and the list is hidden.
						loginEmailEdit.setText((CharSequence) regLoginListAdapter
								.getEmailSections().get(position));
						Editable etable = loginEmailEdit.getText();
						Selection.setSelection(etable, etable.length());
						loginEmailBox.setVisibility(View.GONE);
					}
				});
		// A tap on the surrounding box closes the suggestion list.
		regLoginBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginEmailBox.setVisibility(View.GONE);
			}
		});
		forgetPassText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
		aboutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,AboutActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 显示登录邮箱列表盒子
	 * 
	 * @param str
	 */
	private void showLoginEmailBox(String str) {
		// A complete email or empty input lists saved emails; partial input lists completions.
		// Example: "bob@" is not an email, so notifyData is called.
		if (StringUtil.isEmail(str) || str.length() == 0) {
			getUsersByLimit();
		} else {
			notifyData(str);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set is created lazily on the first onCreate.
		if (loginActSets == null) {
			loginActSets = new HashSet<LoginActivity>();
		}
		for (LoginActivity activity : loginActSets) {
			activity.finish();
		}
		loginActSets.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginActSets.remove(this);
	}

	@SuppressWarnings("unused")
	class LoginAsyncTask extends AsyncTask<String, Void, UserInfoModel> {
		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(LoginActivity.this);
			if (params[0] == null && params[1] == null) {
				return null;
			}
			return userService.loginUser(params[0], params[1]);
		}

		protected void onPostExecute(final UserInfoModel result) {
			// Hides the dialog shown in onPreExecute before looking at the result.
			hideProgressDialog();
			super.onPostExecute(result);
			if (result != null) {
				// A non-empty error code shows its message and keeps the screen open. A null
				// result only hides the dialog.
				if (result.getErrorCode() != null
						&& !"".equals(result.getErrorCode())) {
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(
							LoginActivity.this, result.getErrorCode()));

				} else {
					// On success it closes the login fragment screens, clears the notification,
					// fetches mention friends on a separate thread, starts the location service,
					// opens the target and finishes.
					UserLoginFragmentActivity.finishAll();
					clearNotification();
					new Thread(){
						public void run(){
							friendService.getFroumMentionFriend(result.getUserId());
						}
					}.start();
					LocationOSServiceHelper
							.startLocationOSService(LoginActivity.this);
					if (goToActivityClass != null) {
						goToTargetActivity();
					}
					finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoginActivity.this.showProgressDialog("mc_forum_warn_login", this);
		}
	}

	/**
	 * 覆写事件回退方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key other than Back is reported as handled without calling super. Back reaches
		// super only when backEventClickListener allows it.
		boolean isFinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isFinish = backEventClickListener();
		}
		if (isFinish) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Overrides the target read from the intent; goToTargetActivity reads it when login succeeds.
	 */
	public void setGoToActivityClass(Class<?> goToActivityClass) {
		this.goToActivityClass = goToActivityClass;
	}

	public void setGoParam(HashMap<String, Serializable> goParam) {
		this.goParam = goParam;
	}
}
