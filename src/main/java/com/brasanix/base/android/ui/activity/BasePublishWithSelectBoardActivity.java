/*
 * Adds board selection to the topic publish screen. The starting board comes from the launching
 * intent. Tapping the board field loads the board list once, from local storage or else by a
 * background request behind a loading dialog, passes it to the subclass through updateBoardList,
 * and then toggles the list's visibility. Choosing a row marks it selected, stores its id and
 * name, and hides the list. The boardList it fills is inherited.
 */
package com.brasanix.base.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.PublishTopicBoardListAdapter;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePublishWithSelectBoardActivity extends
        BasePublishTopicActivityWithDraft implements MCConstant {

    /**
     * True when no positive board id came with the launch intent, meaning no board was chosen at
     * launch.
     */
    protected boolean pageFromNotBoard = false;

    protected BoardService boardService;

    protected PublishTopicBoardListAdapter boardListAdapter;

    protected RelativeLayout boardNameLayout;

    protected RelativeLayout transparentLayout;

    protected ProgressDialog loadBoardDialog;

    /**
     * Board to publish to; it starts at initBoardId and changes with each pick.
     */
    protected long boardId = 0;

    protected long initBoardId = 0;

    protected String boardName;

    /**
     * Flag read by showBoardListBoxEvent to decide whether a tap opens or closes the list.
     */
    protected boolean isShowBoardBox = false;

    /**
     * Receives the board list to display. It is called with the local list from
     * showBoardListBoxEvent or with a successful network list from the task.
     */
    protected abstract void updateBoardList(List<BoardModel> boardList);

    /**
     * Fetches boards over the network with the loading dialog up. Null and empty results are
     * ignored, and an error code is shown as a toast without updating the list.
     */
    class GetBoardListAsyncTask extends AsyncTask<Void, Void, List<BoardModel>> {

        @Override
        protected List<BoardModel> doInBackground(Void... params) {// 后台获取版块列表
            return boardService.getBoadListByNet();
        }

        @Override
        protected void onPostExecute(List<BoardModel> result) {
            super.onPostExecute(result);
            if (loadBoardDialog != null && loadBoardDialog.isShowing())
                loadBoardDialog.dismiss();
            if (result == null || result.size() <= 0) {
                return;
            } else {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    String errCode = result.get(0).getErrorCode();
                    String boardErrorInfo = MCForumErrorUtil.convertErrorCode(BasePublishWithSelectBoardActivity.this, errCode);
                    Toast.makeText(BasePublishWithSelectBoardActivity.this, boardErrorInfo,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    updateBoardList(result);
            }

        }

        @Override
        protected void onPreExecute() {// 开始之前
            super.onPreExecute();
            // loadBoardDialog is created in initViews, which must have run first.
            loadBoardDialog.show();
        }

    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // Missing extras give a board id of 0 and a null name.
        if (intent != null) {
            initBoardId = intent.getLongExtra("boardId", 0);
            boardId = initBoardId;
            boardName = intent.getStringExtra("boardName");
        }
        // Any id of 0 or less counts as no board chosen.
        if(initBoardId <= 0)
        	pageFromNotBoard = true;
        boardList = new ArrayList<BoardModel>();
        boardListAdapter = new PublishTopicBoardListAdapter(this, boardList);
        boardService = new BoardServiceImpl(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The title field is always shown on this screen.
        titleEdit.setVisibility(View.VISIBLE);
        boardNameLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_board_name_layout"));
        transparentLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_transparent_box"));

        loadBoardDialog = new ProgressDialog(this);
        loadBoardDialog.setMessage(getResources().getString(resource.getStringId("mc_forum_loading_board")));
        selectBoardImg.setText(boardName);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        boardListview.setAdapter(boardListAdapter);

        // Returning true consumes the touch, so the field does not start editing.
        // showBoardListBoxEvent runs for each touch event delivered.
        selectBoardImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showBoardListBoxEvent();
                return true;
            }
        });

        boardListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                BoardModel boardModel = boardList.get(position);
                // Clears the flag on every board with another id and sets it on the picked one, so
                // only rows with the picked id stay marked.
                for (int i = 0; i < boardList.size(); i++) {
                    if (boardList.get(i).getBoardId() != boardModel.getBoardId())
                        boardList.get(i).setSelected(false);
                    else
                        boardModel.setSelected(true);
                }
                boardListAdapter.notifyDataSetInvalidated();
                boardListAdapter.notifyDataSetChanged();
                boardId = boardModel.getBoardId();
                boardName = boardModel.getBoardName();
                selectBoardImg.setText(boardModel.getBoardName());
                transparentLayout.setVisibility(View.GONE);
                boardListview.setVisibility(View.GONE);
                showBoardListBox(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = true;
        // Back cancels a showing loading dialog, then hides a visible board list and consumes the
        // key; otherwise the parent handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadBoardDialog != null && loadBoardDialog.isShowing()) {
                loadBoardDialog.cancel();
            }
            if (boardListview.getVisibility() == View.VISIBLE) {
                boardListview.setVisibility(View.GONE);
            } else
                isTrue = super.onKeyDown(keyCode, event);
        } else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

    /**
     * Returns without change when isShowBoardBox already equals the request. Otherwise it shows or
     * hides the list together with its transparent backdrop.
     */
    protected void showBoardListBox(boolean visibility) {
        if (isShowBoardBox == visibility) return;

        isShowBoardBox = visibility;
        if (visibility) {
            boardListview.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.VISIBLE);
            isShowBoardBox = false;
        } else {
            transparentLayout.setVisibility(View.GONE);
            boardListview.setVisibility(View.GONE);
            isShowBoardBox = true;
        }
    }

    protected void showBoardListBoxEvent() {
        // Loads boards only when none are held. Local storage is tried first, and only a null
        // local result starts the network task.
        if (boardList == null || boardList.isEmpty()) {
            boardList = boardService.getBoadListByLocal();
            if (boardList == null) {
                // 查询网络版块列表
                new GetBoardListAsyncTask().execute();
            } else {
                updateBoardList(boardList);
            }
        }
        if (!isShowBoardBox) showBoardListBox(true);
        else showBoardListBox(false);

    }

}
