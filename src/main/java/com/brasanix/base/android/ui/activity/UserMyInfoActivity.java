/*
 * Lets the logged-in user edit their own profile (nickname, gender and an uploaded icon), with the
 * email shown read-only. LoadAsyncTask fetches the user from UserService into userInfoModel, and
 * updateView fills the form, while edits go into currUserInfoModel. On save, UpdateAsyncTask sends
 * currUserInfoModel; on success it copies that model back into userInfoModel and finishes the
 * activity. The back button compares the two models through exitCheckChanged and asks before
 * discarding changes. A failed load opens reloadDialog, which offers to retry the load or leave
 * the screen.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class UserMyInfoActivity extends BasePhotoPreviewActivity {

    /**
     * Working copy of the edits, sent to the server on save.
     */
    private UserInfoModel currUserInfoModel;

    private Button maleRadio;

    private Button femaleRadio;

    private EditText nicknameEdit;

    private TextView emailText;

    private ImageView headerImg;

    private LinearLayout maleBox;

    private LinearLayout femaleBox;

    private Button backBtn;

    private Button saveBtn;

    private Button takePhotoBtn;

    private Button localPhotoBtn;

    /**
     * Nickname length bounds that the save button checks through StringUtil.
     */
    private int nickNameMaxLen = 20;

    private int nickNameMinLen = 3;

    /**
     * Profile as loaded from the server or as last saved; exitCheckChanged compares the edits
     * against it.
     */
    private UserInfoModel userInfoModel;

    /**
     * Retry dialog, built in initReloadDialog and shown when the load returns an error code.
     */
    private AlertDialog.Builder reloadDialog;
    
    /**
     * Set by exitSaveEvent so that UpdateAsyncTask finishes the activity after the request,
     * whatever its result.
     */
    private boolean isExit=false;

    /**
     * Copies the form's nickname and the current iconPath into the working model and clears the
     * signature; gender is not read here because the gender boxes write it directly.
     */
    private void getCurrUserInfoModel() {
        currUserInfoModel.setNickname(nicknameEdit.getText().toString());
        currUserInfoModel.setIcon(iconPath);
        currUserInfoModel.setSignature("");

    }

    /**
     * Called after a successful update so that the saved values become the new baseline for
     * exitCheckChanged.
     */
    private void getUserInfoModel() {
        userInfoModel.setNickname(currUserInfoModel.getNickname());
        userInfoModel.setIcon(currUserInfoModel.getIcon());
        userInfoModel.setSignature(currUserInfoModel.getSignature());
        userInfoModel.setGender(currUserInfoModel.getGender());
    }

    /**
     * Fills the form from a loaded profile and copies its gender into the working model, so an
     * untouched form compares equal in exitCheckChanged.
     */
    private void updateView(UserInfoModel userInfoModel) {
        emailText.setText(userInfoModel.getEmail());
        nicknameEdit.setText(userInfoModel.getNickname());
        Editable etext = nicknameEdit.getText();
        // Places the cursor at the end of the nickname.
        Selection.setSelection(etext, etext.length());

        // 1 = male, 0 = female
        int gender = userInfoModel.getGender();
        // Any gender other than 1 or 0 leaves both buttons' backgrounds unchanged.
        if (gender == 1) {
            maleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_2"));
            femaleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_1"));
        } else if (gender == 0) {
            maleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_1"));
            femaleRadio.setBackgroundResource(resource
                    .getDrawableId("mc_forum_select2_2"));
        }

        currUserInfoModel.setGender(gender);

        // The 100x100 icon URL is recorded whether or not it is loaded, so that getRecycledImgUrls
        // can release it.
        recycleUrls.add(AsyncTaskLoaderImage.formatUrl(userInfoModel.getIcon(),
                "100x100"));

        // The icon is fetched only when the stored picture-mode flag is on.
        if (SharedPreferencesDB.getInstance(UserMyInfoActivity.this)
                .getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(
                    AsyncTaskLoaderImage.formatUrl(userInfoModel.getIcon(),
                            "100x100"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image,
                                String imageUrl) {
                            // The loaded bitmap is applied inside a Runnable posted to mHandler
                            // rather than directly in the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // If the activity is finishing, the bitmap is recycled instead
                                    // of shown, because no view will display it.
                                    if (!isFinishing()) {
                                        if (image != null
                                                && !image.isRecycled()) {
                                            headerImg
                                                    .setBackgroundDrawable(new BitmapDrawable(
                                                            image));
                                        }
                                    } else {
                                        if (image != null
                                                && !image.isRecycled()) {
                                            image.recycle();
                                        }
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Copies the edits into currUserInfoModel first, then returns true when its nickname, gender or
     * uploaded icon differs from userInfoModel. The back button shows the exit dialog on true and finishes at once on false.
     */
    @Override
    protected boolean exitCheckChanged() {
        getCurrUserInfoModel();
        if (currUserInfoModel.getNickname().equals(userInfoModel.getNickname())
                && currUserInfoModel.getGender() == userInfoModel.getGender()
                && (iconPath == null || iconPath.equals(userInfoModel.getIcon()))) {
            return false;
        }
        return true;
    }

    @Override
    protected void exitNoSaveEvent() {
        this.finish();
    }

    @Override
    protected void exitSaveEvent() {
        // Makes UpdateAsyncTask finish the activity even if the update fails.
        isExit=true;
        new UpdateAsyncTask().execute(currUserInfoModel);
    }

    @Override
    protected List<String> getRecycledImgUrls() {
        return recycleUrls;
    }

    @Override
    protected void initData() {
        super.initData();
        new LoadAsyncTask().execute();

        // Selects the UPLOAD_ICON upload mode from the base class.
        uploadType = UPLOAD_ICON;
        userInfoModel = new UserInfoModel();
        currUserInfoModel = new UserInfoModel();
        // -1 matches neither gender value until updateView or a gender tap sets it.
        currUserInfoModel
                .setGender(-1);
    }

    /**
     * Builds both dialogs once; LoadAsyncTask shows reloadDialog on error, and the back button
     * shows exitAlertDialog.
     */
    protected void initReloadDialog() {
        reloadDialog = new AlertDialog.Builder(this)
                .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                .setMessage(resource.getStringId("mc_forum_warn_error"));
        reloadDialog.setPositiveButton(
                resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs a fresh LoadAsyncTask, since an AsyncTask instance can
                        // execute only once.
                        new LoadAsyncTask().execute();
                    }
                });
        reloadDialog.setNegativeButton(
                resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserMyInfoActivity.this.finish();
                    }
                });

        // Back closes the activity, and returning true consumes every key, so keys cannot dismiss
        // the dialog.
        reloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    UserMyInfoActivity.this.finish();
                }
                return true;
            }
        });
        myDialog.show();

        // Confirm leaves without saving; cancel only closes the dialog and stays on the form.
        exitAlertDialog = new AlertDialog.Builder(this)
                .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                .setMessage(resource.getStringId("mc_forum_user_back_warn"));
        exitAlertDialog.setPositiveButton(
                resource.getStringId("mc_forum_dialog_confirm"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserMyInfoActivity.this.finish();
                    }
                });
        exitAlertDialog.setNegativeButton(
                resource.getStringId("mc_forum_dialog_cancel"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

    }

    @Override
    protected void initViews() {
        // The layout is set before super.initViews and the findViewById calls below.
        setContentView(resource
                .getLayoutId("mc_forum_user_info_setting_activity"));
        super.initViews();

        backBtn = (Button) this.findViewById(resource
                .getViewId("mc_forum_back_btn"));

        saveBtn = (Button) this.findViewById(resource
                .getViewId("mc_forum_save_btn"));

        takePhotoBtn = (Button) findViewById(resource
                .getViewId("mc_forum_take_photo_btn"));

        localPhotoBtn = (Button) findViewById(resource
                .getViewId("mc_forum_gallery_pic_btn"));

        emailText = (TextView) findViewById(resource
                .getViewId("mc_forum_email_text"));

        nicknameEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_nickname_edit"));

        headerImg = (ImageView) findViewById(resource
                .getViewId("mc_forum_user_icon_img"));

        maleRadio = (Button) findViewById(resource
                .getViewId("mc_forum_gender_male_btn"));

        femaleRadio = (Button) findViewById(resource
                .getViewId("mc_forum_gender_female_btn"));

        maleBox = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_gender_male_box"));

        femaleBox = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_gender_female_box"));

        // The dialogs are built once the views exist and are only shown later.
        initReloadDialog();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // exitCheckChanged also copies the current form into currUserInfoModel.
                if (exitCheckChanged()) {
                    exitAlertDialog.create();
                    exitAlertDialog.show();
                } else {
                    exitNoSaveEvent();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String userNickname = nicknameEdit.getText().toString();
                // The nickname must pass both the nickNameMinLen (3) and nickNameMaxLen (20)
                // checks; otherwise nothing is sent and a length warning is shown.
                if (StringUtil.checkNickNameMinLen(userNickname, nickNameMinLen)
                        && StringUtil.checkNickNameMaxLen(userNickname,
                                nickNameMaxLen)) {
                    currUserInfoModel.setNickname(userNickname);
                    currUserInfoModel.setIcon(iconPath);
                    currUserInfoModel.setSignature("");
                    new UpdateAsyncTask().execute(currUserInfoModel);
                } else {
                    warnMessageById("mc_forum_user_nickname_length_error");
                }
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cameraPhotoListener();
            }
        });

        localPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                localPhotoListener();
            }
        });

        maleBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Gender taps write straight into the working model, 1 for male and 0 for female,
                // and swap the two backgrounds the same way updateView does.
                currUserInfoModel.setGender(1);
                maleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_2"));
                femaleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_1"));
            }
        });

        femaleBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currUserInfoModel.setGender(0);
                maleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_1"));
                femaleRadio.setBackgroundResource(resource
                        .getDrawableId("mc_forum_select2_2"));
            }
        });

        nicknameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter drops focus by briefly making the field unfocusable, keeps touch focus
                // possible and hides the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    nicknameEdit.setFocusable(false);
                    nicknameEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                }
                // Focusability is restored on every key event.
                nicknameEdit.setFocusable(true);

                // Returning false lets the EditText still handle the key.
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateUIAfterUpload() {
        // The picked bitmap is shown only when the upload succeeded and the bitmap has not been
        // recycled.
        if (bitmap != null && uploadSucc) {
            if (!bitmap.isRecycled()) {
                headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Fetches the logged-in user off the UI thread, storing it in userInfoModel as well as
     * returning it.
     */
    public class LoadAsyncTask extends AsyncTask<String, Void, UserInfoModel> {
        @Override
        protected UserInfoModel doInBackground(String... params) {
            UserService userService = new UserServiceImpl(UserMyInfoActivity.this);
            userInfoModel = userService.getUser();
            return userInfoModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_load", this);
        }

        @Override
        protected void onPostExecute(final UserInfoModel result) {
            hideProgressDialog();
            // A null result closes the progress dialog and does nothing else; a non-empty error
            // code opens the retry dialog.
            if (result != null) {
                if (result.getErrorCode() == null
                        || "".equals(result.getErrorCode())) {
                    updateView(result);
                } else {
                    reloadDialog.create();
                    reloadDialog.show();
                }
            }
        }
    }

    private class UpdateAsyncTask extends
            AsyncTask<UserInfoModel, Void, String> {

        @Override
        protected String doInBackground(UserInfoModel... userInfos) {
            String errorCode = null;
            UserService userService = new UserServiceImpl(UserMyInfoActivity.this);
            // A null model sends nothing and returns null, which onPostExecute treats as success.
            if (userInfos[0] == null) {
                errorCode = null;
            } else {
                UserInfoModel user = userInfos[0];
                errorCode = userService.updateUser(user.getNickname(),user.getIcon(), user.getGender(), user.getSignature(), -1L);

            }
            return errorCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("mc_forum_warn_update", this);
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // A null error code means success; an empty string shows nothing and leaves the screen
            // open unless isExit is set; any other code is converted into a message.
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserMyInfoActivity.this, result));
                }
            } else {
                warnMessageById("mc_forum_user_update_succ");
                // Copying before finishing keeps userInfoModel equal to what was just saved.
                getUserInfoModel();
                exitNoSaveEvent();
            }
            // When leaving through exitSaveEvent, the activity finishes even after a failed
            // update.
            if(isExit){
                exitNoSaveEvent();
            }
        }
    }

}
