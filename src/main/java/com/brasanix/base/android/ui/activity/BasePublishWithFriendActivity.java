/*
 * Adds an @-mention picker to the topic publish screen. Tapping the mention button inserts "@" at
 * the cursor and slides up a panel. The first time only (guarded by StartTask), it also starts a
 * background task that reads the user's friend list from a local JSON cache, or from the network
 * when the cache is empty, and fills the panel's adapter. Picking a friend writes the nickname
 * plus a space into the content and closes the panel. Mentions are not tracked by taps alone:
 * getMentionedFriend rebuilds them from the text each time, so hand edits are reflected before
 * counting or publishing.
 */
package com.brasanix.base.android.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.MetionFriendAdapter;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.service.impl.helper.MentionFriendServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared widgets such as contentEdit, titleEdit, publishBarBox and takeUser come from the
 * parent chain. initData must run before initViews, because initViews binds the adapter that
 * initData creates.
 */
public abstract class BasePublishWithFriendActivity extends
        BasePublishTopicActivityWithAudio implements MCConstant {

    /**
     * True while the friend panel is shown. The content touch listener reads it so that it does
     * not reopen the keyboard over the panel.
     */
    protected boolean showMentionFriendsView = false;

    private TextView friendText;

    private ListView metionFriedtList;

    private MetionFriendAdapter metionFriendAdapter;

    private RelativeLayout mentionFriendLayout;

    private MentionFriendService mentionFriendservice;

    private UserService userService;

    private ProgressDialog loadFriendDialog;

    /**
     * Login user id set in initData. It keys both the local friend cache read and the network
     * request.
     */
    private long currentUserId = 0;

    private TextView noMEntionFriendText;

    /**
     * Set once the first friend load has started, so later taps on the mention button reuse the
     * rows already in the adapter.
     */
    protected boolean StartTask = false;

    /**
     * at最多数 *
     */
    public static final int MAX_AT_COUNT = 20;

    /**
     * Board list kept for subclasses; nothing in this class fills it.
     */
    protected List<BoardModel> boardList;

    /**
     * Users mentioned in the current text, rebuilt by getMentionedFriend. Entries with user id 0
     * are typed names that match no picked friend.
     */
    protected List<UserInfoModel> mentionedFriends;

    /**
     * Rows shown in the panel. After a load this is the same list the adapter holds, with a
     * separator row of user id -1 between new and earlier results.
     */
    protected List<UserInfoModel> userInfoModels;

    /**
     * 32 is the ASCII space; a mention ends at the first space after its @.
     */
    private char spaceChar = 32;

    /**
     * Switches between panel mode and writing mode. Panel mode hides the keyboard, publish bar,
     * title and board field and forces the content box to one line. Leaving it plays the
     * slide-down animation and restores them, but the title and board field come back only in
     * PublishTopicActivity.
     */
    protected void changeMentionFriendsView(boolean isShow) {

        showMentionFriendsView = isShow;

        int lineHeight = contentEdit.getLineHeight();

        if (showMentionFriendsView) {
            hideSoftKeyboard();
            mentionFriendLayout.setVisibility(View.VISIBLE);

            publishBarBox.setVisibility(View.GONE);
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                selectBoardImg.setVisibility(View.GONE);
            }
            contentEdit.setSingleLine(true);
        } else {
            closeAnimation.start();
            mentionFriendLayout.setAnimation(closeAnimation);
            mentionFriendLayout.setVisibility(View.GONE);

            publishBarBox.setVisibility(View.VISIBLE);
            if (this instanceof PublishTopicActivity && titleEdit != null) {
                titleEdit.setVisibility(View.VISIBLE);
                selectBoardImg.setVisibility(View.VISIBLE);
            }
            contentEdit.setSingleLine(false);
        }
        // Keeps the cursor at the end, so text inserted at the selection lands after what the user
        // wrote.
        contentEdit.setSelection(contentEdit.length());
    }

    /**
     * Colours the friend tab label. Values other than SELECT_TITLE and UNSELECT_TITLE still update
     * selectBackground but leave the label unchanged.
     */
    protected void changeLableBackgroundState(int currentFlag) {
        this.selectBackground = currentFlag;
        switch (selectBackground) {
            case SELECT_TITLE:
                friendText.setBackgroundResource(resource
                        .getDrawableId("mc_forum_tab2"));
                friendText.setTextColor(resource
                        .getColor("mc_forum_text_hight_color"));
                break;
            case UNSELECT_TITLE:
                friendText.setBackgroundResource(resource
                        .getDrawableId("mc_forum_tab1"));
                friendText.setTextColor(resource
                        .getColor("mc_forum_text_apparent_color"));
                break;
        }
    }

    /**
     * Creates the services, lists, adapter and dialog that initViews and the listeners rely on.
     * The adapter starts out bound to the empty userInfoModels.
     */
    protected void initData() {
        super.initData();
        mentionFriendservice = new MentionFriendServiceImpl(this);
        userService = new UserServiceImpl(getApplicationContext());
        currentUserId = userService.getLoginUserId();

        mentionedFriends = new ArrayList<UserInfoModel>();
        userInfoModels = new ArrayList<UserInfoModel>();

        // adapter绑定数据
        metionFriendAdapter = new MetionFriendAdapter(this, userInfoModels);

        // 加载提示框
        loadFriendDialog = new ProgressDialog(this);

    }

    /**
     * Looks up the panel widgets and builds both slide animations. The values are in pixels: the
     * panel enters from 550 down to 30 and leaves from 30 to 500, each over 300 ms.
     */
    protected void initViews() {
        super.initViews();
        takeUser = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_user"));
        MCTouchUtil.createTouchDelegate(takeUser, 10);
        friendText = (TextView) findViewById(resource
                .getViewId("mc_forum_friend_text"));

        mentionFriendLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_froum_mention_friend_box"));
        metionFriedtList = (ListView) findViewById(resource
                .getViewId("mc_forum_mention_friend_list"));

        // 备无任何@好友文字
        noMEntionFriendText = (TextView) findViewById(resource
                .getViewId("mc_forum_no_mention_friend_Text"));

        // The board selector is an EditText that the board-selecting subclass turns into a tap
        // target.
        selectBoardImg = (EditText) findViewById(resource
                .getViewId("mc_forum_publish_board_edit"));
        metionFriedtList.setAdapter(metionFriendAdapter);
        openAnimation = new TranslateAnimation(0, 0, 550, 30);

        openAnimation.setDuration(300);
        mentionFriendLayout.setAnimation(openAnimation);
        closeAnimation = new TranslateAnimation(0, 0, 30, 500);

        closeAnimation.setDuration(300);

    }

    /**
     * Wires three listeners: touches on the content box, the mention button and picks in the
     * friend list.
     */
    protected void initWidgetActions() {
        super.initWidgetActions();
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only acts in writing mode; while the panel is up, a touch must not bring the
                // keyboard back over it.
                if (!showMentionFriendsView) {
                    contentEdit.requestFocus();
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }
                // Returning false lets the EditText still handle the touch, so the cursor moves as
                // usual.
                return false;
            }
        });
        takeUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAnimation.start();
                mentionFriendLayout.setAnimation(openAnimation);
                // The @ goes in before the panel opens, so a later pick appends the nickname right
                // after it.
                contentEdit.getText()
                        .insert(contentEdit.getSelectionEnd(), "@");
                changeMentionFriendsView(true);
                // Loads the friend list only on the first open; later opens show what the adapter
                // already has.
                if (!StartTask) {
                    getMentionFriends();
                    StartTask = true;
                }
                // Refreshes mentionedFriends from the text that now holds the new @.
                getMentionedFriend();
            }
        });

        metionFriedtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                UserInfoModel model = userInfoModels.get(position);
                // Skips the separator row, whose user id is -1.
                if (model.getUserId() > -1) {
                    // Re-parses the text first, so the limit counts mentions still present and not
                    // ones the user has deleted.
                    getMentionedFriend();
                    // With 19 mentions in the text the pick is accepted. At 20, a toast quoting
                    // the limit is shown and the panel just closes.
                    if (mentionedFriends.size() < MAX_AT_COUNT) {
                        // The trailing space closes the mention, which getMentionedFriend needs in
                        // order to recognise it.
                        contentEdit.getText().insert(
                                contentEdit.getSelectionEnd(),
                                model.getNickname() + " ");
                        changeMentionFriendsView(false);
                        mentionedFriends.add(model);
                    } else {
                        String msg = MCStringBundleUtil.resolveString(
                                resource.getStringId("mc_forum_mention_friend_count"), MAX_AT_COUNT + "", BasePublishWithFriendActivity.this);
                        Toast.makeText(BasePublishWithFriendActivity.this,
                                msg, Toast.LENGTH_SHORT).show();
                        changeMentionFriendsView(false);
                    }
                    mentionFriendLayout.setAnimation(closeAnimation);
                }
            }
        });
    }

    /**
     * Highlights the friend tab and starts the load. Passing true lets the task try the local
     * cache before the network.
     */
    public void getMentionFriends() {
        changeLableBackgroundState(SELECT_TITLE);
        ObtainMetionFriendsTask obtainMetionFriendsTask = new ObtainMetionFriendsTask();
        obtainMetionFriendsTask.execute(true);
    }

    protected List<UserInfoModel> getMentionedFriend() {
        String publishContent = contentEdit.getText().toString();
        // Comma-joined picked nicknames, e.g. "Ann,Cy,", used for the membership test below.
        String contentNamesString = "";
        for (int i = 0; i < mentionedFriends.size(); i++) {
            contentNamesString += mentionedFriends.get(i).getNickname() + ",";
        }
        List<UserInfoModel> models = new ArrayList<UserInfoModel>();
        if (publishContent.contains("@")) {
            String[] users = publishContent.split("@");
            for (int j = 1; j < users.length; j++) {
                int index = users[j].indexOf(spaceChar);
                if (index > -1) {
                    String userName = users[j].substring(0, index);
                    UserInfoModel forumUserModel = new UserInfoModel();
                    if (!contentNamesString.contains(userName + ",")) {
                        forumUserModel.setUserId(0);
                        forumUserModel.setNickname(userName);
                    } else {
                        forumUserModel = getUserFromFriendsList(
                                mentionedFriends, userName);
                    }
                    // The lookup returns null when no picked nickname equals the name exactly, and
                    // such a name is left out.
                    if (forumUserModel != null) models.add(forumUserModel);
                }
            }
        }

        mentionedFriends = models;
        return mentionedFriends;
    }

    /**
     * Loads friends off the UI thread and merges them into the panel list. The progress dialog is
     * posted through mHandler because doInBackground cannot touch views.
     */
    private class ObtainMetionFriendsTask extends
            AsyncTask<Boolean, Void, List<UserInfoModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<UserInfoModel> doInBackground(Boolean... params) {
            List<UserInfoModel> models = null;
            String resultJson = null;
            // With true, the cache is read first and the network is used only when the cache has
            // nothing; with false, the network is always used.
            if (params[0]) {
                try {
                    resultJson = MentionFriendDBUtil.getInstance(
                    		BasePublishWithFriendActivity.this).getMentionFriendJsonString(currentUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isEmpty(resultJson)) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                        	loadFriendDialog = ProgressDialog
                                    .show(BasePublishWithFriendActivity.this,
                                            getResources()
                                                    .getString(
                                                            resource.getStringId("mc_forum_please_wait")),
                                            getResources()
                                                    .getString(
                                                            resource.getStringId("mc_forum_loading")),
                                            true);
                        }
                    });
                    models = mentionFriendservice
                            .getForumMentionFriendByNet(currentUserId);
                } else {
                    models = MentionFriendServiceImplHelper
                            .parseMentionFriendListJson(resultJson);
                }
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	loadFriendDialog = ProgressDialog
                                .show(BasePublishWithFriendActivity.this,
                                        getResources()
                                                .getString(
                                                        resource.getStringId("mc_forum_please_wait")),
                                        getResources()
                                                .getString(
                                                        resource.getStringId("mc_forum_loading")),
                                        true);
                    }
                });
                models = mentionFriendservice
                        .getForumMentionFriendByNet(currentUserId);
            }

            return models;
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            // initData always creates a dialog, so only its showing state needs checking; it is
            // showing only when a network request was made.
            if (loadFriendDialog.isShowing()) loadFriendDialog.dismiss();
            if (result != null && result.size() > 0) {
                // Errors arrive as an error code on the first element, not as an exception; the
                // panel list is then left as it was.
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    String errCode = result.get(0).getErrorCode();
                    Toast.makeText(BasePublishWithFriendActivity.this,
                            MCForumErrorUtil.convertErrorCode(BasePublishWithFriendActivity.this, errCode), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // New results come first. If rows were already shown, a separator with id and
                    // role -1 follows, then the earlier rows; 3 new friends over 2 old rows gives
                    // 6 rows.
                    List<UserInfoModel> models = new ArrayList<UserInfoModel>();
                    models.addAll(result);
                    if (userInfoModels != null && userInfoModels.size() > 0) {
                        UserInfoModel userModel = new UserInfoModel();
                        userModel.setUserId(-1);
                        userModel.setRoleNum(-1);
                        models.add(userModel);
                        models.addAll(userInfoModels);
                    }
                    noMEntionFriendText.setVisibility(View.GONE);
                    metionFriendAdapter.setUserInfoList(models);
                    metionFriendAdapter.notifyDataSetInvalidated();
                    metionFriendAdapter.notifyDataSetChanged();
                    // Keeps userInfoModels pointing at the adapter's list, so item clicks index
                    // the same rows.
                    userInfoModels = models;
                }
            }
            // Also reached on a null, empty or failed result, showing the empty-state text when
            // nothing has been loaded yet.
            if (userInfoModels == null || userInfoModels.size() == 0) {
                noMEntionFriendText.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses a showing dialog so it is not left attached to the closing window.
     */
    protected void onDestroy() {
        metionFriedtList = null;
        if (loadFriendDialog != null && loadFriendDialog.isShowing()) loadFriendDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Back first closes the loading dialog, then the friend panel, and only then falls through to
     * the parent handler. In the first two cases the key is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadFriendDialog.isShowing()) {
                loadFriendDialog.dismiss();
            } else {
                if (mentionFriendLayout.getVisibility() == View.VISIBLE) {
                    mentionFriendLayout.setAnimation(closeAnimation);
                    changeMentionFriendsView(false);
                } else {
                    isTrue = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

    /**
     * Returns the index of the first model with the same user id, or -1.
     */
    private int containUserIndex(List<UserInfoModel> models,
            UserInfoModel userInfoModel) {
        int flag = -1;
        int len = models.size();
        for (int i = 0; i < len; i++) {
            if (models.get(i).getUserId() == userInfoModel.getUserId()) {
                flag = i;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the first entry whose nickname equals userName exactly, or null.
     */
    private UserInfoModel getUserFromFriendsList(
            List<UserInfoModel> userInfoModels, String userName) {
        UserInfoModel userInfo = null;
        int len = userInfoModels.size();
        for (int i = 0; i < len; i++) {
            if (userName.equals(userInfoModels.get(i).getNickname())) {
                userInfo = userInfoModels.get(i);
                break;
            }
        }
        return userInfo;
    }

    /**
     * For each user in the first list, removes the first entry of the second list with that id,
     * changing the second list in place. It returns the first list followed by what remains of the
     * second.
     */
    private List<UserInfoModel> mergeFriendsList(List<UserInfoModel> userInfoModels, List<UserInfoModel> userInfoModelList){
        List<UserInfoModel> result = new ArrayList<UserInfoModel>();
        int index = -1;
        for(UserInfoModel user : userInfoModels){
            index = containUserIndex(userInfoModelList, user);
            if(index > -1){
                userInfoModelList.remove(index);
            }

        }
        result.addAll(userInfoModels);
        result.addAll(userInfoModelList);
        return result;
    }

    @Override
    protected boolean publicTopic() {
        getMentionedFriend();
        return true;
    }
}
