package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;

/**
 * One option of a poll being written: its number, its text and a delete button. The row is
 * inflated without a parent, so callers attach getView() themselves.
 */
public class MCPollEditBar {

    private View view;
    private TextView numText;
    private EditText contentEdit;
    private Button deleteBtn;
    private PollEditBarDelegate delegate;

    public MCPollEditBar(Context context, int num, String content, PollEditBarDelegate delegate) {
        this.delegate = delegate;
        MCResource resource = MCResource.getInstance(context);
        view = LayoutInflater.from(context).inflate(resource.getLayoutId("mc_forum_widget_poll_edit_item"), null);
        numText = (TextView) view.findViewById(resource.getViewId("mc_forum_poll_num_text"));
        contentEdit = (EditText) view.findViewById(resource.getViewId("mc_forum_poll_edit"));
        deleteBtn = (Button) view.findViewById(resource.getViewId("mc_forum_poll_delete_btn"));

        numText.setText(num + "");
        contentEdit.setText(content);

        // The whole row goes to the delegate, which takes it out of its parent.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCPollEditBar.this.delegate.deletePollBar(view, MCPollEditBar.this);
            }
        });
        // A touch, not a click: the first tap on an edit only takes the focus and clicks nothing.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MCPollEditBar.this.delegate.onEditClick(v);
                }
                return false;
            }
        });
    }

    public View getView() {
        return view;
    }

    public TextView getNum() {
        return numText;
    }

    public String getEditContent() {
        return contentEdit.getText().toString();
    }

    public void hideDeleteBtn() {
        deleteBtn.setVisibility(View.GONE);
    }

    public void showDeleteBtn() {
        deleteBtn.setVisibility(View.VISIBLE);
    }

    public interface PollEditBarDelegate {
        void deletePollBar(View view, MCPollEditBar pollBar);

        void onEditClick(View view);
    }
}
