package com.brasanix.ad.android.util.gif;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Fetches a GIF into the local GIF cache, once per URL, off the UI thread; then hands the
 * callback, on the UI thread, a stream of the cached file and its path, or null and null when it
 * could not be fetched. A cancelled task calls nothing.
 */
public class GifCache extends AsyncTask<Void, Void, File> {

	public interface GifCallback {
		void onGifLoaded(InputStream inputStream, String absoluteFilePath);
	}

	public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "ad" + MCLibIOUtil.FS + "gifCache" + MCLibIOUtil.FS;

	private Context context;
	private String url;
	private GifCallback callback;

	public GifCache(Context context, String url, GifCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected File doInBackground(Void... params) {
		String dir = MCLibIOUtil.getBaseLocalLocation(context) + LOCAL_POSITION_DIR;
		MCLibIOUtil.makeDirs(dir);
		String name = StringUtil.getMD5Str(url);
		File file = new File(dir, name);
		if (!file.exists()) {
			// Fetched under another name first, so a failed fetch leaves no file to reuse.
			File part = new File(dir, name + ".part");
			part.delete();
			new FileTransferServiceImpl(context).downloadFile(url, part);
			if (part.length() > 0) {
				part.renameTo(file);
			}
		}
		return file.isFile() ? file : null;
	}

	@Override
	protected void onPostExecute(File file) {
		InputStream inputStream = null;
		String path = null;
		if (file != null) {
			try {
				inputStream = new FileInputStream(file);
				path = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		callback.onGifLoaded(inputStream, path);
	}
}
