/*
 * Shows a forum user's home screen: a header with the user's profile plus one of two action
 * panels. The personal panel is used when the profile belongs to the logged-in user, and the
 * moderation panel is used otherwise. The profile id comes from the hosting activity's intent and
 * falls back to the login user. refresh picks the panel, inflates it lazily from its ViewStub and
 * starts UserInfoAsynTask to fetch the profile. After a successful fetch, updateView fills the
 * header and sets which entries are visible and how toggle labels read. Navigation taps go to a
 * host-supplied UserTopicClickListener, while block, account delete and account close run
 * background tasks here and keep the isBlack, isDeltete and isClose flags in step with their
 * labels.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.ForumManageActivity;
import com.brasanix.base.android.ui.activity.ModeratorActivity;
import com.brasanix.base.android.ui.activity.UserBannedActivity;
import com.brasanix.base.android.ui.activity.UserShieldedActivity;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.BannedShieldedAsyncTask;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.CancelBannedShieldedAsyncTask;
import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.android.ui.activity.view.MCUserInfoView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class UserHomeFragment extends BaseFragment implements MCConstant {

    /**
     * Id of the user whose home is shown; a zero or negative value is replaced by the login user
     * id in initData and setUserId.
     */
    private long userId;
    /**
     * Id of the logged-in user, re-read on every setUserId call; comparing it with userId decides
     * which panel and which update path are used.
     */
    private long currUserId;
    public Button backBtn;
    public Button refreshBtn;
    public Button settingBtn;
    private LinearLayout userInfoBox;
    private MCUserInfoView userInfoView;

    private RelativeLayout loadingBox;
    private MCProgressBar progressBar;

    private HeartMsgService heartMsgService;
    private UserManageService userManageService;
    private UserService userService;
    /**
     * Last successfully loaded profile; it stays null until the first fetch succeeds, and most
     * click handlers do nothing while it is null.
     */
    private UserInfoModel userInfoModel;

    private LinearLayout myUserHomeBox;
    private TextView messageText;
    private TextView favoritesText;
    private TextView findFriendText;
    private TextView findSurroundText;
    private TextView forumManageText;

    private LinearLayout otherUserHomeBox;
    private TextView privateText;
    private TextView addBlackText;
    private TextView reportText;
    private TextView boardManageText;
    private TextView bannedText;
    private TextView shieldText;
    private TextView accountDelete;
    private TextView accountClose;

    /**
     * These also act as once-only markers: each init method inflates and wires its stub only while
     * the matching field is still null.
     */
    private ViewStub myStub;
    private ViewStub otherStub;

    /**
     * These mirror the profile's block, account delete and account close state and decide what the
     * next tap on the matching entry does; updateOtherUserView sets them from the model, and the
     * click handlers or task callbacks flip them.
     */
    private boolean isBlack = false;
    private boolean isDeltete = false;
    private boolean isClose = false;

    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private UserInfoAsynTask userInfoAsynTask;

    private UserTopicClickListener userTopicClickListener;

    /**
     * Reads the target id from the intent extra "userId" with 0 as default; for example, an intent
     * without the extra gives 0, which is <= 0 and so becomes the login user's id, showing the
     * user's own home.
     */
    @Override
    protected void initData() {
        userService = new UserServiceImpl(activity);
        userId = activity.getIntent().getLongExtra("userId", 0l);
        currUserId = userService.getLoginUserId();

        if (userId <= 0) {
            userId = currUserId;
        }

        heartMsgService = new HeartMsgServiceImpl(activity);
        userManageService = new UserManageServiceImpl(activity);
    }

    /**
     * Inflates the frame and builds the profile header, passing it currUserId as set at this point
     * together with the fragment's image loader and handler, then attaches the header inside the
     * title box.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_user_home_fragment"), null);
        backBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        refreshBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_refresh_btn"));
        settingBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_setting_btn"));
        userInfoBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_user_info_title_box"));
        userInfoView = new MCUserInfoView(activity, inflater, currUserId, asyncTaskLoaderImage, mHandler);
        userInfoBox.addView(userInfoView.getUserInfoView());

        // When the helper returns true, the header's publish view is switched off through
        // publishView(false).
        if (MCForumHelper.setUserHomePublishView(activity)) {
            userInfoView.publishView(false);
        }

        loadingBox = (RelativeLayout) view.findViewById(mcResource.getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) view.findViewById(mcResource.getViewId("mc_forum_progress_bar"));

        // The refresh button replaces back only on one's own home, checked against a fresh
        // getLoginUserId call, and only when MCForumHelper.setUserHomeRefreshBtn allows it.
        if (MCForumHelper.setUserHomeRefreshBtn()) {
            if (userId == userService.getLoginUserId()) {
                setRefreshBtn();
            }
        }
        return view;
    }

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    /**
     * Wires the three title buttons: refresh reloads the current user id, back closes the hosting
     * activity, and settings is forwarded only when a listener has been set.
     */
    @Override
    protected void initWidgetActions() {

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserTopicClickListener() != null) {
                    userTopicClickListener.onSettingClick(v);
                }
            }
        });

    }

    /**
     * Inflates and wires the own-home panel the first time it is needed; later calls return at
     * once because myStub is no longer null, so listeners are never attached twice.
     */
    private void initMyUserHomeBox() {
        if (myStub == null) {
            myStub = (ViewStub) view.findViewById(mcResource.getViewId("mc_forum_my_stub"));
            // Making a ViewStub visible inflates its layout, after which the panel's children can
            // be found through view.
            myStub.setVisibility(View.VISIBLE);
            myUserHomeBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_my_user_home_box"));
            myUserHomeBox.setVisibility(View.VISIBLE);
            messageText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_my_messages_text"));
            favoritesText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_user_favorites_text"));
            findFriendText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_find_friends_text"));
            findSurroundText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_find_surround_text"));
            forumManageText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_user_manage_text"));

            // A true result from the helper hides the nearby-topics entry together with its
            // divider line, so no stray separator is left; the find-friends check below follows
            // the same pattern.
            if (MCForumHelper.onUserHomeSurroundTopic(activity)) {
                findSurroundText.setVisibility(View.GONE);
                view.findViewById(mcResource.getViewId("mc_forum_find_surround_line")).setVisibility(View.GONE);
            }

            if (MCForumHelper.onUserHomeFindFriend(activity)) {
                findFriendText.setVisibility(View.GONE);
                view.findViewById(mcResource.getViewId("mc_forum_find_friend_line")).setVisibility(View.GONE);
            }
            MCForumHelper.changeFavoritText(activity, favoritesText);
            // The entry handlers below need both a listener and a loaded profile, so taps before
            // the first successful fetch are ignored.
            messageText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getUserTopicClickListener() != null && userInfoModel != null) {
                        userTopicClickListener.onMessageClick(v);
                    }
                }
            });

            favoritesText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getUserTopicClickListener() != null && userInfoModel != null) {
                        userTopicClickListener.onUserFavoritesClick(v, userInfoModel, userId);
                    }
                }
            });

            findFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getUserTopicClickListener() != null && userInfoModel != null) {
                        userTopicClickListener.onUserFindFriendsClick(v);
                    }
                }
            });

            findSurroundText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getUserTopicClickListener() != null && userInfoModel != null) {
                        userTopicClickListener.onUserFindSurroundClick(v, userInfoModel);
                    }
                }
            });

            // Opens the forum management screen directly, without needing a listener or a loaded
            // profile.
            forumManageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ForumManageActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Inflates and wires the panel shown for another user's profile, once per fragment because
     * otherStub is set on the first call. Its entries go through the listener, open moderation
     * activities with the two user ids, or run background tasks that change the block, account
     * delete or account close state.
     */
    private void initOtherUserHomeBox() {
        if (otherStub == null) {
            otherStub = (ViewStub) view.findViewById(mcResource.getViewId("mc_forum_other_stub"));
            otherStub.setVisibility(View.VISIBLE);
            otherUserHomeBox = (LinearLayout) view.findViewById(mcResource.getViewId("mc_forum_other_user_home_box"));
            otherUserHomeBox.setVisibility(View.VISIBLE);
            privateText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_private_text"));
            addBlackText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_add_cancel_black_text"));
            reportText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_report_user_text"));
            boardManageText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_board_manage_text"));
            bannedText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_banned_user_text"));
            shieldText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_shieled_text"));
            accountDelete = (TextView) view.findViewById(mcResource.getViewId("mc_forum_accounts_delete_text"));
            accountClose = (TextView) view.findViewById(mcResource.getViewId("mc_forum_accounts_close_text"));
            privateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoModel != null && getUserTopicClickListener() != null) {
                        userTopicClickListener.onPrivateClick(v, userInfoModel);
                    }
                }
            });
            // Flips the label and isBlack before the request completes: when isBlack is true it
            // sends 0 and shows the add label, otherwise it sends 1 and shows the cancel label.
            // BlackAsyncTask re-syncs both from the model on success, and nothing happens until a
            // profile has loaded.
            addBlackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoModel != null)
                        if (isBlack) {
                            addBlackText.setText(getResources().getString(mcResource.getStringId("mc_forum_add_black")));
                            new BlackAsyncTask().execute(0);
                            isBlack = false;
                        } else {
                            addBlackText.setText(getResources().getString(mcResource.getStringId("mc_forum_cancel_black")));
                            new BlackAsyncTask().execute(1);
                            isBlack = true;
                        }

                }
            });
            reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoModel != null && getUserTopicClickListener() != null) {
                        userTopicClickListener.onReportClick(v, userInfoModel);
                    }
                }
            });
            // Passes the shown user's id, not the viewer's, to the moderator screen.
            boardManageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ModeratorActivity.class);
                    intent.putExtra("userId", userId);
                    activity.startActivity(intent);
                }
            });
            // The viewer's id travels as userId and the shown user's id as bannedUserId, with
            // boardId -1.
            bannedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserBannedActivity.class);
                    intent.putExtra("bannedType", 4);
                    intent.putExtra("userId", currUserId);
                    intent.putExtra("bannedUserId", userId);
                    intent.putExtra("boardId", -1l);
                    activity.startActivity(intent);
                }
            });

            // Same extras layout as the banned entry: the viewer as userId, the shown user as
            // shieldedUserId, and boardId -1.
            shieldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserShieldedActivity.class);
                    intent.putExtra("shieldedType", 1);
                    intent.putExtra("userId", currUserId);
                    intent.putExtra("shieldedUserId", userId);
                    intent.putExtra("boardId", -1l);
                    activity.startActivity(intent);
                }
            });

            // A tap acts on isDeltete: when it is set, the state is undone at once with
            // CancelBannedShieldedAsyncTask; otherwise a confirmation dialog runs
            // BannedShieldedAsyncTask with the same type 2. Success in either direction flips
            // isDeltete and the label, while executeFail is empty, so a failed request leaves both
            // unchanged.
            accountDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDeltete) {
                        CancelBannedShieldedAsyncTask cancelBannedShieldedAsyncTask = new CancelBannedShieldedAsyncTask(activity, mcResource, 2, userId, 0);
                        cancelBannedShieldedAsyncTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                            @Override
                            public void executeSuccess() {
                                // Undo success restores the apply label and clears isDeltete, so
                                // the next tap asks for confirmation again.
                                accountDelete.setText(activity.getResources().getString(
                                        mcResource.getStringId("mc_forum_user_accounts_delete")));
                                isDeltete = false;
                                Toast.makeText(activity,
                                        activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_delete_fail")),
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void executeFail() {

                            }
                        });
                        cancelBannedShieldedAsyncTask.execute();
                    } else {
                        // The negative button has a null listener, so cancelling only closes the
                        // dialog and no task starts.
                        new AlertDialog.Builder(activity)
                                .setMessage(getResources().getString(mcResource.getStringId("mc_forum_accounts_delete")))
                                .setNegativeButton(getResources().getString(mcResource.getStringId("mc_forum_dialog_cancel")), null)
                                .setPositiveButton(mcResource.getStringId("mc_forum_dialog_confirm"),
                                        new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                BannedShieldedAsyncTask bannedShieldedAsynchronous = new BannedShieldedAsyncTask(activity,
                                                        mcResource, userManageService, 2, currUserId, userId, 0, null, "");
                                                bannedShieldedAsynchronous.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                                                    @Override
                                                    public void executeSuccess() {
                                                        // On success the label switches to the undo text and
                                                        // isDeltete becomes true, so the next tap takes the
                                                        // undo path without a dialog.
                                                        accountDelete.setText(activity.getResources().getString(
                                                                mcResource.getStringId("mc_forum_user_accounts_delete_fail")));
                                                        isDeltete = true;
                                                        Toast.makeText(
                                                                activity,
                                                                activity.getResources().getString(
                                                                        mcResource.getStringId("mc_forum_user_accounts_delete_succ")),
                                                                Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void executeFail() {

                                                    }
                                                });
                                                bannedShieldedAsynchronous.execute();
                                            }
                                        }).show();
                    }
                }
            });
            // Same pattern as account delete, but with type 3, the isClose flag and the
            // close-related strings; undo runs without a dialog and applying asks first.
            accountClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClose) {
                        CancelBannedShieldedAsyncTask cancelBannedShieldedAsyncTask = new CancelBannedShieldedAsyncTask(activity, mcResource, 3, userId, 0);
                        cancelBannedShieldedAsyncTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                            @Override
                            public void executeSuccess() {
                                accountClose
                                        .setText(activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_close")));
                                Toast.makeText(activity, activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_close_fail")),
                                        Toast.LENGTH_LONG).show();
                                isClose = false;
                            }

                            @Override
                            public void executeFail() {

                            }
                        });
                        cancelBannedShieldedAsyncTask.execute();
                    } else {
                        new AlertDialog.Builder(activity).setMessage(getResources().getString(mcResource.getStringId("mc_forum_accounts_close")))
                                .setNegativeButton(getResources().getString(mcResource.getStringId("mc_forum_dialog_cancel")), null)
                                .setPositiveButton(mcResource.getStringId("mc_forum_dialog_confirm"), new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BannedShieldedAsyncTask bannedShieldedAsynchronous = new BannedShieldedAsyncTask(activity, mcResource, userManageService, 3, currUserId, userId, 0, null, "");
                                        bannedShieldedAsynchronous.setTaskExecuteDelegate(new TaskExecuteDelegate() {
                                            @Override
                                            public void executeSuccess() {
                                                // Applying succeeded, so the undo label is shown and
                                                // isClose is set for the next tap.
                                                accountClose.setText(activity.getResources().getString(
                                                        mcResource.getStringId("mc_forum_user_accounts_close_fail")));
                                                Toast.makeText(activity, activity.getResources().getString(
                                                        mcResource.getStringId("mc_forum_user_accounts_close_succ")), Toast.LENGTH_LONG).show();
                                                isClose = true;
                                            }

                                            @Override
                                            public void executeFail() {

                                            }
                                        });
                                        bannedShieldedAsynchronous.execute();
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * refresh uses view and its widgets, so it runs only after the base call. The load is skipped
     * when no positive id is known, for example when both the extra and the login id are 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (userId > 0) {
            refresh();
        }

        return view;
    }

    /**
     * Cancels an unfinished profile fetch with interruption; a cancelled AsyncTask does not run
     * onPostExecute, so the views of a destroyed fragment are not touched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userInfoAsynTask != null && userInfoAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoAsynTask.cancel(true);
        }
    }

    /**
     * Re-applies userId through setUserId so that a changed login is noticed, then makes sure the
     * matching panel exists before fetching, because updateView writes into its widgets. Each call
     * starts a new task, and only the newest is kept for cancellation.
     */
    public void refresh() {
        setUserId(userId);
        if (userId == currUserId) {
            initMyUserHomeBox();
        } else {
            initOtherUserHomeBox();
        }
        userInfoAsynTask = new UserInfoAsynTask();
        userInfoAsynTask.execute(userId);
    }

    /**
     * Hides back and then checks its visibility, which is now GONE, so the first branch always
     * runs and refresh becomes visible.
     */
    public void setRefreshBtn() {
        backBtn.setVisibility(View.GONE);
        if (backBtn.getVisibility() == View.GONE) {
            refreshBtn.setVisibility(View.VISIBLE);
        } else if (backBtn.getVisibility() == View.VISIBLE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile for the given id off the main thread and shows the loading overlay while
     * it runs.
     */
    private class UserInfoAsynTask extends AsyncTask<Long, Void, UserInfoModel> {
        @Override
        protected void onPreExecute() {
            // The overlay change is posted through mHandler instead of being applied inline.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingBox.setVisibility(View.VISIBLE);
                    progressBar.show();
                }
            });
        }

        @Override
        protected UserInfoModel doInBackground(Long... params) {
            // Uses the id passed to execute, which shadows the field.
            long userId = params[0];
            // Runs on the background thread; whatever userService returns, including null, is
            // handed to onPostExecute.
            return userService.getUserInfo(userId);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Hides the overlay in every outcome, including a null result, which otherwise
                    // changes nothing.
                    if (loadingBox.getVisibility() == View.VISIBLE) {
                        loadingBox.setVisibility(View.GONE);
                        progressBar.hide();
                    }
                }
            });
            if (result != null) {
                // A non-empty error code is converted into a message, and the previous
                // userInfoModel is kept.
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result.getErrorCode()));
                } else {
                    userInfoModel = result;
                    // Stamps the fragment's current userId onto the model, because updateView
                    // compares the model's id with currUserId to pick the panel.
                    userInfoModel.setUserId(userId);
                    updateView(userInfoModel);
                }
            }
        }
    }

    /**
     * Pushes the profile into the header and shows one of the two panels. The null checks are
     * needed because a panel exists only after its stub has been inflated, and both exist once the
     * fragment has shown both kinds of profile.
     */
    private void updateView(UserInfoModel userInfoModel) {
        userInfoView.updateUserInfo(userInfoModel);
        if (userInfoModel.getUserId() == currUserId) {
            if (myUserHomeBox != null)
                myUserHomeBox.setVisibility(View.VISIBLE);
            if (otherUserHomeBox != null)
                otherUserHomeBox.setVisibility(View.GONE);
            updateCurrUserView(userInfoModel);
        } else {
            if (myUserHomeBox != null)
                myUserHomeBox.setVisibility(View.GONE);
            if (otherUserHomeBox != null)
                otherUserHomeBox.setVisibility(View.VISIBLE);
            updateOtherUserView(userInfoModel);
        }
    }

    /**
     * The settings button belongs to one's own home, and updateOtherUserView hides it again. The
     * manage entry appears only when the login role number is 8 or 16, the profile's role number
     * is at least 8 and MCForumHelper.setFroumManage agrees; for instance, login role 16 with
     * profile role 4 hides it. In every hidden case its divider is hidden too.
     */
    private void updateCurrUserView(UserInfoModel userInfoModel) {
        settingBtn.setVisibility(View.VISIBLE);
        if(userService.getRoleNum()==8
                ||userService.getRoleNum()==16){
            if (userInfoModel.getRoleNum() >= 8 && MCForumHelper.setFroumManage(activity)) {
                forumManageText.setVisibility(View.VISIBLE);
            } else {
                forumManageText.setVisibility(View.GONE);
                view.findViewById(mcResource.getViewId("mc_forum_user_manage_line")).setVisibility(View.GONE);
            }
        }else{
            forumManageText.setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_user_manage_line")).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the three toggle flags and their labels from the model, where 0 means not set and
     * any other value means set, then chooses which moderation and report entries are visible.
     */
    private void updateOtherUserView(UserInfoModel userInfoModel) {
        settingBtn.setVisibility(View.GONE);
        if (userInfoModel.getBlackStatus() == 0) {
            isBlack = false;
            addBlackText.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_add_black")));
        } else {
            isBlack = true;
            addBlackText.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_cancel_black")));
        }
        if (userInfoModel.getIsDelAccounts() == 0) {
            isDeltete = false;
            accountDelete.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_delete")));
        } else {
            isDeltete = true;
            accountDelete.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_delete_fail")));
        }
        if (userInfoModel.getIsDelIp() == 0) {
            isClose = false;
            accountClose.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_close")));
        } else {
            isClose = true;
            accountClose.setText(activity.getResources().getString(mcResource.getStringId("mc_forum_user_accounts_close_fail")));
        }
        // The first branch takes role numbers up to and including 8, so the second admin branch
        // only sees values above 8. An admin viewing role 8 gets the moderation tools, while role
        // 16 gets none of them and no report entry either. For non-admins only the report entry is
        // shown, and the moderation entries keep whatever visibility they already have.
        if (userService.currentUserIsAdmin() && userInfoModel.getRoleNum() <= 8) {
            accountDelete.setVisibility(View.VISIBLE);
            boardManageText.setVisibility(View.VISIBLE);
            accountClose.setVisibility(View.VISIBLE);
            bannedText.setVisibility(View.VISIBLE);
            shieldText.setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_moderator_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_accounts_delete_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_banned_user_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_shieled_line")).setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_black_line")).setVisibility(View.VISIBLE);
            reportText.setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_report_user_line")).setVisibility(View.GONE);
        } else if (userService.currentUserIsAdmin() && userInfoModel.getRoleNum() >= 8) {
            reportText.setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_report_user_line")).setVisibility(View.GONE);
            accountDelete.setVisibility(View.GONE);
            boardManageText.setVisibility(View.GONE);
            accountClose.setVisibility(View.GONE);
            bannedText.setVisibility(View.GONE);
            shieldText.setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_moderator_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_accounts_delete_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_banned_user_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_shieled_line")).setVisibility(View.GONE);
            view.findViewById(mcResource.getViewId("mc_forum_black_line")).setVisibility(View.GONE);
        } else {
            reportText.setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_report_user_line")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the block request, 1 to block and 0 to unblock as chosen by the click handler, then
     * applies the outcome to the loaded model.
     */
    private class BlackAsyncTask extends AsyncTask<Integer, Void, String> {

        private int blackStatus;

        @Override
        protected String doInBackground(Integer... params) {
            // Stored so that onPostExecute can see which request it answers.
            blackStatus = params[0];
            return heartMsgService.setUserBlack(blackStatus, currUserId, userId);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-empty result is an error code shown as a message; the model toggle below runs
            // only when the result is null.
            if (!StringUtil.isEmpty(result)) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result));
            } else {
                if (result == null) {
                    // The new status comes from flipping the model's current value, not from
                    // blackStatus, and updateOtherUserView then resets isBlack and the label from
                    // the model. For example, model 0 and request 1 give the block message, model
                    // 1 and the cancel label.
                    if (userInfoModel.getBlackStatus() == 0) {
                        warnMessageById("mc_forum_black_user_succ");
                        userInfoModel.setBlackStatus(1);
                    } else if (userInfoModel.getBlackStatus() == 1) {
                        warnMessageById("mc_forum_un_black_user_succ");
                        userInfoModel.setBlackStatus(0);
                    }
                    if (blackStatus == 1) {
                        isBlack = true;
                    }
                    updateOtherUserView(userInfoModel);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Also re-reads the login id, and a non-positive id falls back to it; for example,
     * setUserId(0) with login id 42 leaves userId at 42.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        currUserId = userService.getLoginUserId();
        if (userId <= 0) {
            this.userId = currUserId;
        }
    }

    public UserTopicClickListener getUserTopicClickListener() {
        return userTopicClickListener;
    }

    public void setUserTopicClickListener(UserTopicClickListener userTopicClickListener) {
        this.userTopicClickListener = userTopicClickListener;
    }

    /**
     * Callbacks through which the host handles navigation from this screen; every call in this
     * class first checks that a listener has been set, so it may be left null.
     */
    public interface UserTopicClickListener {
        void onIconClick(View view, UserInfoModel userInfoModel);

        void onMessageClick(View v);

        void onReportClick(View view, UserInfoModel userInfoModel);

        void onUserFollowClick(View view, UserInfoModel userInfoModel);

        void onUserFanClick(View view, UserInfoModel userInfoModel);

        void onUserTopicClick(View view, UserInfoModel userInfoModel, long userId);

        void onUserReplyClick(View view, UserInfoModel userInfoModel, long userId);

        void onUserFavoritesClick(View view, UserInfoModel userInfoModel, long userId);

        void onUserFindSurroundClick(View view, UserInfoModel userInfoModel);

        void onUserFindFriendsClick(View view);

        void onPrivateClick(View view, UserInfoModel userInfoModel);

        void onSettingClick(View view);
    }
}
