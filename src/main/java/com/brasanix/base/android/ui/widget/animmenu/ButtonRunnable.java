/*
 * Posted with a delay; when run, it sends the stored item index to the handler as an empty
 * message's what value.
 */
package com.brasanix.base.android.ui.widget.animmenu;

import android.os.Handler;

/**
 * 向Handler发送菜单项索引消息的Runnable
 */
public class ButtonRunnable implements Runnable {

	private volatile int intData;
	private Handler mHandler;

	public ButtonRunnable(int intData, Handler mHandler) {
		super();
		this.intData = intData;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(intData);
	}

}
