/*
 * Registers a new account from an email address and a password, then hands the user to
 * RegSuccActivity. initData reads an optional follow-up activity class and its parameters from the
 * launching intent's "tag" and "goParam" extras. initViews binds the layout. initWidgetActions
 * wires the listeners: typing an email fills a suggestion list, and submitting validates the input
 * before RegAsyncTask registers off the UI thread. On success the static loginDelegate and the
 * login screens are finished, and the "tag" and "goParam" values are forwarded so the next screen
 * can continue to the same target.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasanix.base.android.constant.EmailResourceConstant;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.RegLoginListAdapter;
import com.brasanix.base.android.ui.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户注册
 * 
 */
public class RegActivity extends BaseActivity implements MCConstant {

	private Button backBtn;
	private Button regSubmitBtn;
	private EditText regEmailEdit;
	private EditText regPwdEdit;
	private RelativeLayout regBox;
	private ImageButton regShowPwdBtn;
	private boolean isRegShowPwd = false;
	private ListView regEmailList;
	private RelativeLayout regEmailBox;
	private RegLoginListAdapter regLoginListAdapter;
	private RelativeLayout regLoginBox;
	/**
	 * Static, so it is shared by every RegActivity instance. It has to be set through
	 * setLoginDelegate before registration succeeds, because onPostExecute calls activityFinish on
	 * it without a null check.
	 */
	private static RegLoginFinishDelegate loginDelegate;
	/**
	 * Extras to copy onto the target activity's intent. Read from "goParam" in initData and
	 * forwarded unchanged to RegSuccActivity.
	 */
	private HashMap<String, Serializable> goParam;
	/**
	 * Activity to open once the whole flow ends. It is null when the launching intent carried no
	 * "tag" extra.
	 */
	private Class<?> goToActivityClass;
	private Button aboutBtn;
	
	//邮箱输入的控制
	private int emailMaxLen = 64;
	//密码长度的控制
	private int pwdMinLen = 6;
	/**
	 * The length check is inclusive on both ends: 6 and 20 characters pass, while 5 or 21
	 * characters show the length warning.
	 */
	private int pwdMaxLen = 20;
	
	/**
	 * Returns false and hides the suggestion box only when that box and the form are both visible,
	 * so the first Back press just closes the suggestions. Any other state returns true, letting
	 * onKeyDown pass the key to the default handling.
	 */
	private boolean backEventClickListener() {
		if (regEmailBox.getVisibility() == View.VISIBLE && regBox.getVisibility() == View.VISIBLE) {
			regEmailBox.setVisibility(View.GONE);
			return false;
		} else {
			return true;
		}
	}
	
	public static RegLoginFinishDelegate getLoginDelegate() {
		return loginDelegate;
	}

	/**
	 * Replaces the adapter's sections with the suggestions that EmailResourceConstant.convertEmail
	 * builds from the typed text, then notifies the list so it redraws.
	 */
	private void notifyData(String regEmail) {
		ArrayList<String> list = new ArrayList<String>();
		EmailResourceConstant emailResourceConstant = EmailResourceConstant.getResourceConstant();
		list = emailResourceConstant.convertEmail(regEmail);
		regLoginListAdapter.setEmailSections(list);
		regLoginListAdapter.notifyDataSetChanged();
		regLoginListAdapter.notifyDataSetInvalidated();
	}

