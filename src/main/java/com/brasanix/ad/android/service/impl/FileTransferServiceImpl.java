/*
 * Passes file downloads to HttpClientUtil with the Context given at construction, so callers
 * depend only on the FileTransferService interface.
 */
package com.brasanix.ad.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.service.FileTransferService;

import java.io.File;

public class FileTransferServiceImpl implements FileTransferService {

    private Context context;

    public FileTransferServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void downloadFile(String url, File file) {
        HttpClientUtil.downloadFile(url, file, context);
    }
}
