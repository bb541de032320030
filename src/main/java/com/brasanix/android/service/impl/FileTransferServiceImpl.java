package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.utils.MCLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file of the share library (a site's icon) to local storage.
 */
public class FileTransferServiceImpl {

	private static final String TAG = "FileTransferServiceImpl";

	public FileTransferServiceImpl(Context context) {
	}

	/**
	 * The file is written only once the connection is open; a failure part way leaves what was
	 * read, which the image cache deletes when it does not decode.
	 */
	public void downloadFile(String url, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			MCLogUtil.e(TAG, "download of " + url + " failed: " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
