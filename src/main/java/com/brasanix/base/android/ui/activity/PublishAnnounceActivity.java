/*
 * Lets a user compose a board announcement from a title, body text, a target board and an end date
 * picked on three cyclic wheels for year, month and day. initData reads the board id and role
 * number. initViews binds the views and fills the wheels, and initWidgetActions wires the touch
 * and click handlers. The wheel listeners write the joined wheel labels into endTimeText, which
 * publicTopic parses back, checks and hands to PublishAsyncTask. Unsent text is kept as a draft
 * under draftId, which a successful publish deletes.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.WheelListAdapter;
import com.brasanix.base.android.ui.activity.widget.wheel.OnWheelChangedListener;
import com.brasanix.base.android.ui.activity.widget.wheel.OnWheelScrollListener;
import com.brasanix.base.android.ui.activity.widget.wheel.WheelView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.constant.MentionFriendConstant;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用于创建版块公告的activity。
 */
public class PublishAnnounceActivity extends BasePublishWithSelectBoardActivity
        implements MCConstant, MentionFriendConstant {

    private Button backBtn;
    private UserService userService;
    private LinearLayout wheelBox;
    /**
     * Set while a wheel is being dragged, so changedListener skips its updates and the end date
     * text is refreshed once, when scrolling finishes.
     */
    private boolean wheelScrolled = false;
    protected RelativeLayout transparentLayout;
    private Button endTimeBtn;
    private TextView endTimeText;
    private Button removeBtn;
    protected String title;
    protected String content;
    /**
     * 时间选择器是否显示
     */
    private boolean isShowWheel = false;
    private boolean isSelect = false;
    /**
     * Sent as the second argument of publishAnnounce; nothing in this class changes it from 0.
     */
    private int isReply = 0;
    /** 存到草稿箱的ID，默认为4 */
    protected long draftId = 4;

    // 标记用户角色，4 版主，8 及以上 管理员
    private int currentRoleNum = 2;

    /**
     * Refreshes the end date text only when a drag or fling ends, avoiding an update for every
     * item passed during the scroll.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };

    /**
     * Covers item changes that happen without a scroll in progress, such as a programmatic
     * setCurrentItem, so the text still follows the wheels.
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {

        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                updateStatus();
            }
        }

    };

    /**
     * 返回时，判断是否存在未发布内容。
     */
    @Override
    protected boolean exitCheckChanged() {
        // Only the trimmed title and content count as unsent work; a chosen board or end date
        // alone does not trigger the exit check.
        if (!titleEdit.getText().toString().trim().equals("")
                || !contentEdit.getText().toString().trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * 执行返回动作前，存草稿箱
     */
    @Override
    protected void exitSaveEvent() {
        // The draft is saved before finish() so that it is written while the activity is still
        // alive.
        TopicDraftModel model = new TopicDraftModel();
        saveAsDraft(draftId, model);
        finish();
    }

    /**
     * 初始化需要操作的数据对象实例。
     */
    @Override
    protected void initData() {
        // The parent initialises first, then the board list is replaced by an empty list that the
        // board selector's touch handler later tests.
        super.initData();
        boardList = new ArrayList<BoardModel>();
        userService = new UserServiceImpl(this);
        // -1 is the no-board marker: initViews locks the selector for any id of 0 or more, and
        // publicTopic rejects ids below 0.
        boardId = getIntent().getLongExtra("boardId", -1);
        // Overrides the default of 2; 4 means moderator and 8 or more administrator, and both
        // branches below depend on it.
        currentRoleNum = userService.getRoleNum();
    }

    /**
     * 初始化视图组件。
     */
    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, otherwise the lookups return
        // null.
        setContentView(resource.getLayoutId("mc_forum_publish_announce_activity"));

        super.initViews();

        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        wheelBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_wheel_box"));

        transparentLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_transparent_box"));
        endTimeBtn = (Button) findViewById(resource.getViewId("mc_forum_end_time_btn"));
        removeBtn = (Button) findViewById(resource.getViewId("mc_forum_remove_btn"));
        endTimeText = (TextView) findViewById(resource.getViewId("mc_forum_anno_time_end_text"));
        // A board passed in through the intent is fixed, so the selector is disabled.
        if (boardId >= 0) {
            selectBoardImg.setEnabled(false);
        }
        // initWheel chooses each wheel's items by comparing this id with the three wheel ids.
        initWheel(resource.getViewId("mc_forum_wheel1"));
        initWheel(resource.getViewId("mc_forum_wheel2"));
        initWheel(resource.getViewId("mc_forum_wheel3"));
    }

    /**
     * 为各组件设置事件。
     */
    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        boardListview.setAdapter(boardListAdapter);
        // Administrators always open the board list. Moderators act only while boardList is empty:
        // updateBoardList shows their own board name on the selector and disables it, then the box
        // is toggled. Other roles get no reaction, and the event is consumed in every case.
        selectBoardImg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (currentRoleNum >= 8) {
                    showBoardListBoxEvent();
                } else if (currentRoleNum == 4) {
                    if (boardList == null || boardList.isEmpty()) {
                        boardList = new ArrayList<BoardModel>();
                        updateBoardList(boardList);
                        if (!isShowBoardBox) {
                            showBoardListBox(true);
                        } else {
                            showBoardListBox(false);
                        }
                    }
                }
                return true;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                back();
            }
        });

        endTimeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideSoftKeyboard();
                // iSShowWheel(true) hides the picker and false shows it, so this toggles. A wheel
                // box that is INVISIBLE matches neither branch and is left as it is.
                if (wheelBox.getVisibility() == View.VISIBLE) {
                    iSShowWheel(true);
                    isShowWheel = false;
                } else if (wheelBox.getVisibility() == View.GONE) {
                    iSShowWheel(false);
                    isShowWheel = true;
                }
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Hides the picker and clears isShowWheel.
                iSShowWheel(true);
                isShowWheel = false;
            }
        });

    }

    /**
     * 拿取存于草稿箱的内容。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // draftId starts at 4 and nothing here reassigns it, so the stored draft is loaded on
        // every create.
        if (draftId == 4) {
            getDraft(draftId);
        }
    }

    /**
     * 没有需要回收的图片地址。
     * @return null
     */
    @Override
    protected List<String> getRecycledImgUrls() {
        return null;
    }

    /**
     * 检测各填写内容是否合规，合规则发布公告。
     */
    @Override
    protected boolean publicTopic() {
        // The parent's result is ignored; the checks below decide the return value.
        super.publicTopic();
        content = contentEdit.getText().toString();

        // Today's date in yyyy-MM-dd form, the fixed layout that dateIsRight slices by position.
        String startTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String endTimeStr = "";
        try {
            // The text is the three wheel labels joined together. Parsing accepts unpadded month
            // and day numbers, and reformatting pads them to two digits. A parse failure leaves
            // endTimeStr empty, which the end date check below reports.
            Date date = new SimpleDateFormat("yyyy年MM月dd日")
                    .parse(endTimeText.getText().toString().trim());
            endTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {

        }

        // Checks run in order: board, title, empty content, content over 7000 characters, missing
        // end date, end date not after today. The first failure shows its warning and returns
        // false.
        if (boardId < 0) {
            Toast.makeText(this,
                    getResources().getString(resource.getStringId("mc_forum_publish_select_board")),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!checkTitle()) {
            return false;
        } else if (StringUtil.isEmpty(content)) {
            warnMessageById("mc_forum_publish_min_length_error");
            return false;
        } else if (content.length() > 7000) {
            warnMessageById("mc_forum_publish_max_length_error");
            return false;
        } else if (StringUtil.isEmpty(endTimeStr)) {
            warnMessageById("mc_forum_anno_end_time");
            return false;
        } else if (!dateIsRight(startTimeStr, endTimeStr)) {
            warnMessageById("mc_forum_anno_end_time_error");
            return false;
        } else {
            // The request is sent only once locationComplete is set; otherwise true is returned
            // without starting the task.
            canPublishTopic = true;
            if (locationComplete) {
                String tagInfo = "ß";
                String attachmentInfo = "á";
                final String json = new PostsServiceImpl(this).createPublishTopicJson(
                        content.trim(), tagInfo, attachmentInfo, mentionedFriends, null, 0);
                // The order of these arguments must match the params indices 0 to 5 read in
                // doInBackground.
                new PublishAsyncTask().execute(Long.toString(boardId), Integer.toString(isReply),
                        title, json, startTimeStr, endTimeStr);
            }

            return true;
        }
    }
    /**
     * 结束时间与发布时间做比较，判断是否合规。
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @return true/false
     */
    private boolean dateIsRight(String startTime, String endTime) {
        // Compares year, then month, then day, taken from fixed positions in yyyy-MM-dd strings.
        // The end date must be strictly later, so with equal years and months a start day of 10
        // and an end day of 10 returns false, while an end day of 11 returns true.
        boolean result = true;

        int startTimeYear = Integer.parseInt(startTime.substring(0, 4));
        int endTimeYear = Integer.parseInt(endTime.substring(0, 4));

        if (endTimeYear > startTimeYear) {
            return result;
        } else if (endTimeYear == startTimeYear) {
            int startTimeMonth = Integer.parseInt(startTime.substring(5, 7));
            int endTimeMonth = Integer.parseInt(endTime.substring(5, 7));
            if (endTimeMonth > startTimeMonth) {
                return result;
            } else if (endTimeMonth == startTimeMonth) {
                int startTimeDay = Integer.parseInt(startTime.substring(8, 10));
                int endTimeDay = Integer.parseInt(endTime.substring(8, 10));
                if (startTimeDay < endTimeDay) {
                    return result;
                }
            }
        }
        return false;
    }

    @Override
    protected void restoreOtherViewFromDraft(TopicDraftModel model) {
        // Restores the board id even when the name is empty; the selector text changes only when a
        // name exists.
        boardName = model.getBoardName();
        boardId = model.getBoardId();
        if (!StringUtil.isEmpty(boardName)) {
            selectBoardImg.setText(boardName);
        }
    }

    @Override
    protected TopicDraftModel saveOtherDataToDraft(TopicDraftModel model) {
        // Stores the selector's visible text as the board name, which restoreOtherViewFromDraft
        // puts back on the selector.
        model.setBoardId(boardId);
        model.setBoardName(selectBoardImg.getText().toString());
        return model;
    }

    /**
     * 显示软键盘 
     */
    @Override
    public void showSoftKeyboard() {
        // Opening the keyboard also hides the date picker so the two do not overlap.
        super.showSoftKeyboard();
        iSShowWheel(true);
        isShowWheel = false;
    }

    @Override
    protected void updateBoardList(List<BoardModel> boardList) {
        //角色是管理员时在列表首位加入公告项，角色是版主时只显示自己所在的版块
        if (currentRoleNum >= 8) {
            // Board id 0 is inserted at the head of the caller's own list, so that list is changed
            // in place.
            BoardModel board = new BoardModel();
            board.setBoardId(0);
            board.setBoardName(getString(resource.getStringId("mc_forum_announce_detail")));
            boardList.add(0, board);
        } else if (currentRoleNum == 4) {
            // The moderator's board is shown and locked; the list is still handed to the adapter
            // below.
            selectBoardImg.setText(boardName);
            selectBoardImg.setEnabled(false);
        }
        boardListAdapter.setBoardList(boardList);
        boardListAdapter.notifyDataSetInvalidated();
        boardListAdapter.notifyDataSetChanged();
        // Stores the same list in the parent, so the touch handler's empty check sees it once it
        // has entries.
        super.boardList= boardList;
    }

    /**
     * 异步发布公告
     */
    class PublishAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the board id and reply flag travel as strings and are parsed
            // back to int here.
            return new PostsServiceImpl(PublishAnnounceActivity.this).publishAnnounce(
                    Integer.parseInt(params[0]), Integer.parseInt(params[1]), params[2], params[3],
                    params[4], params[5]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means success: the draft is deleted and the screen closes. A non-empty
            // result is an error code, which is turned into a message, and the content is saved as
            // a draft. An empty string does neither.
            publishBtn.setEnabled(true);
            publishIng = false;
            hideProgressDialog();
            if (result != null) {
                if (!result.equals("")) {
                    String warnMessage = MCForumErrorUtil.convertErrorCode(
                            PublishAnnounceActivity.this, result)
                            + "\n"
                            + getString(resource.getStringId("mc_forum_warn_publish_fail"));
                    warnMessageByStr(warnMessage);
                    saveAsDraft(draftId, new TopicDraftModel());
                }
            } else {
                warnMessageById("mc_forum_publish_succ");
                deleteDraft(draftId);
                exitNoSaveEvent();
            }
            // Closes the screen anyway when the parent's isExit flag is set, whatever the outcome.
            if (isExit) {
                exitNoSaveEvent();
            }
        }

        @Override
        protected void onPreExecute() {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    titleEdit.getWindowToken(), 0);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    contentEdit.getWindowToken(), 0);
            // A failure to show the progress dialog is swallowed so that publishing still goes
            // ahead.
            try {
                showProgressDialog("mc_forum_warn_publish", this);
            } catch (Exception e) {

            }
            // The flag and the disabled button block repeat submits until onPostExecute enables
            // the button again.
            publishIng = true;
            publishBtn.setEnabled(false);
        }

    }

    /**
     * 设置截至时间
     * @param wheel 时间选择器的视图ID
     */
    private void initWheel(int wheel) {
        WheelView wheelView = getWheel(wheel);
        List<String> contId = null;
        if (wheel == resource.getViewId("mc_forum_wheel1")) {
            contId = new ArrayList<String>();
            // 21 entries, from the current year to 20 years on. Unlike month and day, no current
            // item is set for this wheel.
            int start_year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
            for (int i = start_year; i <= start_year + 20; i++) {
                contId.add(i + getResources().getString(resource.getStringId("mc_forum_anno_time_year")));
            }
            wheelView.setAdapter(new WheelListAdapter(contId));
        } else if (wheel == resource.getViewId("mc_forum_wheel2")) {
            contId = new ArrayList<String>();
            for (int i = 1; i <= 12; i++) {
                contId.add(i + getResources().getString(resource.getStringId("mc_forum_anno_time_month")));
            }
            wheelView.setAdapter(new WheelListAdapter(contId));
            // The list starts at 1, so month N is index N-1; the day wheel below uses the same
            // offset.
            wheelView.setCurrentItem(Integer.parseInt(new SimpleDateFormat("MM").format(new Date())) - 1);
        } else if (wheel == resource.getViewId("mc_forum_wheel3")) {
            contId = new ArrayList<String>();
            // Always 31 days whatever the month. Lenient parsing in publicTopic rolls an
            // overflowing day, such as 31 in a 30-day month, into the next month.
            for (int j = 1; j <= 31; j++) {
                contId.add(j + getResources().getString(resource.getStringId("mc_forum_anno_time_day")));
            }
            wheelView.setAdapter(new WheelListAdapter(contId));
            wheelView.setCurrentItem(Integer.parseInt(new SimpleDateFormat("dd").format(new Date())) - 1);
        }

        wheelView.addChangingListener(changedListener);

        wheelView.addScrollingListener(scrolledListener);
        // Cyclic wheels wrap around, so scrolling past the last year returns to the first.
        wheelView.setCyclic(true);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * 更新显示截至日期
     */
    private void updateStatus() {
        // Called after every wheel change, so endTimeText always shows the wheels' current values
        // in the form publicTopic parses.
        String allCode = getAllCode();
        endTimeText.setText(allCode);
    }

    private String getAllCode() {
        // Joins the label text of each wheel's current item in year, month, day order, with no
        // separators beyond the suffixes from the string resources.
        String fields = "";
        fields += getWheel(resource.getViewId("mc_forum_wheel1")).getAdapter()
                .getItem(getWheel(resource.getViewId("mc_forum_wheel1")).getCurrentItem());
        fields += getWheel(resource.getViewId("mc_forum_wheel2")).getAdapter()
                .getItem(getWheel(resource.getViewId("mc_forum_wheel2")).getCurrentItem());
        fields += getWheel(resource.getViewId("mc_forum_wheel3")).getAdapter()
                .getItem(getWheel(resource.getViewId("mc_forum_wheel3")).getCurrentItem());
        return fields;
    }

    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    /**
     * 显示/隐藏时间选择器。
     * @param b true为隐藏， false 为 显示
     */
    private void iSShowWheel(boolean b) {
        // The transparent overlay is always in the opposite state to the wheel box and the remove
        // button.
        if (!b) {
            wheelBox.setVisibility(View.VISIBLE);
            removeBtn.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.GONE);
        } else {
            wheelBox.setVisibility(View.GONE);
            removeBtn.setVisibility(View.GONE);
            transparentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对标题作校验
     * @return true/false
     */
    public boolean checkTitle() {
        boolean isCorrect = false;
        // Also stores the title in the title field, which publicTopic later passes to the publish
        // task.
        title = titleEdit.getText().toString();
        int length = title.length();
        if (title == null || title.trim().equals("")) {
            warnMessageById("mc_forum_anno_title_error");
        } else if (length > 25) {
            warnMessageById("mc_forum_publish_max_title_length_error");
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

}
