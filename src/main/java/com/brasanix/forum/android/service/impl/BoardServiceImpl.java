/*
 * Gives the forum info and its board list, either from the copy kept on the device or from the
 * server. getForumInfoByNet is the one network path: it parses the server's answer and overwrites
 * the kept copy only when parsing succeeds; otherwise it returns a model carrying an error code.
 * The local getters read that kept copy, so they return null until one network fetch has
 * succeeded. The board list is always derived from a ForumModel rather than fetched on its own.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.BoardRestfulApiRequester;
import com.brasanix.forum.android.db.JsonCacheDBUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.BoardServiceImplHelper;

import java.util.ArrayList;
import java.util.List;

public class BoardServiceImpl implements BoardService {

    /**
     * The key the forum info is kept under on the device.
     */
    private static final String FORUM_INFO_KEY = "forumInfo";

    private Context context;

    public BoardServiceImpl(Context context) {
        this.context = context;
    }

    public ForumModel getForumInfo() {
        String[] local = JsonCacheDBUtil.getInstance(context).getJsonString(FORUM_INFO_KEY);
        // The first element of the kept entry is the raw JSON; with nothing kept the result is
        // null rather than an error model.
        return local == null ? null : BoardServiceImplHelper.getForumInfo(local[0]);
    }

    public ForumModel getForumInfoByNet() {
        String jsonStr = BoardRestfulApiRequester.getForumInfo(context);
        ForumModel forum = BoardServiceImplHelper.getForumInfo(jsonStr);
        if (forum == null) {
            forum = new ForumModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // -1 is used when no result code can be read from the answer.
            forum.setErrorCode(rs == null ? "-1" : rs);
        } else {
            // Only a parsed answer replaces the kept copy, so a failed fetch leaves the previous
            // one readable.
            JsonCacheDBUtil.getInstance(context).updateJsonString(FORUM_INFO_KEY, jsonStr);
        }
        return forum;
    }

    public void updateForumInfo() {
        // Run only to refresh the kept copy; the returned model is dropped.
        getForumInfoByNet();
    }

    public List<BoardModel> getBoadListByLocal() {
        ForumModel forum = getForumInfo();
        return forum == null ? null : BoardServiceImplHelper.getBoardList(forum);
    }

    public List<BoardModel> getBoadListByNet() {
        ForumModel forum = getForumInfoByNet();
        // A failed fetch yields a one-element list whose board carries the code, so callers get a
        // list either way.
        if (forum.getErrorCode() != null) {
            List<BoardModel> error = new ArrayList<BoardModel>();
            BoardModel board = new BoardModel();
            board.setErrorCode(forum.getErrorCode());
            error.add(board);
            return error;
        }
        return BoardServiceImplHelper.getBoardList(forum);
    }
}
