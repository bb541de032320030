/*
 * After registration, collects a nickname, a gender and an optional avatar for the new account.
 * initData marks uploads as icon uploads, reads the "tag" and "goParam" extras, and loads the
 * stored nickname and user ID from UserService. initViews uses those values to prefill the
 * nickname field. Saving validates the nickname and sends the profile through UpdateAsyncTask;
 * success, the cancel button and the Back key all lead to goToTargetActivity and finish this
 * screen. Photo capture and selection go to listeners inherited from BasePhotoPreviewActivity, and
 * updateUIAfterUpload shows the uploaded image.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户注册成功填写基本信息 
 * 
 *
 */
public class RegSuccActivity extends BasePhotoPreviewActivity {
	
	private HashMap<String, Serializable> goParam;
	private Class<?> goToActivityClass;
	private Button saveInfoSubmitBtn;
	private Button cancelSubmitBtn;
	private Button takePhotoBtn;
	private Button localPhotoBtn;
	private ImageView headerImg;
	private EditText nickNameEdit;
	private Button maleRadio;
	private Button femaleRadio;
	private UserService userService;
	private long userId;
	private String nickName;
	private LinearLayout maleBox;
	private LinearLayout femaleBox;
	/**
	 * Nickname limits passed to the StringUtil length checks on save. Together with nickNameMinLen
	 * they allow 3 to 20.
	 */
	private int nickNameMaxLen = 20;
	private int nickNameMinLen = 3;
	
	/**
	 * 0 matches the value femaleBox sets and 1 the value maleBox sets. With no tap, 0 is what gets
	 * saved.
	 */
	int gender = 0;

	/**
	 * Does nothing without a target class. Otherwise each goParam entry is copied onto the intent
	 * as an extra.
	 */
	private void goToTargetActivity() {
		if(goToActivityClass != null) {
			Intent intent = new Intent(RegSuccActivity.this, goToActivityClass);
			if(goParam != null)
			{
				Iterator<String> iterat = goParam.keySet().iterator();
				while(iterat.hasNext()) {
					String key = iterat.next();
					intent.putExtra(key, goParam.get(key));
				}
			}
			
			startActivity(intent);
		}
	}

	/**
	 * Reports that nothing needs saving on exit. Both exit handlers below are empty.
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

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Marks photo uploads from this screen as icon uploads.
		uploadType = UPLOAD_ICON;
		Intent intent = getIntent();
		if(intent!= null) {
			goToActivityClass = (Class<?>) getIntent().getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>) intent.getSerializableExtra("goParam");
		}
		userService = new UserServiceImpl(this);
		// Both values are read here and used by initViews to build the default nickname.
		nickName = userService.getNickname();
		userId = userService.getLoginUserId();
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_register_succ_activity"));
		super.initViews();
		saveInfoSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_save_info_submit_btn"));
		cancelSubmitBtn = (Button) findViewById(resource.getViewId("mc_forum_user_see_anywhere_submit_btn"));
		takePhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_take_photo_btn"));
		localPhotoBtn = (Button) findViewById(resource.getViewId("mc_forum_user_local_photo_btn"));
		nickNameEdit = (EditText) findViewById(resource.getViewId("mc_forum_user_input_username_btn"));
		maleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_male_btn"));
		femaleRadio = (Button) findViewById(resource.getViewId("mc_forum_gender_female_btn"));
		headerImg = (ImageView) findViewById(resource.getViewId("mc_forum_head_img"));
		maleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_male_box"));
		femaleBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_gender_female_box"));
		if(StringUtil.isEmail(nickName)) {
			nickName = nickName.substring(0, nickName.indexOf("@"));
			nickName = nickName + userId;
			nickNameEdit.setText(nickName);
		}
		
		// Places the cursor after any prefilled nickname.
		Editable charSequence = nickNameEdit.getText();
		Selection.setSelection(charSequence, charSequence.length());
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		saveInfoSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = nickNameEdit.getText().toString();
				// The nickname must pass both length checks. For example, "ab" fails the minimum
				// of 3 and shows the warning without sending anything.
				if (!StringUtil.checkNickNameMinLen(nickname, nickNameMinLen)
						||!StringUtil.checkNickNameMaxLen(nickname, nickNameMaxLen)) {
					warnMessageById("mc_forum_user_nickname_length_error");
					return;
				}
				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setNickname(nickname);
				userInfoModel.setGender(gender);
				// With no uploaded photo an empty icon path is sent, and the signature is always
				// sent empty.
				userInfoModel.setIcon(iconPath != null ? iconPath :  "");
				userInfoModel.setSignature("");
				UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
				updateAsyncTask.execute(userInfoModel);
			}
		});
		
		maleBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting a gender swaps the two button backgrounds so only the chosen one shows
				// the selected drawable.
				gender = 1;
				maleRadio.setBackgroundResource(resource.getDrawableId("mc_forum_select2_2"));
				femaleRadio.setBackgroundResource(resource.getDrawableId("mc_forum_select2_1"));
			}
		});
		
		femaleBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gender = 0;
				maleRadio.setBackgroundResource(resource.getDrawableId("mc_forum_select2_1"));
				femaleRadio.setBackgroundResource(resource.getDrawableId("mc_forum_select2_2"));
			}
		});
		
		// Leaves without saving the profile and goes straight to the target activity, if there is
		// one.
		cancelSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToTargetActivity();
				finish();
			}
		});
		
		takePhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhotoListener();
			}
		});

		localPhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localPhotoListener();
			}
		});
		
		nickNameEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:{
					// Enter hides the soft keyboard. The listener still returns false, so the
					// field also handles the key.
					InputMethodManager manager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					manager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
				}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag starts true here, so every key except Back reaches super.onKeyDown. Back is always
		// consumed: it finishes this screen, and it first opens the target only when
		// backEventClickListener returns true.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (backEventClickListener()) {
				goToTargetActivity();
			}
			finish();
			flag = false;
			break;
		}
		if (flag) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, String> {

		@Override
		protected String doInBackground(UserInfoModel... params) {
			UserService userService = new UserServiceImpl(RegSuccActivity.this);
			if(params[0] == null) {
				return null;
			}
			UserInfoModel userInfoModel = params[0];
			return userService.updateUser(userInfoModel.getNickname(), userInfoModel.getIcon(), 
					userInfoModel.getGender(), userInfoModel.getSignature(), -1);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A non-empty string is shown as an error, and an empty string leaves the screen
			// unchanged. Only null counts as success, which leads to the target activity and
			// finishes this screen.
			if(result != null) {
				if(!result.equals(""))
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(RegSuccActivity.this, result));
			}else{
				warnMessageById("mc_forum_user_update_succ");
				goToTargetActivity();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_forum_warn_update", this);
		}
	}
	
	/**
	 * Shows the image only when a bitmap exists, the upload succeeded and the bitmap has not been
	 * recycled.
	 */
	protected void updateUIAfterUpload() {
		if(bitmap != null && uploadSucc && !bitmap.isRecycled()){
			headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
}
