package com.brasanix.android.service.impl;

import android.content.Context;

/**
 * Downloads a file of the share library (a site's icon) to local storage: the ad package's
 * file transfer.
 */
public class FileTransferServiceImpl extends com.brasanix.ad.android.service.impl.FileTransferServiceImpl {

	public FileTransferServiceImpl(Context context) {
		super(context);
	}
}
