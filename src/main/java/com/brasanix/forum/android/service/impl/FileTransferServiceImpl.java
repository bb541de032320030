package com.brasanix.forum.android.service.impl;

import android.content.Context;

/**
 * The forum's file transfer (images and audio into the local caches): the ad package's.
 */
public class FileTransferServiceImpl extends com.brasanix.ad.android.service.impl.FileTransferServiceImpl {

	public FileTransferServiceImpl(Context context) {
		super(context);
	}
}
