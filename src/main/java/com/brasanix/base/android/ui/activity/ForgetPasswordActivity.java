/*
 * Loads a list of registered users in the background with RegUserTask and shows a count along with
 * the list. Tapping a user whose regSource is 0 opens ResetPassowrdActivity with that user's
 * userId and email. Each instance adds itself to a static set in initData and removes itself in
 * onDestroy, so other code can reach every open instance through the static getter. A loading box
 * is shown while the task runs and hidden when it completes.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.android.ui.activity.adapter.ForgetPasswordUserAdapter;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForgetPasswordActivity extends BaseActivity{

	private Button backBtn;
	private TextView regUserSizeText;
	private ListView listView;
	private TextView nickName;
	private RelativeLayout loadingBox;
	private MCProgressBar progressBar;
	
	private ForgetPasswordUserAdapter adapter;
	private List<UserInfoModel> userList;
	
	/**
	 * The set is shared by all instances and created on the first initData. The setter lets other
	 * code replace it.
	 */
	private static Set<ForgetPasswordActivity> forgetPasswordActivitySets =null;
	
	public static Set<ForgetPasswordActivity> getForgetPasswordActivitySets() {
        return forgetPasswordActivitySets;
    }

    public static void setForgetPasswordActivitySets(
            Set<ForgetPasswordActivity> forgetPasswordActivitySets) {
        ForgetPasswordActivity.forgetPasswordActivitySets = forgetPasswordActivitySets;
    }

    @Override
	protected void initData() {
		adapter = new ForgetPasswordUserAdapter(this);
		if(forgetPasswordActivitySets==null){
			forgetPasswordActivitySets = new HashSet<ForgetPasswordActivity>();
		}
		// HashSet ignores a second add of the same instance.
		forgetPasswordActivitySets.add(this);
		new RegUserTask().execute();
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_forget_password_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		regUserSizeText = (TextView) findViewById(resource.getViewId("mc_forum_user_size_text"));
		listView = (ListView) findViewById(resource.getViewId("mc_forum_lv"));
		nickName = (TextView) findViewById(resource.getViewId("mc_forum_user_name_text"));
		loadingBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_loading_container"));
		progressBar = (MCProgressBar)findViewById(resource.getViewId("mc_forum_progress_bar"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // userList is set only when a non-empty result is loaded, in the same step that
                // can attach the adapter, so a click always comes after a load and position
                // indexes that same list.
                UserInfoModel userInfoModel = userList.get(position);
                
                // Users with any other regSource do nothing when tapped.
                if(userInfoModel.getRegSource()==0){//说明是手机注册
                    Intent intent = new Intent(ForgetPasswordActivity.this, ResetPassowrdActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    intent.putExtra("email", userInfoModel.getEmail());
                    startActivity(intent);
                } 
                
            }
        });
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    forgetPasswordActivitySets.remove(this);
	}

	class RegUserTask extends AsyncTask<Void, Void, List<UserInfoModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posting through mHandler queues the visibility change as a separate message rather
			// than running it inline.
			mHandler.post(new Runnable() {
				public void run() {
					loadingBox.setVisibility(View.VISIBLE);
					progressBar.show();
				}
			});
		}
		
		@Override
		protected List<UserInfoModel> doInBackground(Void... params) {
			return new UserServiceImpl(ForgetPasswordActivity.this).getRegUserList();
		}

		@Override
		protected void onPostExecute(List<UserInfoModel> result) {
			super.onPostExecute(result);
			mHandler.post(new Runnable() {
				public void run() {
					// The check means that hiding does nothing if the box is already gone.
					if(loadingBox.getVisibility() == View.VISIBLE){
						loadingBox.setVisibility(View.GONE);
						progressBar.hide();
					}
				}
			});

			// A null or empty result leaves the earlier list, count and adapter as they were.
			if (result != null && result.size() > 0) {
				updateView(result);
				userList = result;
				adapter.setUseList(result);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	public void updateView(List<UserInfoModel> regUser) {
		int size = 0;
		// Only the first user is checked. A positive id shows every row and the nickname view;
		// otherwise the count stays 0 and the list never gets the adapter. Example: three users
		// whose first id is 12 show 3, while a first id of 0 shows 0.
		if(regUser.get(0).getUserId()>0){
			size = regUser.size();
			listView.setAdapter(adapter);
			nickName.setVisibility(View.VISIBLE);
		}else{
			nickName.setVisibility(View.GONE);
		}
		

		// The count is passed as a string into the text resolved from mc_forum_phone_user.
		regUserSizeText.setText(MCStringBundleUtil.resolveString(MCResource.getInstance(ForgetPasswordActivity.this
				).getStringId("mc_forum_phone_user"), size + "", ForgetPasswordActivity.this));
	}

	@Override
    protected List<String> getRecycledImgUrls() {
    	return null;
    }
}
