/*
 * Shows one forum board's topic list, one page at a time, with a dropdown that switches between
 * all, essence, hot and by-post-time topics, a publish menu, and moderator entries. The board id
 * and name come from the launching intent in initData, which also decides the permission flag that
 * initViews reads, so initData must run first. initViews and every filter change call goToPage,
 * which starts the AsyncTask subclass matching showState. That task loads the page and its ad data
 * in the background, then swaps in a new adapter and pager state on the UI thread. topicList
 * always holds the page on screen, so its thumbnails can be recycled before the next page replaces
 * it.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.BannedManageActivity;
import com.brasanix.base.android.ui.activity.PublishAnnounceActivity;
import com.brasanix.base.android.ui.activity.PublishPollTopicActivity;
import com.brasanix.base.android.ui.activity.PublishTopicActivity;
import com.brasanix.base.android.ui.activity.ReportTopicManageActivity;
import com.brasanix.base.android.ui.activity.ShieldedManageActivity;
import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.base.android.ui.activity.delegate.GoToPageDelegate;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.android.ui.activity.view.MCFooterPagerBar;
import com.brasanix.base.android.ui.activity.view.MCHeaderSearchView;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListFragment extends BaseFragment implements GoToPageDelegate,
		MCConstant, MCAdInitDataDelegate {

	private static final int SHOW_ALL_TOPIC = 1;
	private static final int SHOW_ESSENCE_TOPIC = 2;
	private static final int SHOW_HOT_TOPIC = 3;
	private static final int SHOW_POSTS_TIME = 5;

	private Button backBtn;
	private Button publishBtn;
	private LinearLayout boardNameLayout;
	private TextView boardNameText;
	private ImageView selectArrowImg;
	private ImageView line1;
	private ImageView line2;
	private LinearLayout transparentLayout;
	private ScrollView topicTypeBox;
	public RelativeLayout publishTypeBox;
	private TextView allPostsText;
	private TextView essencePostsText;
	private TextView hotPostsText;
	private TextView postsTimeText;
	private TextView reportManageText;
	private TextView bannedManageText;
	private TextView shieldedManageText;
	private TextView publishText;
	private TextView publishPollText;
    private TextView publishAnnounce;
    private TextView applyGlobalAnnounce;

	private View headerSearchView;

	private MCFooterPagerBar pagerBar;

	private TopicListAdapter adapter;
	private List<TopicModel> topicList;
	private PullToRefreshListView listView;

	/**
	 * Board id read from the intent extra "boardId"; it stays 0 when the extra is missing, and
	 * every fetch task sends it to the posts service.
	 */
	private long boardId = 0;
	private String boardName = "";
	/**
	 * Selects which fetch task goToPage starts. Filter clicks set it before calling goToPage(1),
	 * so the new filter applies to that first request.
	 */
	private int showState = SHOW_ALL_TOPIC;
	/**
	 * Tracks whether the topic-type dropdown is open. showTopicTypeBox compares against it, so any
	 * code that changes the box's visibility directly must also update this flag.
	 */
	private boolean isShowTopicTypeBox = false;
	private boolean isShowPublishTypeBox = false;
	private MCAdHelper mCAdHelper;;
	private PostsService postsService;
	private LayoutInflater inflater;
	/**
	 * Topics asked for per page. The same value goes to the adapter, the ad position calculation
	 * and the pager's page count.
	 */
	private int pageSize = 20;
	/**
	 * List index where ads are placed. It starts at 0, which tells initData to load it from a
	 * string resource.
	 */
	private int adPosition = 0;
	
	private Animation mAnimationDown;
	private Animation mAnimationUp;

    private ModeratorService moderatorService;
    private UserService userService;
    /**
     * True when the moderator service grants the logged-in user rights on this board. It is
     * computed once in initData and only used when the views are built.
     */
    private boolean boardPermission;

	@Override
	protected void initData(){
	    
	    // The same inflater is handed to every TopicListAdapter created later, including the one
	    // built after each page load.
	    inflater = LayoutInflater.from(activity);

		mCAdHelper = new MCAdHelper(activity);

		boardId = activity.getIntent().getLongExtra("boardId", 0);
		boardName = activity.getIntent().getStringExtra("boardName");
		topicList = new ArrayList<TopicModel>();

		initAnimationAction();

		postsService = new PostsServiceImpl(activity);
		if (adPosition == 0) {
			// Parses the positioned string resource with new Integer(String), so the resource must
			// hold a plain decimal integer or a NumberFormatException is thrown here.
			adPosition = new Integer(activity.getResources().getString(mcResource.getStringId("mc_forum_topic_list_position")));
		}

        moderatorService = new ModeratorServiceImpl(activity);
        userService = new UserServiceImpl(activity);
        // Asks for board rights once per fragment instance. Permission changes made while the
        // screen is open are not reflected until the fragment is recreated.
        boardPermission = moderatorService.BoardPermission(boardId,
                userService.getLoginUserId());
		
	}
	
	@Override
	protected List<String> getAllImageURL() {
		// Gives the base class thumbnail URLs for the page currently displayed, built the same way
		// as when they are recycled.
		return getImageURL(topicList);
	}
	
	/**
	 * Frees the bitmaps of the current page and clears the list before a filter change. Without
	 * this, the old rows would stay visible until the first page of the new filter arrives.
	 */
	private void clearCache() {
		asyncTaskLoaderImage.recycleBitmaps(getImageURL(topicList));
		// Installs a fresh list rather than clearing the old one in place, and hands it to the
		// adapter so both share the same empty list.
		topicList=new ArrayList<TopicModel>();
		adapter.setTopicList(topicList);
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();  
	}
	
	/**
	 * Builds the thumbnail URL for each topic that has a picture path, in list order. For example,
	 * three topics where only the second has an empty picPath yield two URLs.
	 */
	private List<String> getImageURL(List<TopicModel> topicList) {
		List<String> imageURLList = new ArrayList<String>();
		if (topicList == null || topicList.isEmpty()) {
			return imageURLList;
		}
		int length = topicList.size();
		for (int i = 0; i < length; i++) {
			TopicModel topic = topicList.get(i);
			if (!StringUtil.isEmpty(topic.getPicPath())){
				// The URL is the base URL joined to the picture path, then formatted for the
				// "100x100" size. The keys passed to recycleBitmaps must match the ones the loader
				// used when loading.
				imageURLList.add(AsyncTaskLoaderImage.formatUrl(topic.getBaseUrl()+topic.getPicPath(), "100x100"));
			}
		}
		return imageURLList;
	}

	/**
	 * Builds the two rotations for the dropdown arrow. Down turns it from 0 to -180 degrees around
	 * its centre in 250 ms, and up turns it back the same way.
	 */
	private void initAnimationAction() {
		mAnimationDown = new RotateAnimation(0f,-180f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);

		mAnimationDown.setInterpolator(new LinearInterpolator()); 
		mAnimationDown.setDuration(250);
		mAnimationDown.setFillAfter(true);//停留在结束位置

		mAnimationUp = new RotateAnimation(-180f,0f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationUp.setInterpolator(new LinearInterpolator()); 
		mAnimationUp.setDuration(250);
		mAnimationUp.setFillAfter(true);//停留在结束位置
	}

	/**
	 * Inflates the layout, looks up every widget by resource name, and attaches the search header
	 * and pager footer. It then builds the adapter and starts loading page 1. Moderator and admin
	 * entries are shown according to the flags set in initData.
	 */
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle bundle){

	    view = inflater.inflate(mcResource.getLayoutId("mc_forum_topic_list_fragment"), null);

		pagerBar = new MCFooterPagerBar(activity, this);

		listView = (PullToRefreshListView)view.findViewById(mcResource.getViewId("mc_forum_lv"));

		backBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
		publishBtn = (Button)view.findViewById(mcResource.getViewId("mc_forum_publish_btn"));
		boardNameLayout = (LinearLayout)view.findViewById(mcResource.getViewId("mc_forum_board_name_layout"));
		boardNameText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_board_name_text"));
		selectArrowImg = (ImageView)view.findViewById(mcResource.getViewId("mc_forum_select_arrow_img"));
		transparentLayout = (LinearLayout)view.findViewById(mcResource.getViewId("mc_forum_transparent_box"));
		topicTypeBox = (ScrollView)view.findViewById(mcResource.getViewId("mc_forum_topic_type_box"));
		allPostsText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_all_posts_text"));
		essencePostsText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_essence_posts_text"));
		hotPostsText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_hot_posts_text"));
		postsTimeText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_posts_time_text"));
		reportManageText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_report_manage_text"));
		bannedManageText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_banned_manage_text"));
		shieldedManageText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_shielded_manage_text"));
		line1 = (ImageView)view.findViewById(mcResource.getViewId("mc_forum_line1_img"));
		line2 = (ImageView)view.findViewById(mcResource.getViewId("mc_forum_line2_img"));

		publishTypeBox = (RelativeLayout)view.findViewById(mcResource.getViewId("mc_forum_publish_type_box"));
		publishText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_publish_text"));
		publishPollText = (TextView)view.findViewById(mcResource.getViewId("mc_forum_publish_vote_text"));
        publishAnnounce = (TextView) view
                .findViewById(mcResource.getViewId("mc_forum_publish_announce_text"));
        applyGlobalAnnounce = (TextView) view
                .findViewById(mcResource.getViewId("mc_forum_publish_global_announce_text"));
		
        MCHeaderSearchView headerSearch = new MCHeaderSearchView(activity);
        headerSearch.setBoardId(boardId);
        headerSearch.setBoardName(boardName);
		headerSearchView = headerSearch.getHeaderSearchView();
		// The search header stays hidden until the first fetch finishes, when onPostExecute shows
		// it.
		headerSearchView.setVisibility(View.GONE);
		
		pagerBar.getView().setVisibility(View.GONE);
		// Passing false makes the search header unselectable as a list row. It also shifts topic
		// rows down by one, which is why onPostExecute selects position 1.
		listView.addHeaderView(headerSearchView,null,false);
		listView.addFooterView(pagerBar.getView());

		boardNameText.setText(boardName);

		
		// The first adapter wraps the empty topicList. Each successful load later replaces it with
		// a new adapter built from the fetched list.
		adapter = new TopicListAdapter(activity, topicList, boardName, mHandler, inflater, mCAdHelper, pageSize, asyncTaskLoaderImage, adPosition, null,this);
		listView.setAdapter(adapter);
		listView.removeFooterLayout();

		headerSearchView.setVisibility(View.GONE);

		// Starts the first fetch immediately, using showState, which is still SHOW_ALL_TOPIC at
		// this point.
		pagerBar.goToPage(1);
		
		// Board moderators and admins both get the report, banned and shielded entries plus the
		// announce option.
		if (boardPermission || userService.currentUserIsAdmin()) {
		    reportManageText.setVisibility(View.VISIBLE);
		    bannedManageText.setVisibility(View.VISIBLE);
		    shieldedManageText.setVisibility(View.VISIBLE);
		    line1.setVisibility(View.VISIBLE);
		    line2.setVisibility(View.VISIBLE);
		    
		    publishAnnounce.setVisibility(View.VISIBLE);
            view.findViewById(mcResource.getViewId("mc_forum_line_image2"))
                    .setVisibility(View.VISIBLE);
            applyGlobalAnnounce.setVisibility(View.VISIBLE);
		    
		    // Admins then lose the global-announce entry and its divider again. As a result, that
		    // entry is visible only to moderators who are not admins.
		    if (userService.currentUserIsAdmin()) {
                view.findViewById(mcResource.getViewId("mc_forum_line_image2"))
                        .setVisibility(View.GONE);
                applyGlobalAnnounce.setVisibility(View.GONE);
            }
		}
		
		return view;
	}

	@Override
	protected void initWidgetActions() {

		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});


		// If the topic-type dropdown is open, the publish button only closes it. Otherwise the
		// button toggles the publish menu.
		publishBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (topicTypeBox.getVisibility() == View.VISIBLE) {
					showTopicTypeBox(false);
					isShowTopicTypeBox = false;
				} else {
					if (!isShowPublishTypeBox) {
						showPublishTypeBox(true);
					} else {
						showPublishTypeBox(false);
					}
				}
			}
		});
		
		// Closes the menu first. A new topic is opened only when the login check passes, and the
		// check may show a login dialog instead.
		publishText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPublishTypeBox(false);
				publishTypeBox.setVisibility(View.GONE);
                HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                if(LoginInterceptor.doInterceptorByDialog(activity, mcResource, PublishTopicActivity.class, map)){
    				Intent intent = new Intent(activity,PublishTopicActivity.class);
    				intent.putExtra("boardId",boardId);
    				intent.putExtra("boardName",boardName);
    				
    				startActivity(intent);
                }
				// The flag is reset again here even though showPublishTypeBox has already cleared
				// it, so the next publish press opens the menu.
				isShowPublishTypeBox = false ;
			}
		});
		
		publishPollText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPublishTypeBox(false);
				publishTypeBox.setVisibility(View.GONE);
				
                HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                if(LoginInterceptor.doInterceptorByDialog(activity, mcResource, PublishPollTopicActivity.class, map)){
    				Intent intent = new Intent(activity,PublishPollTopicActivity.class);
    				intent.putExtra("boardId",boardId);
    				intent.putExtra("boardName",boardName);
    				
    				startActivity(intent);
                }
				isShowPublishTypeBox = false ;
			}
		});

		// Tapping the board title toggles the topic-type dropdown and rotates the arrow to match.
		boardNameLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isShowTopicTypeBox) {
					showTopicTypeBox(true);
				} else {
					showTopicTypeBox(false);
				}
			}
		});

		// Each filter entry follows the same order: close the dropdown, retitle the header, clear
		// the old page, set showState, then load page 1.
		allPostsText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				boardNameText.setText(boardName);
				clearCache();
				showState = SHOW_ALL_TOPIC;
				pagerBar.goToPage(1);
			}
		});

		essencePostsText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				boardNameText.setText(essencePostsText.getText());
				clearCache();
				showState = SHOW_ESSENCE_TOPIC;
				pagerBar.goToPage(1);
			}
		});

		hotPostsText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				boardNameText.setText(hotPostsText.getText());
				clearCache();
				showState = SHOW_HOT_TOPIC;
				pagerBar.goToPage(1);
			}
		});
		
		// Touching the dimmed overlay closes both popups. It returns false, so the touch is not
		// consumed and still reaches any views underneath.
		transparentLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(transparentLayout.getVisibility() == View.VISIBLE){
					showTopicTypeBox(false);
					showPublishTypeBox(false);
				}
				return false;
			}
		});

		postsTimeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				boardNameText.setText(postsTimeText.getText());
				clearCache();
				showState = SHOW_POSTS_TIME;
				pagerBar.goToPage(1);
				isShowTopicTypeBox = false ;
			}
		});

		bannedManageText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				Intent intent = new Intent(activity,BannedManageActivity.class);
				intent.putExtra("boardId",boardId);
				// Opens the banned-user manager for this board, passing the fixed type value 4 in
				// the extra "bannedType".
				intent.putExtra("bannedType", 4);
				startActivity(intent);
			}
		});

		shieldedManageText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTopicTypeBox(false);
				Intent intent = new Intent(activity,ShieldedManageActivity.class);
				intent.putExtra("boardId",boardId);
				intent.putExtra("shieldedType", 1);
				startActivity(intent);
			}
		});

        // Unlike the other publish entries, this passes boardId and boardName in the interceptor
        // map and does not reset isShowPublishTypeBox, because it hides the box directly.
        publishAnnounce.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                publishTypeBox.setVisibility(View.GONE);

                HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                map.put("boardId", boardId);
                map.put("boardName", boardName);
                if (LoginInterceptor.doInterceptorByDialog(activity, mcResource,
                        PublishAnnounceActivity.class, map)) {
                    Intent intent = new Intent(activity, PublishAnnounceActivity.class);
                    intent.putExtra("boardId", boardId);
                    intent.putExtra("boardName", boardName);

                    startActivity(intent);
                }
            }
        });
		
		// Pull-to-refresh reloads the page the pager currently shows, using the current showState.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				   pagerBar.goToPage(pagerBar.getCurrentPage());
			}
		});

		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				return false;
			}

		});
		
        reportManageText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showTopicTypeBox(false);
                Intent intent = new Intent(activity, ReportTopicManageActivity.class);
                activity.startActivity(intent);
            }
        });
        
        applyGlobalAnnounce.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                publishTypeBox.setVisibility(View.GONE);
                
                HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                if (LoginInterceptor.doInterceptorByDialog(activity, mcResource, PublishAnnounceActivity.class, map)) {
                    Intent intent = new Intent(activity, PublishAnnounceActivity.class);
                    // A global announcement is published with board id 0 and a fixed title string
                    // instead of this board's name.
                    intent.putExtra("boardId", 0L);
                    intent.putExtra("boardName", mcResource.getString("mc_forum_announce_detail"));
                    startActivity(intent);
                }
            }
        });
	}

	/**
	 * Changes visibility only when the requested state differs from the flag, so repeated calls
	 * with the same value do nothing. The transparent overlay is shown and hidden together with
	 * the menu.
	 */
	private void showPublishTypeBox(boolean isShow) {
		if(isShowPublishTypeBox != isShow){
			isShowPublishTypeBox = isShow ;
			if (isShow) {
				publishTypeBox.setVisibility(View.VISIBLE);
				transparentLayout.setVisibility(View.VISIBLE);
			} else {
				publishTypeBox.setVisibility(View.GONE);
				transparentLayout.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Works the same way as showPublishTypeBox, but also plays the arrow animation. The flag check
	 * means each animation runs only on a real open or close.
	 */
	private void showTopicTypeBox(boolean isShow) {
		if(isShowTopicTypeBox!=isShow){
			isShowTopicTypeBox = isShow;
			if (isShow) {
				topicTypeBox.setVisibility(View.VISIBLE);
				transparentLayout.setVisibility(View.VISIBLE);
				selectArrowImg.startAnimation(mAnimationDown);
			} else {
				topicTypeBox.setVisibility(View.GONE);
				transparentLayout.setVisibility(View.GONE);
				selectArrowImg.startAnimation(mAnimationUp);
			}
		}
	}

	/**
	 * The four task subclasses differ only in which posts-service method fetches the page, and all
	 * of them use pageSize.
	 */
	private class ObtainTopicInfoTask extends AbstractObtainTopicInfoTask{

		protected List<TopicModel> getTopicList(long boardId, int page){
			return postsService.getTopicList(boardId, page, pageSize);
		}

	}

	private class ObtainPostsTimeTopicInfoTask extends AbstractObtainTopicInfoTask{

		protected List<TopicModel> getTopicList(long boardId, int page){
			return postsService.getPostTimeTopicList(boardId, page, pageSize);
		}

	}

	private class ObtainHotTopicInfoTask extends AbstractObtainTopicInfoTask{

		protected List<TopicModel> getTopicList(long boardId, int page){
			return postsService.getHotTopicList(boardId, page, pageSize);
		}

	}

	private class ObtainEssenceTopicInfoTask extends AbstractObtainTopicInfoTask{
		protected List<TopicModel> getTopicList(long boardId, int page){
			return postsService.getEssenceTopicList(boardId, page, pageSize);
		}
	}

	/**
	 * Shared flow for one page load. onPreExecute resets the footer and ad map, doInBackground
	 * fetches topics and ad data off the UI thread, and onPostExecute updates the screen.
	 */
	private abstract class AbstractObtainTopicInfoTask extends AsyncTask<Object, Void, List<TopicModel>>{
		protected List<TopicModel> doInBackground(Object... params) {
			// Expects exactly (Long boardId, Integer page), which matches the autoboxed arguments
			// goToPage passes to execute. Any other argument types cause a ClassCastException
			// here.
			long boardId = (Long)params[0];
			int page = (Integer)params[1];
			List<TopicModel> list = getTopicList(boardId, page);
			// Requests ad data while still on the background thread. Its callback later writes
			// into whichever adapter the field holds at that moment.
			getDataDoInBackground(list, page);
			return list;
		}

		protected void onPostExecute(List<TopicModel> list) {
		    listView.onRefreshComplete();
		    // The search header is shown after every completed fetch, whether the fetch succeeded
		    // or failed.
		    headerSearchView.setVisibility(View.VISIBLE);
            if (list != null) {
                if (list.isEmpty()) {
                    Toast.makeText(activity,
                            getString(mcResource.getStringId("mc_forum_no_topic_receive")),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Errors come back as the first topic carrying an error code. In that case the
                    // message is shown and the currently displayed list is left unchanged.
                    if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
                        Toast.makeText(
                                activity,
                                MCForumErrorUtil.convertErrorCode(activity, list.get(0)
                                        .getErrorCode()), Toast.LENGTH_SHORT).show();
                        // This single error code also closes the activity.
                        if (list.get(0).getErrorCode().equals("01010021")) {
                            activity.finish();
                        }
                    } else {
						// Recycles the previous page's bitmaps before topicList is overwritten
						// below. If the order were reversed, the new page's URLs would be recycled
						// instead.
						asyncTaskLoaderImage.recycleBitmaps(getImageURL(topicList));
                        pagerBar.getView().setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);

                        // The total count is read from the first topic. For example, a total of 45
                        // with a pageSize of 20 gives the pager its page count.
                        pagerBar.updatePagerInfo(list.get(0).getTotalNum(), pageSize);
                        // With one page or fewer, the pager footer is removed. onPreExecute adds
                        // it back before the next fetch.
                        if (pagerBar.getTotalPage() <= 1 && listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(pagerBar.getView());
                        }
                        updateDataOnPostExecute(list);
                        adapter = new TopicListAdapter(activity, list, boardName, mHandler,inflater, mCAdHelper, pageSize, asyncTaskLoaderImage,
                                adPosition, null, TopicListFragment.this);

                        listView.setAdapter(adapter);
                        // Position 1 is the first topic row, because position 0 is the search
                        // header.
                        listView.setSelection(1);
                        topicList = list;

                    }
                }
            } else {
				Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_topic_receive")),
                        Toast.LENGTH_SHORT).show();
            }
		}

		protected void onPreExecute() {
		    // Scrolls to the top, restores the footer if the previous load removed it, and hides
		    // the pager until the new page arrives.
		    listView.setSelection(0);
		    if (listView.getFooterViewsCount() == 0) {
		        listView.addFooterView(pagerBar.getView());
            }
			pagerBar.getView().setVisibility(View.GONE);
			initDataOnPreExecute();
		}


		protected abstract List<TopicModel> getTopicList(long boardId, int page);
	}

	/**
	 * Runs on the task's background thread. It fetches ads only for a non-empty result without an
	 * error code, and computes ad slots from adPosition, pageSize, the result size and AD_NUM.
	 */
	public void getDataDoInBackground(List result, int page) {
        if (result != null && !result.isEmpty()
                && StringUtil.isEmpty(((TopicModel)result.get(0)).getErrorCode())) {
            List<Integer> adPositions = MCPositionUtil.createRefreshPosition(adPosition, pageSize,
                    result.size(), AD_NUM);
            MCAdExhibitionHelper.getAdData(activity, this.toString(), true, adPositions, mCAdHelper,
                    null, new MCAdGetViewDelegate() {
                        public void updateMCAdView(final List<AdModel> adList) {
                            HashMap<Integer, List<AdModel>> hashMap = new HashMap<Integer, List<AdModel>>();
                            // All ads are stored under key 1 in the adapter's map. This matches
                            // updateDataOnPostExecute, which marks every topic as page 1.
                            hashMap.put(new Integer(1), adList);
                            adapter.setAdHashMap(hashMap);
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();

                        }
                    }, appKey);

        }
    }


	public void goToPage(int page) {
	    // Puts the list into its refreshing state before the fetch starts. onPostExecute ends that
	    // state by calling onRefreshComplete.
	    listView.onRefreshWithOutListener();
		switch(showState){
			case SHOW_ALL_TOPIC :
				new ObtainTopicInfoTask().execute(boardId, page);
				break;
			case SHOW_ESSENCE_TOPIC :
				new ObtainEssenceTopicInfoTask().execute(boardId, page);
				break;
			case SHOW_HOT_TOPIC :
				new ObtainHotTopicInfoTask().execute(boardId, page);
				break;
			case SHOW_POSTS_TIME :
				new ObtainPostsTimeTopicInfoTask().execute(boardId, page);
				break;
			// Any unknown showState falls back to loading all topics.
			default :
				new ObtainTopicInfoTask().execute(boardId, page);

		}
	}

	@Override
	public void initDataOnPreExecute() {
	    // Clears the ads from the previous page before the next fetch. New ads arrive later
	    // through the callback set up in getDataDoInBackground.
	    adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());

	}

	@Override
	public void updateDataOnPostExecute(List result) {
		int length = result.size();
		for (int i = 0; i < length; i++) {
			TopicModel topic = (TopicModel) result.get(i);
			topic.setPage(new Integer(1));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   boolean bool = false;
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back first closes an open topic-type dropdown and returns false. Only when the
            // dropdown is closed does the base class handle the key.
            if (topicTypeBox.getVisibility() == View.VISIBLE) {
                
                showTopicTypeBox(false);
            }else {
                bool = super.onKeyDown(keyCode, event);
            }
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

}