	public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
		RegActivity.loginDelegate = loginDelegate;
	}

	public HashMap<String, Serializable> getGoParam() {
		return goParam;
	}

	public Class<?> getGoToActivityClass() {
		return goToActivityClass;
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}
	
	/**
	 * Does nothing when no target class is set. Otherwise each goParam entry becomes an intent
	 * extra under the same key.
	 */
	protected void goToTargetActivity() {
		if(goToActivityClass != null) {
			Intent intent = new Intent(this, goToActivityClass);
			if(goParam != null) {
				Iterator<String> iterat = goParam.keySet().iterator();
				while(iterat.hasNext()) {
					String key = iterat.next();
					intent.putExtra(key, goParam.get(key));
				}
			}
			startActivity(intent);
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			// getSerializableExtra returns null for a missing extra, so an intent without "tag" or
			// "goParam" leaves both fields null.
			goToActivityClass = (Class<?>) intent.getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
		}
		// The adapter starts with an empty list. initViews attaches it to regEmailList, so it has
		// to exist before the views are bound.
		regLoginListAdapter = new RegLoginListAdapter(this, new ArrayList<String>(), resource);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_register_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		regSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_register_submit_btn"));
		regEmailEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_register_email_edit"));
		regPwdEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_register_password_edit"));
		regBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_register_box"));
		regEmailBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_register_email_box"));
		regShowPwdBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_user_show_password_btn"));
		regEmailList = (ListView) findViewById(resource.getViewId("mc_forum_user_register_email_list"));
		regLoginBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_user_login_register_login_box"));
		regEmailList.setAdapter(regLoginListAdapter);
		aboutBtn = (Button) findViewById(resource.getViewId("mc_forum_about"));
	}	

	protected void initWidgetActions() {
		// Toggles between a masked and a visible password. isRegShowPwd tracks the current state,
		// and the button background reflects it.
		regShowPwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRegShowPwd) {
					regShowPwdBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_d"));
					isRegShowPwd = true;
					regPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable charSequence = regPwdEdit.getText();
					// Moves the cursor to the end of the existing text after the input type
					// switches.
					Selection.setSelection(charSequence, charSequence.length());
				}else{
					regShowPwdBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_n"));
					isRegShowPwd = false;
					// The masked state needs the text class combined with the password variation.
					regPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable charSequence = regPwdEdit.getText();
					Selection.setSelection(charSequence, charSequence.length());
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		regPwdEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				regEmailBox.setVisibility(View.GONE);	
			}
		});

		// Pressing Enter only hides the keyboard. Returning false lets the EditText still handle
		// the key itself.
		regPwdEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					hideSoftKeyboard();
					break;
				default:
					break;
				}
				return false;
			}
		});

		regSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: email format, email length,
				// password length, then the password rule. For example, a well-formed 70-character
				// address passes isEmail but fails the 64-character limit.
				String eamil = regEmailEdit.getText().toString();
				if (!StringUtil.isEmail(eamil)) {
					warnMessageById("mc_forum_user_email_format_error_warn");
				}
				else if(eamil.length()>emailMaxLen)
				{
					warnMessageById("mc_forum_user_email_length_error_warn");
				}
				else {
					String pwd = regPwdEdit.getText().toString();
					if(pwd.length()<pwdMinLen || pwd.length()>pwdMaxLen)
					{
						warnMessageById("mc_forum_user_password_length_error_warn");
					}
					else if(!StringUtil.isPwdMatchRule(pwd))
					{
						warnMessageById("mc_forum_user_password_format_error_warn");
					}
					else{
						// The password goes through MD5Util.toMD5 before the task starts, so only
						// the hashed value reaches RegAsyncTask.
						pwd = MD5Util.toMD5(pwd);
						RegAsyncTask regAsyncTask = new RegAsyncTask();
						regAsyncTask.execute(eamil, pwd);
					}
				}
			}
		});

		regEmailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable charSequence = regEmailEdit.getText();
				if(charSequence.length() > 0) {
					regEmailBox.setVisibility(View.VISIBLE);
					notifyData(charSequence.toString());
				}else{
					regEmailBox.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		regEmailList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped suggestion by its position from the adapter's current list,
				// which is the one notifyData last set.
				regEmailEdit.setText((CharSequence) regLoginListAdapter.getEmailSections().get(position));
				Editable charSequence = regEmailEdit.getText();
				Selection.setSelection(charSequence, charSequence.length());
				regEmailBox.setVisibility(View.GONE);
			}
		});
		
		regLoginBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				regEmailBox.setVisibility(View.GONE);
			}
		});
		aboutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag stays false for every key except Back, so all other keys are consumed here and
		// never reach super.onKeyDown.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = backEventClickListener();
			break;
		}
		if (flag) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void setGoParam(HashMap<String, Serializable> goParam) {
		this.goParam = goParam;
	}

	public void setGoToActivityClass(Class<?> goToActivityClass) {
		this.goToActivityClass = goToActivityClass;
	}
	
	
	/**
	 * Takes the email as params[0] and the hashed password as params[1], and returns the service's
	 * UserInfoModel.
	 */
	class RegAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(RegActivity.this);
			// Skips the service call only when both arguments are null.
			if(params[0] == null && params[1] == null) {
				return null;
			}
			return userService.regUser(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			// A null result only dismisses the dialog, and the user stays on the form.
			if(result == null) {
				return;
			}else{
				// A non-empty error code is translated into a message by MCForumErrorUtil. A null
				// or empty code counts as success.
				if(result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(RegActivity.this, result.getErrorCode()));
				}else{
					warnMessageById("mc_forum_user_register_succ");
					// On success, the delegate's activity and all login activities are finished
					// first, then RegSuccActivity starts. "tag" and "goParam" are attached only
					// when a target class exists.
					loginDelegate.activityFinish();
					UserLoginFragmentActivity.finishAll();
					Intent intent = new Intent(RegActivity.this, RegSuccActivity.class);
					clearNotification();
					if(goToActivityClass != null) {
						intent.putExtra("tag", goToActivityClass);
						intent.putExtra("goParam", goParam);
					}
					startActivity(intent);
					finish();
				}	
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown before the background work starts and is hidden at the
			// start of onPostExecute.
			showProgressDialog("mc_forum_warn_register", this);
		}
	}
}
