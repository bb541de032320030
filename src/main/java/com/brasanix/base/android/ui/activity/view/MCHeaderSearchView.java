/*
 * Builds a header search bar from a layout chosen by the host activity's type, and turns a typed
 * keyword into a launch of SearchTopicListActivity. The button, a touch on the edit box and the
 * Enter key all lead to searchClick. searchClick checks the keyword, asks MCForumSearchUtil
 * whether searching is allowed, and passes the login check before starting the activity with the
 * board id, board name and keyword. Callers set the board id and name before a search and add the
 * view from getHeaderSearchView to their own layout.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.BaseActivity;
import com.brasanix.base.android.ui.activity.SearchTopicListActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.BaseFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.forum.android.util.MCForumSearchUtil;
import com.brasanix.base.forum.android.util.MCResource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MCHeaderSearchView {

    private Activity context;
    private MCResource forumResource;
    private View headerSearchView;  
    private EditText searchKeywordsEdit;
    private Button searchKeywordsBtn;
    /**
     * Unless setBoardId and setBoardName are called, these defaults are sent unchanged as the
     * boardId and boardName extras.
     */
    private long boardId = 0;
    private String boardName = "";
    private String keywordStr;

    public MCHeaderSearchView(Activity context) {
        this.context = context;
        initHeadSearhView();
    }

    /**
     * 板块搜索
     */
    private void initHeadSearhView() {
        forumResource = MCResource.getInstance(context);
         // A TopicListFragmentActivity host gets the topic search layout and any other host gets
         // the board layout. Both layouts must contain mc_forum_search_edit and
         // mc_forum_search_btn, or findViewById returns null and attaching the listeners below
         // throws.
         if (context instanceof TopicListFragmentActivity) {
            headerSearchView = LayoutInflater.from(context).inflate(forumResource.getLayoutId("mc_forum_header_topic_search_view"), null);
        } else {
            headerSearchView = LayoutInflater.from(context).inflate(forumResource.getLayoutId("mc_forum_header_board_search_view"), null);
        }
        searchKeywordsEdit = (EditText) headerSearchView.findViewById(forumResource.getViewId("mc_forum_search_edit"));
        searchKeywordsBtn = (Button) headerSearchView.findViewById(forumResource.getViewId("mc_forum_search_btn"));
        searchKeywordsBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) { // 搜索按钮
                // Focus moves to the edit box and the soft keyboard is toggled before the search
                // runs.
                searchKeywordsEdit.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 1);  
                searchClick();
            }
        });
        searchKeywordsEdit.setOnTouchListener(new View.OnTouchListener() {   
            @Override
            public boolean onTouch(View v, MotionEvent event) { // 焦点搜索框
                searchKeywordsEdit.requestFocus();   
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 1);  
                // Returning false lets the edit box still handle the touch itself, so caret
                // placement and its own focus handling go on as normal.
                return false;
            }
        });
        searchKeywordsEdit.setOnKeyListener(new View.OnKeyListener() {    
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search. Without the action check, the key-up
                // of the same press would run it a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Focus is dropped while the keyboard is hidden. The setFocusable(true) after
                    // this block restores focusability on every key event, this one included.
                    searchKeywordsEdit.setFocusable(false);
                    searchKeywordsEdit.setFocusableInTouchMode(true);
                    // Any host that is not a BaseActivity is cast to BaseFragmentActivity, so a
                    // host of another activity type throws ClassCastException here.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideSoftKeyboard();
                    } else {
                        ((BaseFragmentActivity) context).hideSoftKeyboard();
                    }
                    searchClick();
                }
                searchKeywordsEdit.setFocusable(true);
                // Returning false leaves the key event to the edit box's default handling as well.
                return false;
            }
        });
    }

    /**
     * 搜索点击方法
     */
    private void searchClick() {
        keywordStr = searchKeywordsEdit.getText().toString();
        // Empty input shows the no-keywords toast and input longer than 10 characters shows the
        // length warning. For example, "android tips" (12 characters) is rejected, so only 1 to 10
        // characters reach the search. The duration 0 is Toast.LENGTH_SHORT.
        if (("").equals(keywordStr)) {
            Toast.makeText(context,forumResource.getStringId("mc_forum_no_keywords"),0).show();
        } else if (keywordStr.length() > 10) {
            Toast.makeText(context, forumResource.getStringId("mc_forum_keywords_length_warn"),0).show();
        } else {
            // When MCForumSearchUtil reports that searching is not enabled, only the
            // mc_forum_search_over_times toast is shown.
            if (MCForumSearchUtil.isSearchEnable()) {
                Map<String, Serializable> paramsMap = new HashMap<String, Serializable>();
                paramsMap.put("keyword", keywordStr);
                // The keyword and target class are also given to the login interceptor. This
                // method starts the activity itself only when the interceptor returns true.
                if (LoginInterceptor.doInterceptorByDialog(context, this.forumResource, SearchTopicListActivity.class, (HashMap<String, Serializable>) paramsMap)) {
                    Intent intent = new Intent(context, SearchTopicListActivity.class);
                    intent.putExtra("boardId", boardId);
                    intent.putExtra("boardName", boardName);
                    intent.putExtra("keyword", keywordStr);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context,forumResource.getStringId("mc_forum_search_over_times"),0).show();
            }
        }
    }

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public View getHeaderSearchView() {
        return headerSearchView;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    /**
     * Only the stored reference is replaced; the listeners stay on the edit box and button
     * inflated in the constructor.
     */
    public void setHeaderSearchView(View headerSearchView) {
        this.headerSearchView = headerSearchView;
    }

}
