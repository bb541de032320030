package com.brasanix.ad.android.service;

import java.io.File;

/**
 * Fetches a file from a URL into a local file.
 */
public interface FileTransferService {

	void downloadFile(String url, File file);
}
