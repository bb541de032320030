/*
 * Collects a length in days and a reason and sends them, with the chosen boards, to
 * BannedShieldedAsyncTask, which applies the measure through UserManageServiceImpl. For a single
 * board the board list is hidden and only that board's id is sent. For boardId -1, BoardInfoTask
 * first fills the list from the target user's board info, and submit stays disabled until it
 * arrives. initType, getTitleName and hasMeasure are the hooks that let a subclass give another
 * measure on the same screen.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.PublishTopicBoardListAdapter;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.BannedShieldedAsyncTask;
import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.UserBoardInfoModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Bans a user (extras bannedType 4, bannedUserId; userId, the moderator, defaults to the logged-in
 * user) on the board boardId, for a number of days (none: until lifted) and a reason. boardId -1
 * lists every board with the user's present bans ticked; the user is then banned on exactly the
 * ticked ones, so untick all lifts them.
 */
public class UserBannedActivity extends BaseActivity {

    /**
     * The measure's code from initType, sent to the task as is.
     */
    protected int type;
    /**
     * The moderator who applies the measure.
     */
    protected long userId;
    protected long targetUserId;
    /**
     * -1 means choose among all boards; any other value is that single board.
     */
    protected long boardId;

    private Button backBtn;
    private Button submitBtn;
    private TextView titleText;
    private EditText daysEdit;
    private EditText reasonEdit;
    private ListView boardListView;
    private PublishTopicBoardListAdapter boardListAdapter;
    private List<BoardModel> boardList = new ArrayList<BoardModel>();

    /**
     * Reads which measure is given, and to whom.
     */
    protected void initType(Intent intent) {
        // Without extras the type is 4 and the target is 0.
        type = intent.getIntExtra("bannedType", 4);
        targetUserId = intent.getLongExtra("bannedUserId", 0);
    }

    protected String getTitleName() {
        return "mc_forum_banned";
    }

    /**
     * Whether the user has the measure on the board already.
     */
    protected boolean hasMeasure(UserBoardInfoModel boardInfo) {
        return boardInfo.getIsBanned() == 1;
    }

    @Override
    protected void initData() {
        initType(getIntent());
        // The default is evaluated before the lookup, so the logged-in id is read even when the
        // extra is present.
        userId = getIntent().getLongExtra("userId", new UserServiceImpl(this).getLoginUserId());
        boardId = getIntent().getLongExtra("boardId", -1);
        boardListAdapter = new PublishTopicBoardListAdapter(this, boardList);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_banned_shielded_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        submitBtn = (Button) findViewById(resource.getViewId("mc_forum_submit_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        daysEdit = (EditText) findViewById(resource.getViewId("mc_forum_days_edit"));
        reasonEdit = (EditText) findViewById(resource.getViewId("mc_forum_reason_edit"));
        boardListView = (ListView) findViewById(resource.getViewId("mc_forum_board_lv"));
        titleText.setText(resource.getStringId(getTitleName()));
        boardListView.setAdapter(boardListAdapter);
        if (boardId == -1) {
            // Submit waits for the board list, so it can't send an empty or half-built selection.
            submitBtn.setEnabled(false);
            new BoardInfoTask().execute();
        } else {
            boardListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                back();
            }
        });
        boardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BoardModel board = boardList.get(position);
                // The ticks live in each BoardModel, which submit reads back.
                board.setSelected(!board.isSelected());
                boardListAdapter.notifyDataSetChanged();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        Date date = null;
        String days = daysEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(days)) {
            try {
                // The 24L keeps the sum in long arithmetic: 30 days is 2,592,000,000 ms, more than
                // an int holds. For example, "3" gives now plus 259,200,000 ms.
                date = new Date(System.currentTimeMillis() + Integer.parseInt(days) * 24L * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                warnMessageById("mc_forum_banned_days_error");
                return;
            }
        }
        List<BoardModel> selectBoardList = new ArrayList<BoardModel>();
        if (boardId == -1) {
            for (BoardModel board : boardList) {
                if (board.isSelected()) {
                    selectBoardList.add(board);
                }
            }
        } else {
            // For a single board, a model holding only the id is enough.
            BoardModel board = new BoardModel();
            board.setBoardId(boardId);
            selectBoardList.add(board);
        }
        BannedShieldedAsyncTask task = new BannedShieldedAsyncTask(this, resource, new UserManageServiceImpl(this),
                type, userId, targetUserId, (int) boardId, selectBoardList, date, reasonEdit.getText().toString());
        task.setTaskExecuteDelegate(new TaskExecuteDelegate() {

            public void executeSuccess() {
                // Success closes the screen; failure re-enables submit for another try.
                finish();
            }

            public void executeFail() {
                submitBtn.setEnabled(true);
            }
        });
        // Disabled before the task runs, so a second tap can't send the measure twice.
        submitBtn.setEnabled(false);
        task.execute();
    }

    @Override
    protected Collection<String> getRecycledImgUrls() {
        // No images to recycle on this screen.
        return null;
    }

    /**
     * Every board, with the user's present measure ticked.
     */
    private class BoardInfoTask extends AsyncTask<Void, Void, UserInfoModel> {

        @Override
        protected UserInfoModel doInBackground(Void... params) {
            // Asks for the target user's board info off the main thread.
            return new UserServiceImpl(UserBannedActivity.this).getUserBoardInfoList(targetUserId);
        }

        @Override
        protected void onPostExecute(UserInfoModel result) {
            if (!StringUtil.isEmpty(result.getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(UserBannedActivity.this, result.getErrorCode()));
                return;
            }
            // Cleared first, so a second load does not repeat boards.
            boardList.clear();
            for (UserBoardInfoModel boardInfo : result.getUserBoardInfoList()) {
                BoardModel board = new BoardModel();
                board.setBoardId(boardInfo.getBoardId());
                board.setBoardName(boardInfo.getBoardName());
                board.setSelected(hasMeasure(boardInfo));
                boardList.add(board);
            }
            boardListAdapter.notifyDataSetChanged();
            // Submit is enabled only after the list is filled.
            submitBtn.setEnabled(true);
        }
    }
}
