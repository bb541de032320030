/*
 * Builds POST requests that shield users, lift a shield, and list or search shielded users. Each
 * call turns ids and options into strings in a map and passes it to doPostRequest, returning the
 * response text. The type argument is forwarded unchanged in every call. The two bannedShielded
 * overloads go to different paths: one takes a single board id, the other a list of boards joined
 * into one field.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.UserManageConstant;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserManageApiRequester extends BaseRestfulApiRequester implements UserManageConstant {

	/**
	 * Single-board form, sent to addShieldedUser. The date is sent as yyyy-MM-dd only when it is
	 * non-null. An empty reason is left out, and a null reason throws NullPointerException before
	 * the request.
	 */
	public static String bannedShielded(Context context, int type,
			long userId, long shieldedUserId, int boardId, Date shieldedDate,
			String shieldedReason) {
		String url = "user/addShieldedUser.do";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "" + type);
		params.put("userId", "" + userId);
		params.put("shieldedUserId", "" + shieldedUserId);
		params.put("boardId", "" + boardId);

		if (shieldedDate != null) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			params.put("shieldedDate", format.format(shieldedDate));
		}

		if (!shieldedReason.equals("")) {
			params.put("shieldedReason", shieldedReason);
		}

		return doPostRequest(url, params, context);
	}

	/**
	 * List form, sent to setShieldedUser. All chosen boards go in one comma-separated boardId
	 * parameter.
	 */
	public static String bannedShielded(Context context, int type,
			long userId, long shieldedUserId, List<BoardModel> boards,
			Date shieldedDate, String shieldedReason) {
		String url = "user/setShieldedUser.do";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "" + type);

		params.put("userId", "" + userId);

		params.put("shieldedUserId", "" + shieldedUserId);

		String boardIds = "";
		// Boards with ids 3, -1 and 7 give "3,7", since negative ids are skipped. Ids 3, 0 and 7
		// give "0", because the loop stops at the first 0. An empty list, or one with only
		// negative ids, sends "".
		if (boards.size() > 0) {
			// a board id of 0 stands for all boards
			boolean hasAll = false;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < boards.size(); i++) {
				if (boards.get(i).getBoardId() == 0){
					hasAll = true; break;
				} else if(boards.get(i).getBoardId() > 0) {
					buffer.append(boards.get(i).getBoardId() + ",");
				}
			}
			if (!hasAll) {
                // Drops the trailing comma added after the last id.
                boardIds = buffer.length() > 0 ? buffer.toString().substring(0, buffer.toString().length() - 1) : "";
			} else {
			    boardIds = "0";
			}
		}

		params.put("boardId", boardIds);

		if (shieldedDate != null) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			params.put("shieldedDate", format.format(shieldedDate));
		}

		// Here emptiness is checked with StringUtil.isEmpty instead of equals(""), so a null
		// reason reaches that helper instead of throwing in this method.
		if (!StringUtil.isEmpty(shieldedReason)) {
			params.put("shieldedReason", shieldedReason);
		}

		return doPostRequest(url, params, context);
	}

	/**
	 * Only the shielded user, board and type are sent; unlike the shield calls, no acting userId
	 * is included.
	 */
	public static String cancelBannedShielded(Context context, int type,
			long shieldedUserId, int boardId) {

		String url = "user/cancelShieldedUser.do";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "" + type);
		params.put("shieldedUserId", "" + shieldedUserId);
		params.put("boardId", "" + boardId);

		return doPostRequest(url, params, context);
	}

	/**
	 * As getBannedShieldedUser, of the users whose nickname holds the keyword.
	 */
	public static String searchBannedShieldedUser(Context context, int type,
			int boardId, String keyword, int page, int pageSize) {

		String url = "user/searchShieldedUserList.do";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "" + type);
		params.put("boardId", "" + boardId);
		params.put("keyword", keyword);
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);

		return doPostRequest(url, params, context);
	}

	/**
	 * Lists one board's shielded users a page at a time. searchBannedShieldedUser sends these same
	 * parameters plus keyword.
	 */
	public static String getBannedShieldedUser(Context context, int type,
			int boardId, int page, int pageSize) {

		String url = "user/getShieldedUserList.do";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "" + type);
		params.put("boardId", "" + boardId);
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);

		return doPostRequest(url, params, context);
	}
}
