/*
 * Lists the topics a user has replied to, one page at a time, by plugging
 * PostsService.getUserReplyList into the paging and ad handling of UserGenericTopicFragment. Its
 * title shows a string resource, or the user's nickname when another user is viewed.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.List;

public class UserReplyTopicFragment extends UserGenericTopicFragment implements
        MCConstant {

    @Override
    protected List<TopicModel> getGenericTopicModelList(int page, int pageSize) {
        return postsService.getUserReplyList(userId, page, pageSize);
    }

    @Override
    protected void initSpecialViews() {
        titleText.setText(mcResource
                .getStringId("mc_forum_user_reply_posts"));
        UserService userService = new UserServiceImpl(activity);
        // The nickname replaces the default title only when userId is not the logged-in user's id
        // and a nickname was set.
        if (userId != userService.getLoginUserId() && nickName != null) {
            titleText.setText(nickName);
        }
        // This adapter replaces the one built in initData and is the one attached to the list. Its
        // ad position is parsed from a string resource, which throws NumberFormatException unless
        // the text is an integer.
        topicListAdapter = new TopicListAdapter(activity, topicModelList, "",
                mHandler, inflater, mcAdHelper, pageSize, asyncTaskLoaderImage,
                new Integer(getResources().getString(
                        mcResource
                                .getStringId("mc_forum_user_joined_position"))),
                postsClickListener, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Calls the generic fragment's onCreateView, which also starts the list refresh, and
        // returns the same view.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

}
