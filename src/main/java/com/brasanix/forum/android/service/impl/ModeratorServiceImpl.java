/*
 * Handles moderator appointment and removal, the moderator roster, and the boards a user
 * moderates, all through ModeratorRestfulApiRequester. The board list has two sources: JSON cached
 * per user in ModeratorBoardDBUtil, read by getModeratorBoardByLocal, and the network, read by
 * getModeratorBoardListNet. The network path writes each parsed response back to that cache on a
 * background thread. getModeratorBoardList chooses between the two sources and BoardPermission
 * builds on it. Each write operation returns just the rs string that BaseJsonHelper derives from
 * the response.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ModeratorRestfulApiRequester;
import com.brasanix.forum.android.db.ModeratorBoardDBUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModeratorModel;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.ModeratorServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ModeratorServiceImpl implements ModeratorService{
    
    private Context context;

    public ModeratorServiceImpl(Context context) {
        super();
        this.context = context;
    }
    
    public String addModerator(long moderatorUserId, String boardIds, long topicId) {
        
        String addModerator = ModeratorRestfulApiRequester.addModerator(context,moderatorUserId,boardIds,topicId);
        return BaseJsonHelper.formJsonRS(addModerator);
    }

    /**
     * True only for a logged-in user whose moderated-board list, taken from the cache first,
     * contains boardId. For example, boardId 5 checked against boards 3 and 5 matches on the
     * second entry, while a missing model or list gives false.
     */
    public boolean BoardPermission(long boardId, long userId) {
        UserServiceImpl userService = new UserServiceImpl(context);
        //判断是否登录，登录时请求Moderator数据
        if(userService.isLogin()){
            ModeratorModel moderatorBoardList = getModeratorBoardList(userId, true);
            if(moderatorBoardList!=null){
                List<BoardModel> list = moderatorBoardList.getBoardList();
                if(list!=null){
                    for(int i=0;i<list.size();i++){
                        if(boardId == list.get(i).getBoardId()){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String delModerator(long moderatorUserId, String boardIds, long topicId) {
        
        String cancelModerator = ModeratorRestfulApiRequester.cancelModerator(context,moderatorUserId,boardIds,topicId);
        return BaseJsonHelper.formJsonRS(cancelModerator);
    }

    public ModeratorModel getModeratorBoardByLocal(long userId) {
        String moderatorJsonString = null;
        // A failed database read is printed and treated like an absent cache entry.
        try {
            moderatorJsonString = ModeratorBoardDBUtil.getInstance(context).getModeratorBoardJsonString(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ModeratorModel model = null;
        
        // ModeratorServiceImplHelper.getModeratorModel always returns a model, so null here means
        // no cached JSON was found or the read failed.
        if(!StringUtil.isEmpty(moderatorJsonString)){
            model = ModeratorServiceImplHelper.getModeratorModel(moderatorJsonString);
        }
        
        return model;
    }
    
    public ModeratorModel getModeratorBoardList(long userId,boolean isLocal) {
        ModeratorModel moderatorModel = null;
        
        // With isLocal the network is queried only when the cache yields no model; without it the
        // cache is skipped, though the network call still refreshes it.
        if(isLocal)
        {
            moderatorModel = getModeratorBoardByLocal(userId);
            if(moderatorModel == null){
                moderatorModel = getModeratorBoardListNet(userId);
            }
        }
        else
        {
            moderatorModel = getModeratorBoardListNet(userId);
        }
        
        return moderatorModel;
    }

    public ModeratorModel getModeratorBoardListNet(final long userId) {
        ModeratorModel moderatorModel = null;
        final String jsonStr = ModeratorRestfulApiRequester.getModeratorBoardList(context);
        //格式化
        moderatorModel = ModeratorServiceImplHelper.getModeratorModel(jsonStr);
       // On a null model, a model holding only the error code is built when rs is non-empty.
       // Otherwise the raw JSON, not the model, is written to ModeratorBoardDBUtil for userId off
       // the calling thread, so the return does not wait for the write.
       if(moderatorModel == null){
           String rs = BaseJsonHelper.formJsonRS(jsonStr);
           if(!StringUtil.isEmpty(rs))
           {
               moderatorModel = new ModeratorModel();
               moderatorModel.setErrorCode(rs);
           }
       }else{
           new Thread(){
               public void run() {
                   ModeratorBoardDBUtil.getInstance(context)
                       .updateModeratorBoardString(jsonStr, userId);
               };
           }.start();
       }
        return moderatorModel;
    }
    
    public List<ModeratorModel> getModeratorList() {
        List<ModeratorModel> moderatorList = new ArrayList<ModeratorModel>();

        String moderatorListStr = ModeratorRestfulApiRequester.getModeratorList(context);
        moderatorList = ModeratorServiceImplHelper.getModeratorList(moderatorListStr);

        // An empty or failed parse becomes a list holding one model with just the error code, or
        // an empty list when rs is empty.
        if (moderatorList == null || moderatorList.size() == 0) {

            if (moderatorList == null) {
                moderatorList = new ArrayList<ModeratorModel>();
            }

            // 最后返回的是rs
            String rs = BaseJsonHelper.formJsonRS(moderatorListStr);

            if (!StringUtil.isEmpty(rs)) {
                ModeratorModel moderatorModel = new ModeratorModel();
                moderatorModel.setErrorCode(rs);
                moderatorList.add(moderatorModel);
            }
        }
        
        return moderatorList;
    }

    public String setModerator(long moderatorUserId, String boardIds,long topicId, long replyPostId) {

        String setModerator = ModeratorRestfulApiRequester.setModerator(context,moderatorUserId,boardIds,topicId,replyPostId);
        return BaseJsonHelper.formJsonRS(setModerator);
    }

}
