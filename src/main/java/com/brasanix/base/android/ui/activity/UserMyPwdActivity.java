/*
 * Changes the user's password. initViews binds the layout's two password fields and three buttons,
 * and initWidgetActions attaches their handlers, so initViews has to run first or the listeners
 * would be set on null fields. Each eye button switches its own field between masked and plain
 * text, and one boolean flag per field records which state it is in. The save button checks the
 * new password's length and checks both passwords against StringUtil's rule. It then hashes both
 * with MD5 and hands them to ChangePwdAsynTask, which calls UserService off the main thread and
 * reports the outcome as a warning message.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.MD5Util;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

/**
 * 修改密码的activity
 * 
 */
public class UserMyPwdActivity extends BaseActivity{
	
	private final String TAG = "PasswordSettingActivity";
	/**
	 * 新密码
	 */
	private EditText newPasswordEdit;
	
	/**
	 * 旧密码
	 */
	private EditText oldPasswordEdit;
	
	
	/**
	 * 保存按钮
	 */
	private Button savePasswordBtn;
	
	/**
	 * 新密码文本框右侧的显示密码图片按钮
	 */
	private ImageButton showNewPwdImgBtn;
	
	/**
	 * 旧密码文本框右侧的显示密码图片按钮
	 */
	private ImageButton showOldPwdImgBtn;
	
	/**
	 * activity的返回按钮
	 */
	private Button backBtn;
	
	/**
	 * 当前旧密码框的密码是否处于隐藏状态
	 */
	private boolean isShowOldPwd = true;
	
	/**
	 * 当前新密码框的密码是否处于隐藏状态
	 */
	private boolean isShowNewPwd = true;
	
	
	/**
	 * 密码框密码的最小长度
	 */
	private int pwdMinLen = 6;
	
	/**
	 * 密码框密码的最大长度
	 */
	private int pwdMaxLen = 20;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		// 获取id，并给对应的控件赋值
		setContentView(resource.getLayoutId("mc_forum_password_setting_activity"));
		
		newPasswordEdit = (EditText) findViewById(resource.getViewId("mc_forum_new_password_edit"));
		oldPasswordEdit = (EditText)findViewById(resource.getViewId("mc_forum_old_password_edit"));
		savePasswordBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
		showOldPwdImgBtn=(ImageButton)findViewById(resource.getViewId("mc_forum_old_password_imgBtn"));
		showNewPwdImgBtn=(ImageButton)findViewById(resource.getViewId("mc_forum_new_password_imgBtn"));
		backBtn=(Button)findViewById(resource.getViewId("mc_forum_back_btn"));
	}

	/**
	 * Every listener set here uses a view that initViews looked up, so this must run after
	 * initViews.
	 */
	@Override
	protected void initWidgetActions() {
		
		backBtn.setOnClickListener(new OnClickListener() { // 点击事件的监听
			public void onClick(View v) {
				back();
			}
		});
		
		
		/**
		 * 旧密码显示状态的改变
		 */
		showOldPwdImgBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 当前是显示密码的状态
				if(isShowOldPwd == false){
					// The field is showing plain text, so it goes back to the masked password type
					// and the _n icon; masking needs TYPE_CLASS_TEXT combined with the password
					// variation.
					showOldPwdImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_n"));
					oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = oldPasswordEdit.getText();
					// Changing the input type can move the caret, so it is put back after the last
					// character.
					Selection.setSelection(etable, etable.length());
					isShowOldPwd = true;
				}else{
					// The field is masked (the flag starts true), so it switches to the
					// visible-password variation and the _d icon, and the flag becomes false.
					showOldPwdImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_d"));
					oldPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					Editable etable = oldPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowOldPwd = false;
				}
			}
			
		});
		
		
		/**
		 * 新密码显示状态的改变
		 */
		showNewPwdImgBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// 当前是显示密码的状态
				if(isShowNewPwd == false){
					// Same toggle as the old-password button, applied to the new-password field
					// and its own flag.
					showNewPwdImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_n"));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowNewPwd = true;
				}else{
					showNewPwdImgBtn.setBackgroundResource(resource.getDrawableId("mc_forum_input_show_pwd_d"));
					newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowNewPwd = false;
				}
			}
			
		});
	
		
		/**
		 * 修改密码按钮的点击事件 
		 */
		savePasswordBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				MCLogUtil.d(TAG, "The old password and the new password have been read");
				// The checks run in order and stop at the first failure. With inclusive bounds of
				// 6 and 20, a 5-character new password gets the short warning and a 21-character
				// one gets the long warning, while 6 to 20 characters go on to the rule check. The
				// old password gets only the rule check, with no length check.
				if(newPassword.length() < pwdMinLen){
					warnMessageById("mc_forum_password_over_short_warn");
				}else if(newPassword.length() > pwdMaxLen){
					warnMessageById("mc_forum_password_over_length_warn");
				}else if(!StringUtil.isPwdMatchRule(newPassword)){
					warnMessageById("mc_forum_new_password_invalid_tip");
				}else if (!StringUtil.isPwdMatchRule(oldPassword)) {
					warnMessageById("mc_forum_old_password_invalid_tip");
				}else{
					// Only the digests are passed to the task: the old hash first and the new hash
					// second, matching params[0] and params[1] in doInBackground.
					String oldPasswordMD5 = MD5Util.toMD5(oldPassword);
					String newPasswordMD5 = MD5Util.toMD5(newPassword);
					new ChangePwdAsynTask().execute(oldPasswordMD5,newPasswordMD5);
				}
			}
		});
	}


	/**
	 * 修改密码的异步请求
	 */
	private class ChangePwdAsynTask extends AsyncTask<String, Void, UserInfoModel> {

		@Override
		protected UserInfoModel doInBackground(String... params) {

			// A new service is created for each run, with the activity as its context.
			UserService service = new UserServiceImpl(UserMyPwdActivity.this);
			// Returns null only when both hashes are null; onPostExecute then just hides the
			// dialog and shows no message.
			if (params[0] == null && params[1] == null) {
				return null;
			}
			String oldPasswordMD5 = params[0];
			String newPasswordMD5 = params[1];
			// Both digests are upper-cased before the request, so the service always receives them
			// in uppercase, whatever case MD5Util returns.
			return service.changeUserPwd(oldPasswordMD5.toUpperCase(),newPasswordMD5.toUpperCase());
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			// The dialog is dismissed in every case, including a null result.
			hideProgressDialog();
			if(result!=null){
				// A null or empty error code counts as success: the success message is shown and
				// the activity closes. Any other code is turned into readable text by
				// MCForumErrorUtil, and the screen stays open so the user can try again.
				if (result.getErrorCode() == null || "".equals(result.getErrorCode())) {
					warnMessageById("mc_forum_change_password_succ");
					finish();
				} else {
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserMyPwdActivity.this,result.getErrorCode()));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog before the background call starts, passing the message key
			// and this task.
			showProgressDialog("mc_forum_warn_change_pwd",this);
		}

	}

}
