/*
 * Inflates a poll-result row and fills it once, at construction, from one PollItemModel. It shows
 * the item id as a label, a progress bar scaled 0 to 100 from the item's ratio, and the percent
 * text. Later changes to the model are not shown; getView returns the built view for callers to
 * add.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.PollItemModel;

public class MCPollResultView {

    private Context context;
    private View view;
    private MCResource forumResource;
    private final int MAX_PROGRESS = 100;
    private PollItemModel pollModel;
    private TextView voteNumLableText;
    private ProgressBar voteRsProgress ;
    private TextView  voteRsText;

    public MCPollResultView(Context context, PollItemModel pollModel) {
        this.pollModel = pollModel;
        this.context = context;
        initViews(this.context);
        updateView(this.pollModel);
    }

    private void initViews(Context context) {
        forumResource = MCResource.getInstance(context);
        view = LayoutInflater
                .from(context)
                .inflate(
                        forumResource
                                .getLayoutId("mc_forum_widget_poll_result_view"),
                        null);

        voteNumLableText = (TextView) view.findViewById(forumResource.getViewId("mc_forum_vote_num_lable_text"));
        voteRsProgress = (ProgressBar) view.findViewById(forumResource.getViewId("mc_forum_vote_rs_progress"));
        // With a maximum of 100 the ratio is read as a fraction. For example, 0.375 becomes
        // progress 37, because the int cast truncates.
        voteRsProgress.setMax(MAX_PROGRESS);
        voteRsText = (TextView) view.findViewById(forumResource.getViewId("mc_forum_vote_rs_text"));
    }

    private void updateView(PollItemModel pollModel) {
        // A null model leaves the widgets as the layout defines them.
        if (pollModel != null) {
            voteNumLableText.setText("" + pollModel.getPollItemId());
            voteRsProgress.setProgress((int) (pollModel.getRatio() * (double) MAX_PROGRESS));
            // The percent text is shown as given and is not derived from the ratio used for the
            // bar.
            voteRsText.setText(pollModel.getPercent());
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Only the stored reference changes; the fields filled by updateView still point at the
     * widgets of the first inflated view.
     */
    public void setView(View view) {
        this.view = view;
    }
}
