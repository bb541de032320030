/*
 * Registers a crash handler at startup, keeps a static reference to the running application, and
 * tracks the activities that callers add and remove so that all of them can be finished before the
 * process is killed. Both the static instance and the list are set only in onCreate, so callers
 * must not use them before it runs.
 */
package com.brasanix.forum.android.application;

import android.app.Activity;
import android.app.Application;

import com.brasanix.forum.android.exception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class McForumApplication extends Application {  
  
    private List<Activity> listActivities;  
    private static McForumApplication instance;
    
    public static McForumApplication getInstance() {
    	return instance;
    }

    public void addAcitvity(Activity activity) {
    	listActivities.add(activity);
    }
    
    public void finishAllActivity() 
    {
        for(Activity activity: listActivities)
        {
        	activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public List<Activity> getList()
    {
        return listActivities;
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());

        // Set after the crash handler is initialised, so getInstance returns null until this line
        // runs.
        instance= this;
        listActivities = new ArrayList<Activity>();
    }
    
    public void remove(Activity activity)
    {
    	listActivities.remove(activity);	
    }

}
