package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.List;

/**
 * The forum's boards in their categories, kept on the device as the server last sent them.
 */
public interface BoardService {

    /**
     * The copy kept on the device; null when there is none.
     */
    ForumModel getForumInfo();

    /**
     * The boards as the server has them, kept on the device; on failure a model holding the error
     * code.
     */
    ForumModel getForumInfoByNet();

    /**
     * Refreshes the copy kept on the device from the server.
     */
    void updateForumInfo();

    /**
     * Every board of the copy kept on the device; null when there is none.
     */
    List<BoardModel> getBoadListByLocal();

    /**
     * Every board as the server has them; on failure one model holding the error code.
     */
    List<BoardModel> getBoadListByNet();
}
