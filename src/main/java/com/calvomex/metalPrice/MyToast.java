/*
 * Wraps a Context so callers can show short or long toasts from a resource id, a plain string, or
 * two parts joined together.
 */
package com.calvomex.metalPrice;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	
	private Context mContext;

	/**
	 * Every toast and string lookup uses this Context, so it must stay valid while this object is
	 * in use.
	 */
	public MyToast(Context context)
	{
		mContext = context;
	}
	
	public void show(int src_id)
	{
    	Toast.makeText(mContext, src_id, Toast.LENGTH_SHORT).show();	
	}
	
	public void showMsg(String msg)
	{
    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showMsgShort(int msgId) {
		Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
	}
	
	public void showMsgLong(int msgId) {
		Toast.makeText(mContext, msgId, Toast.LENGTH_LONG).show();
	}
	
	public void showMsgShort(String msg) {
    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showMsgLong(String msg) {
    	Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	public void showMsgLong(int msgId1, int msgId2) {
		// Both ids are resolved to strings and joined with no separator, so any spacing must come
		// from the resources.
		String msgStr = mContext.getString(msgId1) + mContext.getString(msgId2);
    	Toast.makeText(mContext, msgStr, Toast.LENGTH_LONG).show();
	}
	
	public void showMsgShort(int msgId1, int msgId2) {
		String msgStr = mContext.getString(msgId1) + mContext.getString(msgId2);
    	Toast.makeText(mContext, msgStr, Toast.LENGTH_SHORT).show();
	}
	
	public void showMsgLong(int msgId1, String msgStr2) {
		// The first part is resolved from its resource id and the second is appended as given.
		String msgStr = mContext.getString(msgId1) + msgStr2;
    	Toast.makeText(mContext, msgStr, Toast.LENGTH_LONG).show();
	}
}
