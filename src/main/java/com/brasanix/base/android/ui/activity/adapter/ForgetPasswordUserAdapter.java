/*
 * Shows the accounts found for a forgotten-password lookup, one row per UserInfoModel. Each row
 * gets a nickname, plus either the email or a label naming the third-party registration source.
 * The list starts empty and is filled through setUseList. Only rows with regSource 0 show the go
 * arrow.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ForgetPasswordUserAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private MCResource resource;
	private List<UserInfoModel> userList;
	
	/**
	 * Registration source codes compared against getRegSource(); 0 is handled as a plain email
	 * registration.
	 */
	private int REG_SINA = 1;
	private int REG_QQ = 2;
	private int REG_RENREN = 4;
	
	public ForgetPasswordUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		resource = MCResource.getInstance(context);
		this.userList = new ArrayList<UserInfoModel>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<UserInfoModel> getUseList() {
		return userList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		convertView = inflater.inflate(resource
				.getLayoutId("mc_forum_forget_password_item"), null);

		UserInfoModel userInfo = userList.get(position);
		TextView nameTextView = (TextView) (convertView
				.findViewById(resource.getViewId("mc_forum_reg_user_name_text")));
		TextView emailTextView = (TextView) (convertView
				.findViewById(resource.getViewId("mc_forum_reg_user_email_text")));
		ImageView goImg = (ImageView) (convertView
				.findViewById(resource.getViewId("mc_forum_go_img")));
		// Source 0 shows the email and the go arrow. Sources 1, 2 and 4 show a source label and
		// hide the arrow. Any other value leaves all three views as the layout inflates them.
		if (userInfo.getRegSource() == 0) {
			nameTextView.setText(userInfo.getNickname());
			emailTextView.setText(userInfo.getEmail());
			goImg.setVisibility(View.VISIBLE);
		} else if (userInfo.getRegSource() == REG_SINA) {
			nameTextView.setText(userInfo.getNickname());
			emailTextView.setText(context.getResources().getString(
					resource.getStringId("mc_forum_forget_password_sina")));
			goImg.setVisibility(View.GONE);
		} else if (userInfo.getRegSource() == REG_QQ) {
			nameTextView.setText(userInfo.getNickname());
			emailTextView.setText(context.getResources().getString(
					resource.getStringId("mc_forum_forget_password_qq")));
			goImg.setVisibility(View.GONE);
		} else if (userInfo.getRegSource() == REG_RENREN) {
			nameTextView.setText(userInfo.getNickname());
			emailTextView.setText(context.getResources().getString(
					resource.getStringId("mc_forum_forget_password_renren")));
			goImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Swaps in the caller's list by reference. The adapter must be notified afterwards for the
	 * rows to refresh.
	 */
	public void setUseList(List<UserInfoModel> userInfoList) {
		this.userList = userInfoList;
	}
}
