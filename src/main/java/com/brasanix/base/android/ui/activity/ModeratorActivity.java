/*
 * Lets the current user choose which boards another user moderates. initViews starts
 * UserBoardListTask to load that user's boards. Tapping a grid cell flips the board's isModerator
 * flag between 0 and 1 in boardList and swaps its check image. Save sends the ids of the flagged
 * boards, with the user, topic and reply ids, through SetModeratorTask and closes the screen on
 * success. Both tasks share loadBoardDialog.
 */
package com.brasanix.base.android.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.ModeratorBoardAdapter;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserBoardInfoModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.List;

/**
 * 用户任命版块管理员
 */
public class ModeratorActivity extends BaseActivity {

    private Button              backBtn;                                    // 返回按钮

    private Button              saveBtn;                                    // 保存按钮

    private GridView            gridView;                                   // 版块列表

    private ModeratorBoardAdapter adapter;

    /**
     * Ids are read from the intent in initData and default to 0 when absent; topicId and
     * replyPostsId go unchanged to setModerator.
     */
    private long                userId;

    private long                topicId;

    private long                replyPostsId;

    private ModeratorService    moderatorService;

    private ProgressDialog      loadBoardDialog;

    /**
     * Stays null until a load succeeds. It is the same list given to the adapter, so the flags
     * flipped by grid taps are the ones getBoardIds reads.
     */
    private List<UserBoardInfoModel> boardList;

    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }

    @Override
    protected void initData() {
        adapter = new ModeratorBoardAdapter(this);
        userId = getIntent().getLongExtra("userId", 0);
        topicId = getIntent().getLongExtra("topicId", 0);
        replyPostsId = getIntent().getLongExtra("replyPostsId", 0);
        moderatorService = new ModeratorServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_moderator_activity"));

        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        saveBtn = (Button) findViewById(resource.getViewId("mc_forum_save_btn"));
        gridView = (GridView) findViewById(resource.getViewId("mc_forum_board_view"));

        loadBoardDialog = new ProgressDialog(this);

        gridView.setAdapter(adapter);

        // Starts loading as soon as the views exist; the grid stays empty until onPostExecute
        // fills the adapter.
        UserBoardListTask loadUserBoardListTask = new UserBoardListTask();
        loadUserBoardListTask.execute(userId);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes boardList, which the grid shows through the adapter, so taps
                // can only reach loaded boards.
                UserBoardInfoModel boardModel = boardList.get(position);
                ImageView checkImage = (ImageView) view.findViewById(resource.getViewId("mc_forum_select_btn"));
                // Any flag other than 0 counts as selected and is reset to 0.
                if (boardModel.getIsModerator() == 0) {
                    boardModel.setIsModerator(1);
                    checkImage.setBackgroundResource(resource.getDrawableId("mc_forum_select1_2"));
                } else {
                    checkImage.setBackgroundResource(resource.getDrawableId("mc_forum_select1_1"));
                    boardModel.setIsModerator(0);
                }
                
            }
        });
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                back();
            }

        });

        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save does nothing until a board list has loaded.
                if (boardList == null) {
                    return;
                }
                SetModeratorTask setModeratorTask = new SetModeratorTask();
                setModeratorTask.execute();
            }
        });

    }

    class UserBoardListTask extends AsyncTask<Long, Void, UserInfoModel> {

        @Override
        protected UserInfoModel doInBackground(Long... params) {
            UserServiceImpl userService = new UserServiceImpl(ModeratorActivity.this);
            return userService.getUserBoardInfoList(params[0]);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            super.onPostExecute(result);

            if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
                loadBoardDialog.dismiss();
            }

            if (result != null) {
                // On an error code boardList stays null, so Save keeps doing nothing.
                if (result.getErrorCode() != null && !"".equals(result.getErrorCode())) {
                    warnMessageByStr(MCForumErrorUtil.convertErrorCode(ModeratorActivity.this, result.getErrorCode()));
                } else {
                    boardList = result.getUserBoardInfoList();
                    adapter.setBoardList(result.getUserBoardInfoList());
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadBoardDialog.setMessage(getResources().getString(resource.getStringId("mc_forum_loading_board")));
            loadBoardDialog.show();
        }

    }

    /**
     * Joins the ids of boards flagged 1 with commas. Example: boards 3 and 7 flagged gives "3,7";
     * none flagged gives "".
     */
    private String getBoardIds() {
        String boardId = "";
        for (int i = 0; i < boardList.size(); i++) {
            UserBoardInfoModel boardInfoModel = boardList.get(i);
            if (boardInfoModel.getIsModerator() == 1) {
                boardId += boardInfoModel.getBoardId() + ",";
            }
        }
        if (boardId.length() > 0) {
            // Drops the trailing comma added after the last id.
            boardId = boardId.substring(0, boardId.length() - 1);
        }
        return boardId;
    }

    class SetModeratorTask extends AsyncTask<Long, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadBoardDialog.setMessage(getResources().getString(resource.getStringId("mc_forum_loading_moderator")));
            loadBoardDialog.show();
        }

        @Override
        protected String doInBackground(Long... params) {

            // Runs off the UI thread and reads boardList, which grid taps also change.
            return moderatorService.setModerator(userId, getBoardIds(), topicId, replyPostsId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
                loadBoardDialog.dismiss();
            }

            // A non-null result is turned into an error message and the screen stays open. null
            // means success: a confirmation is shown and the screen finishes.
            if (result != null) {
                Toast.makeText(ModeratorActivity.this, MCForumErrorUtil.convertErrorCode(ModeratorActivity.this, result), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ModeratorActivity.this, resource.getStringId("mc_forum_moderator_succ"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
