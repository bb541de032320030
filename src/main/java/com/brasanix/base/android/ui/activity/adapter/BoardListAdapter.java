/*
 * Feeds an expandable list in which each group is a board category and each child is a board. The
 * category's type picks the child row: type 1 draws one board with its topic and post counts, and
 * type 2 draws a two-cell row holding a pair of sub-boards. Views are recycled through holder
 * objects kept in view tags. Tapping a board starts TopicListFragmentActivity with "boardId" and
 * "boardName" extras. Each group header also hands its ad box to MCAdExhibitionHelper, together
 * with the list given to setAdList.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.holder.BoardAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.BoardCategoryAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.BoardDoubleAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.DateUtil;

import java.util.List;

/**
 * 板块列表数据适配器
 */
public class BoardListAdapter extends BaseExpandableListAdapter implements
		MCConstant {

	/**
	 * Used to start activities and, in getGroupView, cast to Activity for the ad helper, so it
	 * must be an Activity by the time group headers are drawn.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Indexed by groupPosition, and each category's getBoardList by childPosition; neither level
	 * is null-checked here, so categories and their board lists must be non-null.
	 */
	private List<BoardCategoryModel> boardCategoryList;
	private MCResource resource;
	/**
	 * Stays null until setAdList is called, and is passed to the ad helper as it is.
	 */
	private List<AdModel> adList;
	private MCAdHelper mcAdHelper;

	public BoardListAdapter(Context context,
			List<BoardCategoryModel> boardCategoryList,
			LayoutInflater inflater, MCAdHelper mcAdHelper) {
		this.context = context;
		this.boardCategoryList = boardCategoryList;
		this.inflater = inflater;
		this.resource = MCResource.getInstance(context);
		this.mcAdHelper = mcAdHelper;
	}

	/**
	 * 获取双栏板块view
	 *
	 * @param convertView
	 * @return
	 */
	private View getDoubleBoardView(View convertView) {
		// A recycled view is reused only if its tag is a BoardDoubleAdapterHolder. Recycled
		// children of either layout can arrive here, so a single-row holder makes the cast throw,
		// and a fresh double layout is inflated instead.
		BoardDoubleAdapterHolder boardDoubleAdapterHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_board_double_item"), null);
			boardDoubleAdapterHolder = new BoardDoubleAdapterHolder();
			initBoardDoubleAdapterHolder(convertView,
					boardDoubleAdapterHolder);
			convertView.setTag(boardDoubleAdapterHolder);

		} else {
			try {
				boardDoubleAdapterHolder = (BoardDoubleAdapterHolder) convertView
						.getTag();
			} catch (ClassCastException e) {
				convertView = inflater.inflate(
						resource.getLayoutId("mc_forum_board_double_item"),
						null);
				boardDoubleAdapterHolder = new BoardDoubleAdapterHolder();
				initBoardDoubleAdapterHolder(convertView,
						boardDoubleAdapterHolder);
				convertView.setTag(boardDoubleAdapterHolder);
			}
		}
		// A null tag passes the cast without an exception, so this check catches that case and
		// inflates a fresh view.
		if (boardDoubleAdapterHolder == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_board_double_item"), null);
			boardDoubleAdapterHolder = new BoardDoubleAdapterHolder();
			initBoardDoubleAdapterHolder(convertView,
					boardDoubleAdapterHolder);
			convertView.setTag(boardDoubleAdapterHolder);
		}

		return convertView;
	}

	/**
	 * 获取单栏视图
	 *
	 * @param convertView
	 * @return
	 */
	private View getSingleBoardView(View convertView) {

		// Works like getDoubleBoardView with the single-row layout: a wrong holder type or a null
		// tag both lead to a fresh inflate, so the returned view always carries a
		// BoardAdapterHolder.
		BoardAdapterHolder boardAdapterHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_board_item"), null);
			boardAdapterHolder = new BoardAdapterHolder();
			initBoardAdapterHolder(convertView, boardAdapterHolder);
			convertView.setTag(boardAdapterHolder);

		} else {
			try {
				boardAdapterHolder = (BoardAdapterHolder) convertView.getTag();
			} catch (ClassCastException e) {
				convertView = inflater.inflate(
						resource.getLayoutId("mc_forum_board_item"), null);
				boardAdapterHolder = new BoardAdapterHolder();
				initBoardAdapterHolder(convertView, boardAdapterHolder);
				convertView.setTag(boardAdapterHolder);
			}
		}
		if (boardAdapterHolder == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_board_item"), null);
			boardAdapterHolder = new BoardAdapterHolder();
			initBoardAdapterHolder(convertView, boardAdapterHolder);
			convertView.setTag(boardAdapterHolder);
		}

		return convertView;
	}

	/**
	 * 初始化单栏数据
	 *
	 * @param convertView
	 * @param boardAdapterHolder
	 */
	private void initBoardAdapterHolder(View convertView,
			 BoardAdapterHolder boardAdapterHolder) {
		// Each view is found once per inflate and cached in the holder, so binding later never
		// repeats findViewById.
		boardAdapterHolder
				.setBoardNameText((TextView) convertView.findViewById(resource
						.getViewId("mc_forum_board_name_text")));
		boardAdapterHolder
				.setBoardTimeText((TextView) convertView.findViewById(resource
						.getViewId("mc_forum_board_time_text")));
		boardAdapterHolder
				.setBoardTopicTotalText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_topic_total_text")));
		boardAdapterHolder
				.setBoardPostsText((TextView) convertView.findViewById(resource
						.getViewId("mc_forum_board_posts_text")));

		boardAdapterHolder
				.setTodayTotalText((TextView) convertView.findViewById(resource
						.getViewId("mc_forum_today_total_text")));

	}

	/**
	 * 初始化板块种类数据
	 *
	 * @param convertView
	 * @param boardCategoryAdapterHolder
	 */
	private void initBoardCategoryAdapterHolder(View convertView,
			BoardCategoryAdapterHolder boardCategoryAdapterHolder) {
		boardCategoryAdapterHolder
				.setBoardCategoryNameText((TextView) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_category_name_text")));
		// This box is the container that getGroupView later passes to MCAdExhibitionHelper.
		boardCategoryAdapterHolder
				.setAdViewBox((RelativeLayout) convertView
						.findViewById(resource
								.getViewId("mc_ad_box")));
	}

	/**
	 * 初始化双栏板块数据
	 *
	 * @param convertView
	 * @param boardDoubleAdapterHolder
	 */
	private void initBoardDoubleAdapterHolder(View convertView,
			BoardDoubleAdapterHolder boardDoubleAdapterHolder) {

		boardDoubleAdapterHolder.setBoardLeftName((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_left_name_text")));

		boardDoubleAdapterHolder.setBoardLeftTime((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_left_time_text")));

		boardDoubleAdapterHolder.setBoardLeftTodayTotal((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_left_today_total_text")));

		boardDoubleAdapterHolder.setBoardRightName((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_right_name_text")));

		boardDoubleAdapterHolder.setBoardRightTime((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_right_time_text")));

		boardDoubleAdapterHolder.setBoardRightTodayTotal((TextView) convertView
				.findViewById(resource
						.getViewId("mc_forum_board_right_today_total_text")));

		boardDoubleAdapterHolder
				.setBoardLeftBox((LinearLayout) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_left_item_box")));

		boardDoubleAdapterHolder
				.setBoardRightBox((LinearLayout) convertView
						.findViewById(resource
								.getViewId("mc_forum_board_right_item_box")));
	}

	/**
	 * 更新选项卡
	 *
	 * @param boardModel
	 * @param boardName
	 * @param todayTotal
	 * @param boardTime
	 */
	private void updateDoubleItemView(BoardModel boardModel,
			TextView boardName, TextView todayTotal, TextView boardTime) {

		// A null board clears all three texts, so a recycled cell does not keep the previous
		// board's name, count or time.
		if (null != boardModel) {
			boardName.setText(boardModel.getBoardName());

			// Today's count shows in parentheses only when it is positive: 5 becomes "(5)", while
			// 0 leaves the text empty.
			if (boardModel.getTodayPostsNum() > 0) {
				todayTotal.setText("(" + boardModel.getTodayPostsNum() + ")");
			} else {
				todayTotal.setText("");
			}

			// Unlike the single row, the last-post date is formatted even when it is zero.
			boardTime.setText(DateUtil.getFormatTime(boardModel
					.getLastPostsDate()));
		} else {
			boardName.setText("");
			todayTotal.setText("");
			boardTime.setText("");
		}
	}

	/**
	 * 更新单栏板块
	 *
	 * @param boardAdapterHolder
	 * @param boardModel
	 */
	private void updateboard(BoardAdapterHolder boardAdapterHolder,
			BoardModel boardModel) {

		// The topic and post totals are split across two TextViews and read together: 12 topics
		// and 340 posts show as "12" followed by " / 340".
		boardAdapterHolder.getBoardTopicTotalText().setText(
				boardModel.getTopicTotalNum() + "");

		int postsTotal = boardModel.getPostsTotalNum();
		boardAdapterHolder.getBoardPostsText().setText(" / " + postsTotal);
		boardAdapterHolder.getBoardNameText().setText(
				boardModel.getBoardName());
		if (boardModel.getTodayPostsNum() > 0) {
			String todayPosts = "(" + boardModel.getTodayPostsNum() + ")";
			boardAdapterHolder.getTodayTotalText().setText(todayPosts);
		} else {
			boardAdapterHolder.getTodayTotalText().setText(
					"");
		}

		// The last-update line appears only when both the last post date and the post total are
		// positive. Otherwise setText(int) loads the no-update string by its resource id.
		if (boardModel.getLastPostsDate() > 0 && postsTotal > 0) {

			boardAdapterHolder.getBoardTimeText().setText(
					resource.getString("mc_forum_board_last_update")
							+ DateUtil.getFormatTime(boardModel
									.getLastPostsDate()));
		} else {

			boardAdapterHolder.getBoardTimeText().setText(
					resource.getStringId("mc_forum_board_no_update"));

		}

	}

	/**
	 * 更新双栏版块
	 *
	 * @param boardDoubleAdapterHolder
	 * @param boardModel
	 */
	private void updateboardDouble(
			BoardDoubleAdapterHolder boardDoubleAdapterHolder, BoardModel boardModel) {
		// Both cells are filled only when getBoards holds exactly two entries. With null, empty,
		// one or three entries, the method returns and the cell texts stay as they were.
		List<BoardModel> boardModels = boardModel.getBoards();
		if (boardModels == null || boardModels.isEmpty()
				|| boardModels.size() != 2) {
			return;
		}
		// Entry 0 goes to the left cell and entry 1 to the right cell.
		updateDoubleItemView(boardModels.get(0),
				boardDoubleAdapterHolder.getBoardLeftName(),
				boardDoubleAdapterHolder.getBoardLeftTodayTotal(),
				boardDoubleAdapterHolder.getBoardLeftTime());

		updateDoubleItemView(boardModels.get(1),
				boardDoubleAdapterHolder.getBoardRightName(),
				boardDoubleAdapterHolder.getBoardRightTodayTotal(),
				boardDoubleAdapterHolder.getBoardRightTime());
	}

	/**
	 * 双栏板块点击事件
	 *
	 * @param boardDoubleAdapterHolder
	 * @param boardModel
	 */
	private void updateboardDoubleActions(
			BoardDoubleAdapterHolder boardDoubleAdapterHolder, final BoardModel boardModel) {

		// The listeners are set again on every bind, so they capture the current boardModel. Each
		// one checks the sub-board list when clicked: the left cell needs at least one entry and
		// the right cell at least two, and otherwise the tap does nothing.
		boardDoubleAdapterHolder.getBoardLeftBox().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (boardModel.getBoards() != null
								&& boardModel.getBoards().size() > 0
								&& boardModel.getBoards().get(0) != null) {
							Intent intent = new Intent(context,
									TopicListFragmentActivity.class);
							intent.putExtra("boardId", boardModel.getBoards()
									.get(0).getBoardId());
							intent.putExtra("boardName", boardModel.getBoards()
									.get(0).getBoardName());
							context.startActivity(intent);
						}
					}
				});
		boardDoubleAdapterHolder.getBoardRightBox().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (boardModel.getBoards() != null
								&& boardModel.getBoards().size() > 1
								&& boardModel.getBoards().get(1) != null) {
							Intent intent = new Intent(context,
									TopicListFragmentActivity.class);
							intent.putExtra("boardId", boardModel.getBoards()
									.get(1).getBoardId());
							intent.putExtra("boardName", boardModel.getBoards()
									.get(1).getBoardName());
							context.startActivity(intent);
						}
					}
				});

	}

	public List<AdModel> getAdList() {
		return adList;
	}

	public List<BoardCategoryModel> getBoardCategoryList() {
		return boardCategoryList;
	}

	@Override
	public BoardModel getChild(int groupPosition, int childPosition) {

		// Throws IndexOutOfBoundsException for positions outside either list, because no bounds
		// are checked.
		return boardCategoryList.get(groupPosition).getBoardList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The board id is used as the child id, but hasStableIds returns false, so the list does
		// not rely on it.
		return boardCategoryList.get(groupPosition).getBoardList()
				.get(childPosition).getBoardId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final BoardModel boardModel = getChild(groupPosition, childPosition);
		// 1 selects the single row and 2 selects the double row.
		final int boardCategoryType = getGroup(groupPosition)
				.getBoardCategoryType();
		// 1：单栏，2：双栏
		if (boardCategoryType == 1) {
			convertView = getSingleBoardView(convertView);
			// Because getSingleBoardView just ensured it, the tag always holds a
			// BoardAdapterHolder at this point.
			updateboard((BoardAdapterHolder) convertView.getTag(), boardModel);
			// The whole row is the click target, and a new listener replaces the old one on each
			// bind so the tap opens the board now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							TopicListFragmentActivity.class);
					intent.putExtra("boardId", boardModel.getBoardId());
					intent.putExtra("boardName", boardModel.getBoardName());
					context.startActivity(intent);

				}
			});

		} else if (boardCategoryType == 2) {
			// The double row takes its click handling from its two inner boxes, not from the row
			// itself.
			convertView = getDoubleBoardView(convertView);
			BoardDoubleAdapterHolder boardDoubleAdapterHolder = (BoardDoubleAdapterHolder) convertView
					.getTag();
			updateboardDouble(boardDoubleAdapterHolder, boardModel);
			updateboardDoubleActions(boardDoubleAdapterHolder, boardModel);
		}

		// For any type other than 1 or 2, convertView is returned as it came in, which may be null
		// or a row still bound to other data.
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return boardCategoryList.get(groupPosition).getBoardList().size();
	}

	@Override
	public BoardCategoryModel getGroup(int groupPosition) {

		return boardCategoryList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return boardCategoryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return boardCategoryList.get(groupPosition).getBoardCategoryId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Group headers reuse convertView and cast its tag directly, without the fallback that the
		// child rows use.
		View view = null;
		BoardCategoryAdapterHolder boardCategoryAdapterHolder = null;
		if (convertView == null) {
			view = (RelativeLayout) inflater.inflate(
					resource.getLayoutId("mc_forum_board_category_item"), null);

			boardCategoryAdapterHolder = new BoardCategoryAdapterHolder();
			initBoardCategoryAdapterHolder(view, boardCategoryAdapterHolder);

			view.setTag(boardCategoryAdapterHolder);
		} else {
			view = convertView;
			boardCategoryAdapterHolder = (BoardCategoryAdapterHolder) view
					.getTag();
		}

		boardCategoryAdapterHolder.getBoardCategoryNameText().setText(
				getGroup(groupPosition).getBoardCategoryName());
        // Parses an integer from a string resource, and a non-numeric value throws
        // NumberFormatException. Adding groupPosition gives each header its own slot; for example,
        // a base of 3 on group 2 yields 5.
        int postion = new Integer(context.getResources().getString(resource.getStringId("mc_forum_board_list_postion")));
        // This string is passed to the ad helper together with the slot, the ad list and the forum
        // key.
        String boardTypes = context.getResources().getString(resource.getStringId("mc_forum_exhibition_board"));
        // The cast throws ClassCastException if context is not an Activity. A new ForumServiceImpl
        // is created on every header bind just to read the forum key.
        MCAdExhibitionHelper.setAdViewBox((Activity)context, boardCategoryAdapterHolder.getAdViewBox(),
                postion+groupPosition, inflater, adList, boardTypes, mcAdHelper,new ForumServiceImpl().getForumKey(context));
        return view;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list not to treat ids as stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; their taps are handled by the click listeners attached in
		// getChildView.
		return false;
	}

	/**
	 * Only the reference is replaced, so the new ads appear as group headers are bound again.
	 */
	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}

	/**
	 * Only the reference is replaced; rows show the new list when the list is drawn again.
	 */
	public void setBoardCategoryList(
			List<BoardCategoryModel> boardCategoryList) {
		this.boardCategoryList = boardCategoryList;
	}

}
