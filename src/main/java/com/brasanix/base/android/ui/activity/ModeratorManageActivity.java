/*
 * Shows the forum's moderator list in a pull-to-refresh list and reloads it from ModeratorService
 * on a background task. initData must run before initViews, because initViews hands the adapter
 * that initData creates to the list view. onCreate shows the refresh state and starts
 * ModeratorManagerAsyncTask, and each pull starts another. Its onPostExecute either shows an error
 * toast or gives the new list to the adapter and keeps it in moderatorList. moderatorList also
 * feeds the image URL helpers, which format each icon at 100x100.
 */
package com.brasanix.base.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.ModeratorManageAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.ModeratorModel;
import com.brasanix.forum.android.service.ModeratorService;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ModeratorManageActivity extends BaseActivity{
    
    private PullToRefreshListView refreshListView;
    private Button backBtn;
    
    private ModeratorManageAdapter adapter;
        
    /**
     * The list currently shown. It starts empty in initData and is replaced only by a successful,
     * non-empty load, so the URL helpers never see null.
     */
    private List<ModeratorModel> moderatorList;
    private ModeratorService moderatorService;
    
    
    class ModeratorManagerAsyncTask extends AsyncTask<Void, Void, List<ModeratorModel>>{

        @Override
        protected List<ModeratorModel> doInBackground(Void... params) {
            return moderatorService.getModeratorList();
        }
        
        @Override
        protected void onPostExecute(List<ModeratorModel> result) {
            super.onPostExecute(result);
            refreshListView.onRefreshComplete();
            refreshListView.setSelection(0);
            // The first element doubles as a status record: a non-empty error code there means the
            // whole load failed. In that case, and for a null or empty result, the old
            // moderatorList and adapter contents stay in place.
            if(result != null && result.size() > 0){
                if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
                    Toast.makeText(ModeratorManageActivity.this, 
                            MCForumErrorUtil.convertErrorCode(ModeratorManageActivity.this, result.get(0).getErrorCode()), 
                            Toast.LENGTH_SHORT).show();
                    refreshListView.onBottomRefreshComplete(3);
                }else{
                    
                    // Called while moderatorList still holds the previous load, so the comparison
                    // is old list against new.
                    getRefreshImgUrl(result);
                    adapter.setModeratorList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    refreshListView.onBottomRefreshComplete(3);
                    moderatorList = result;
                }
            }else{
                refreshListView.onBottomRefreshComplete(3);
            }
            
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
    }
    
    /**
     * Collects the 100x100 icon URLs of models in the current moderatorList whose icon appears
     * nowhere in newList. For example, old icons a, b, c against new icons b, d give the URLs for
     * a and c.
     */
    private List<String> getRefreshImgUrl(List<ModeratorModel> newList){
        List<String> result = new ArrayList<String>();
        for(int i = 0; i < moderatorList.size(); i++){
            ModeratorModel model = moderatorList.get(i);
            if(!isExit(model, newList)){
                result.add(AsyncTaskLoaderImage.formatUrl(model.getIcon(),
                    "100x100"));
            }
        }
        return result;
    }
    
    /**
     * Linear search for a model in list with the same non-empty icon string. A model with an empty
     * icon never matches, so the result is false for it even if list holds an identical model.
     */
    private boolean isExit(ModeratorModel m1, List<ModeratorModel> list){
        int size = list.size();
        boolean isExit = false;
        for(int i = 0; i < size; i++){
            ModeratorModel m2 = list.get(i);
            if(!StringUtil.isEmpty(m1.getIcon()) && !StringUtil.isEmpty(m2.getIcon())){
                if(m1.getIcon().equals(m2.getIcon())){
                    isExit = true;
                    break;
                }
            }
            
        }
        return isExit;
    }
    
    /**
     * len is an end index, not a count: getImageURL(2, 5) returns three URLs, for positions 2, 3
     * and 4. len must stay within moderatorList.size().
     */
    protected List<String> getImageURL(int startIndex, int len) {
        List<String> result = new ArrayList<String>();
        for (int i = startIndex; i < len; i++) {
            result.add(AsyncTaskLoaderImage.formatUrl(moderatorList.get(i).getIcon(),
                "100x100"));
        }
        return result;
    }

    @Override
    protected List<String> getRecycledImgUrls() {
        return getImageURL(0, moderatorList.size());
    }
    
    @Override
    protected void initData() {
        
        moderatorService = new ModeratorServiceImpl(this);
        adapter = new ModeratorManageAdapter(this, asyncTaskLoaderImage, mHandler);
        moderatorList = new ArrayList<ModeratorModel>();
    }

    @Override
    protected void initViews() {
                
        setContentView(resource.getLayoutId("mc_forum_moderator_manager_activity"));
        refreshListView = (PullToRefreshListView)findViewById(resource.getViewId
                ("mc_forum_lv"));
        
        backBtn = (Button)findViewById(resource.getViewId("mc_forum_back_btn"));
        
        // Needs the adapter created in initData.
        refreshListView.setAdapter(adapter);
    
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();
            }
        });
        
        refreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                new ModeratorManagerAsyncTask().execute();            
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to come first so that refreshListView is assigned before it is used
        // below.
        super.onCreate(savedInstanceState);
        // Shows the refresh state for the first load, which the next line starts.
        refreshListView.onRefreshWithOutListener();
        new ModeratorManagerAsyncTask().execute();
    }
   
}
