/*
 * Lets a user set a new password after the forgot-password flow. The user id and email come from
 * the intent, and the email is highlighted inside a description text. Save checks that the
 * password is 6 to 20 characters and matches the password rule, then ResetPassowrdTask sends its
 * MD5 digest through UserServiceImpl. A null result means success: the login screen opens, and
 * this screen plus every tracked ForgetPasswordActivity is finished. A non-empty result is turned
 * into an error message.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class ResetPassowrdActivity extends BaseActivity {

	private Button backBtn;
	private Button saveBtn;

	private TextView restText;
	private long userId;
	private String password;
	private String email;

	private EditText passwordEdit;
	private ImageButton regShowPwdBtn;
	private boolean isRegShowPwd = false;

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {
		// Defaults to 0 when the extra is missing.
		userId = getIntent().getLongExtra("userId", 0);
		email = getIntent().getStringExtra("email");
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_reset_password_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
		passwordEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_user_register_password_edit"));
		regShowPwdBtn = (ImageButton) findViewById(resource
				.getViewId("mc_forum_user_show_password_btn"));
		restText = (TextView) findViewById(resource
				.getViewId("mc_forum_reset_text"));
		String content = MCStringBundleUtil.resolveString(resource
				.getStringId("mc_forum_reset_desc"), email, this);
		// Colors the span that starts at index 3 and is as long as the email. A 10-character email
		// highlights indices 3 to 13. This needs email to be non-null.
		MCColorUtil.setTextViewPart(this, restText, content, 3, email.length()
				+ 3, "mc_forum_text_hight_color");

	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		regShowPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable etable;
				// Toggles visibility by swapping the icon and the input type. The cursor is moved
				// back to the end after each input type change.
				if (isRegShowPwd == false) {
					regShowPwdBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_d"));
					isRegShowPwd = true;
					passwordEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					etable = passwordEdit.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					regShowPwdBtn.setBackgroundResource(resource
							.getDrawableId("mc_forum_input_show_pwd_n"));
					isRegShowPwd = false;
					passwordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etable = passwordEdit.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		// 监听enter键
		passwordEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					hideSoftKeyboard();
					break;
				}
				// Returning false lets the Enter key also get its default handling after the
				// keyboard is hidden.
				return false;
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString();
				// Length bounds are inclusive: 5 characters are rejected, while 6 and 20 are
				// accepted.
				if (password.length() < 6 || password.length() > 20) {
					warnMessageById("mc_forum_user_password_length_error_warn");
				} else {
					// 密码规则认证
					if (!StringUtil.isPwdMatchRule(password)) {
						warnMessageById("mc_forum_user_password_format_error_warn");
					} else {
						new ResetPassowrdTask().execute();
					}
				}
			}
		});

	}

	class ResetPassowrdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			UserServiceImpl userService = new UserServiceImpl(
					ResetPassowrdActivity.this);
			// Only the MD5 digest of the password is passed to the service, never the plain text.
			return userService.getResetPassword(userId, MD5Util
						.toMD5(password));

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// A non-null result is an error code and is shown as a converted message. An empty
			// string shows nothing.
			if (result != null) {
				if (!result.equals("")) {
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(
							ResetPassowrdActivity.this, result));
				}
			} else {
				warnMessageById("mc_forum_reset_password_success");
				//reset finish then login again
				Intent intent = new Intent(ResetPassowrdActivity.this,
						LoginActivity.class);
				startActivity(intent);
				ResetPassowrdActivity.this.finish();
				//to finish forgetPasswprdAcitvity
				for (ForgetPasswordActivity forgetPasswordActivity : ForgetPasswordActivity
						.getForgetPasswordActivitySets()) {
					forgetPasswordActivity.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog opens before the background call, and onPostExecute hides it.
			showProgressDialog("mc_forum_warn_change_pwd", this);
		}

	}

}
