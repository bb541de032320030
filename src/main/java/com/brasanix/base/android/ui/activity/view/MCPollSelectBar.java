package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.PollItemModel;

/**
 * One option of a poll to vote in: tapping it ticks or unticks it and tells the delegate; once the
 * votes are known, its result (an MCPollResultView) shows under it. The row is inflated without a
 * parent, so callers attach getView() themselves.
 */
public class MCPollSelectBar {

    private Context context;
    private View view;
    private CheckBox selectBtn;
    private LinearLayout resultBox;
    private PollItemModel pollItem;
    private boolean selectable = true;

    public MCPollSelectBar(LayoutInflater inflater, MCResource resource, PollItemModel pollItem,
            final SelectPollDelegate delegate, Context context) {
        this.context = context;
        this.pollItem = pollItem;
        view = inflater.inflate(resource.getLayoutId("mc_forum_widget_poll_select_item"), null);
        selectBtn = (CheckBox) view.findViewById(resource.getViewId("mc_froum_select_btn"));
        resultBox = (LinearLayout) view.findViewById(resource.getViewId("mc_froum_poll_result_box"));
        selectBtn.setText(pollItem.getNum() + ". " + pollItem.getPollName());
        view.findViewById(resource.getViewId("mc_froum_select_box")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectable) {
                    selectBtn.setChecked(!selectBtn.isChecked());
                    delegate.onItemSelect(v, MCPollSelectBar.this, selectBtn.isChecked());
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public PollItemModel getPollItem() {
        return pollItem;
    }

    /**
     * Ticks the option as the user's choice; selectable false keeps it from being changed, as for
     * the option the user already voted for.
     */
    public void setSelect(boolean selectable) {
        this.selectable = selectable;
        selectBtn.setChecked(true);
    }

    /**
     * Shows the option's result from the votes in the model.
     */
    public void updateResultView(PollItemModel pollItem) {
        resultBox.removeAllViews();
        resultBox.addView(new MCPollResultView(context, pollItem).getView());
        resultBox.setVisibility(View.VISIBLE);
    }

    public interface SelectPollDelegate {
        void onItemSelect(View v, MCPollSelectBar mBar, boolean isSelect);
    }
}
