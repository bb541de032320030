/*
 * Builds one row view for a topic report from an InformantModel. The constructor stores its inputs
 * and calls initViews. initViews inflates the layout, finds the nickname, reason, time and line
 * views, and fills the three texts once; the model is not read again after that.
 */
package com.brasanix.base.android.ui.activity.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.InformantModel;
import com.brasanix.forum.android.util.DateUtil;

public class MCReportTopicManageBar {

    private LayoutInflater layoutInflater;
    private View view;
    private MCResource resource;
    private InformantModel informantModel;
    private TextView nickNameText;
    private TextView reasonText;
    private TextView reportTime;
    private ImageView lineImageView;

    public MCReportTopicManageBar(LayoutInflater layoutInflater,
            MCResource resource, InformantModel informantModel) {

        this.layoutInflater = layoutInflater;
        this.resource = resource;
        this.informantModel = informantModel;

        initViews();
    }

    private void initViews() {

        view = layoutInflater.inflate(
                resource.getLayoutId("mc_forum_report_topic_manage_view"), null);

        nickNameText = (TextView) view
                .findViewById(resource.getViewId("mc_forum_nick_name_text"));

        reasonText = (TextView) view.findViewById(resource
                .getViewId("mc_forum_reason_text"));

        reportTime = (TextView) view
                .findViewById(resource
                              .getViewId("mc_forum_report_topic_time_text"));
        
        lineImageView =(ImageView)view.findViewById(resource.getViewId("mc_forum_line"));

        nickNameText.setText(informantModel.getNickName());
        reasonText.setText(informantModel.getReason());
        // The raw report time goes through DateUtil.getFormatTime before it is shown.
        reportTime.setText(DateUtil
                .getFormatTime(informantModel.getReportTime()));

    }

    public View getView() {
        return view;
    }
    
    /**
     * Hides the separator line that was found at construction.
     */
    public void  hideLine(){
        lineImageView.setVisibility(View.GONE);
    }

    /**
     * Replaces only the root that getView returns. hideLine and the filled texts still act on the
     * views from the layout inflated in initViews.
     */
    public void setView(View view) {
        this.view = view;
    }

}
