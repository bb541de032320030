/*
 * Loads one announcement in the background and shows its author, title, start date and content
 * list, with a button to share it. onRefresh starts ObtainAnnounceDetailTask with the board and
 * announcement ids that initData reads from the intent. The task's onPostExecute fills the header
 * views, keeps the model in annoModel, and hands its content list to a PostsDetailAdapter. The
 * share button and getRecycledImgUrls read that stored state, so both depend on a load having
 * succeeded first.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.PostsDetailAdapter;
import com.brasanix.base.android.ui.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告信息界面
 */
public class AnnounceActivity extends BaseActivity {

    public static final String TAG = "AnnounceActivity";
    private Button backBtn;
    private String boardName = "";
    private long boardId;
    private long announceId;
    private RelativeLayout showAnnounceDetailLayout;
    private TextView boardNameBtn;
    private Button shareAnnounceBtn;
    private ImageView annoAuthorIconImg;
    private TextView annoAuthorNameText;
    private TextView annoTitleText;
    private ImageView annoAuthorRoleImg;
    private TextView annoStartDateText;
    private PostsService postsService;
    private AnnoModel annoModel;
    private ListView announceContentListView;
    private PostsDetailAdapter annoContentAdapter;
    private List<TopicContentModel> annoContentList;
    private ArrayList<RichImageModel> richImageModelList;

    @Override
    protected List<String> getRecycledImgUrls() {
        // Collects the image URLs to release: only content items whose type is 1 add a URL, built
        // as base URL plus infor and formatted to "320x480". A null or empty content list, as
        // before any load, gives an empty list.
        List<String> urls = new ArrayList<String>();
        if (annoContentList != null && annoContentList.size() > 0) {
            for (TopicContentModel topicContentModel : annoContentList) {
                if (topicContentModel.getType() == 1) {
                    urls.add(AsyncTaskLoaderImage.formatUrl(
                            topicContentModel.getBaseUrl()
                                    + topicContentModel.getInfor(), "320x480"));
                }
            }
        }
        return urls;
    }

    @Override
    protected void initData() {
        postsService = new PostsServiceImpl(this);
        boardName = getIntent().getStringExtra("boardName");
        // A missing extra yields 0 for either id, and both ids are passed to the service
        // unchanged.
        announceId = getIntent().getLongExtra("announceId", 0);
        boardId = getIntent().getLongExtra("boardId", 0);
        // The boardName extra read above is always replaced here. The heading comes only from
        // whether boardId is 0: for example, boardId 0 gives "mc_forum_announce_detail", and
        // boardId 12 gives "mc_forum_board_announce_detail".
        if (boardId == 0) {
            boardName = getString(resource.getStringId("mc_forum_announce_detail"));
        } else {
            boardName = getString(resource.getStringId("mc_forum_board_announce_detail"));
        }
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_announce_list_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        shareAnnounceBtn = (Button) findViewById(resource.getViewId("mc_forum_share_announce_btn"));
        boardNameBtn = (TextView) findViewById(resource.getViewId("mc_forum_board_name_btn"));
        annoAuthorIconImg = (ImageView) findViewById(resource.getViewId("mc_forum_announce_author_img"));
        annoAuthorRoleImg = (ImageView) findViewById(resource.getViewId("mc_forum_role_img"));
        announceContentListView = (ListView) findViewById(resource.getViewId("mc_forum_anno_content_list"));
        annoAuthorNameText = (TextView) findViewById(resource.getViewId("mc_forum_announce_author_text"));
        annoTitleText = (TextView) findViewById(resource.getViewId("mc_forum_announce_title_text"));
        annoStartDateText = (TextView) findViewById(resource.getViewId("mc_forum_announce_start_date_text"));
        showAnnounceDetailLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_show_announce_detail_layout"));
        
        // The board name view only shows the heading chosen in initData; disabling it keeps it
        // from reacting to taps.
        boardNameBtn.setText(boardName);
        boardNameBtn.setEnabled(false);
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnnounceActivity.this.back();
            }
        });

        shareAnnounceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share the title plus at most the first 70 characters of the content
                String description = annoModel.getTopicContentList().get(0)
                        .getInfor().length() <= 70 ? annoModel
                        .getTopicContentList().get(0).getInfor() : annoModel
                        .getTopicContentList().get(0).getInfor()
                        .substring(0, 70);
                // The shared text is the title wrapped in '#' marks, then a newline, then the
                // description. For example, title "News" with a 100-character first item gives
                // "#News#\n" plus that item's first 70 characters. annoModel is only set after a
                // successful load.
                MCForumLaunchShareHelper.shareContent("#"
                        + annoModel.getTitle() + "#\n" + description, "", "",
                        AnnounceActivity.this);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRefresh passes boardId and announceId as they stand, so it has to run after initData
        // has read them from the intent.
        onRefresh();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRefresh() {
        // The ids are passed in this order. doInBackground reads params[0] as the board id and
        // params[1] as the announcement id.
        new ObtainAnnounceDetailTask().execute(boardId, announceId);
    }

    private class ObtainAnnounceDetailTask extends
            AsyncTask<Long, Void, AnnoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AnnoModel doInBackground(Long... params) {
            long boardId = params[0];
            long aid = params[1];
            // This runs off the UI thread, so it only calls the service and leaves every view
            // update to onPostExecute.
            return postsService.getAnnoDetail(boardId, aid);
        }

        @Override
        protected void onPostExecute(AnnoModel annoModel) {
            // There are three outcomes. A null result shows the no-data toast. A model with a
            // non-empty error code shows the converted error message. In both of those cases the
            // views and annoModel stay unchanged, and the detail layout is not made visible.
            if (annoModel != null) {
                if (!StringUtil.isEmpty(annoModel.getErrorCode())) {
                    Toast.makeText(AnnounceActivity.this,
                            MCForumErrorUtil.convertErrorCode(
                                    AnnounceActivity.this,
                                    annoModel.getErrorCode()), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    AnnounceActivity.this.annoModel = annoModel;
                    annoAuthorNameText.setText(AnnounceActivity.this.annoModel
                            .getAuthor());
                    annoTitleText.setText(AnnounceActivity.this.annoModel
                            .getTitle());
                    annoAuthorIconImg
                            .setBackgroundResource(resource
                                    .getDrawableId("mc_forum_head"));
                    // The author icon is always the fixed "mc_forum_head" drawable, and the role
                    // badge is hidden, whatever the model holds.
                    annoAuthorRoleImg.setVisibility(View.GONE);
                    // A start date of 0 or less leaves the date text as the layout defines it.
                    if (annoModel.getAnnoStartDate() > 0) {
                        annoStartDateText.setText(DateUtil
                                .getFormatTime(AnnounceActivity.this.annoModel
                                        .getAnnoStartDate()));
                    }
                    // The content list is kept in a field so that getRecycledImgUrls can later
                    // find its image URLs.
                    annoContentList = AnnounceActivity.this.annoModel
                            .getTopicContentList();
                    annoContentAdapter = new PostsDetailAdapter(
                            AnnounceActivity.this, annoContentList, mHandler,
                            richImageModelList, asyncTaskLoaderImage);
                    announceContentListView.setAdapter(annoContentAdapter);
                    // The detail layout is shown only here, after every view has been filled.
                    showAnnounceDetailLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(AnnounceActivity.this,
                        getString(resource.getStringId("mc_forum_no_data")),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

}
