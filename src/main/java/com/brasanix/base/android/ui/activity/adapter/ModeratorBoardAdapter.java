/*
 * Lists boards as rows with a board name and a select image. The select image gets the selected
 * drawable when the user is a moderator of that board (isModerator 1). The list starts empty, and
 * setBoardList replaces it.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.forum.android.model.UserBoardInfoModel;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.List;

public class ModeratorBoardAdapter extends BaseAdapter {

	private List<UserBoardInfoModel> boardList;
	private Context context;
	private LayoutInflater inflater;
	private MCResource resource;
	
	public ModeratorBoardAdapter(Context context) {
		this.context = context;
		this.resource = MCResource.getInstance(context);
		this.inflater = LayoutInflater.from(context);
		boardList = new ArrayList<UserBoardInfoModel>();
	}

	public List<UserBoardInfoModel> getBoardList() {
		return boardList;
	}

	@Override
	public int getCount() {
		return boardList.size();
	}

	@Override
	public Object getItem(int position) {
		return boardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBoardInfoModel userBoardInfoModel = boardList.get(position);
		// A new row is inflated on every call and convertView is ignored. Because of this, a
		// selected background from an earlier bind never carries over.
		View view = inflater.inflate(
				resource.getLayoutId("mc_forum_moderator_board_item"), null);
		TextView boardNameText = (TextView) view.findViewById(resource
				.getViewId("mc_forum_moderator_board"));

		ImageView selectBtn = (ImageView) view.findViewById(resource
				.getViewId("mc_forum_select_btn"));

		boardNameText.setText(userBoardInfoModel.getBoardName());
		// Only isModerator 1 sets the selected background. Every other value leaves the layout's
		// default.
		if(userBoardInfoModel.getIsModerator() == 1) 
			selectBtn.setBackgroundResource(resource
					.getDrawableId("mc_forum_select1_2"));

		return view;
	}

	public void setBoardList(List<UserBoardInfoModel> boardList) {
		this.boardList = boardList;
	}
	
}
