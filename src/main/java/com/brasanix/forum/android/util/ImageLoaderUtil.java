package com.brasanix.forum.android.util;

import android.content.Context;

import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads. getPathName comes from MCStringBundleUtil.
 */
public class ImageLoaderUtil extends MCStringBundleUtil {

	/**
	 * Downloads the (GIF) image at url into the file path, making its folder; on failure it
	 * returns false and leaves no file.
	 */
	public static boolean downloadGif(String url, String path, Context context) {
		File file = new File(path);
		MCLibIOUtil.makeDirs(file.getParent());
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			done = true;
		} catch (IOException e) {
			MCLogUtil.e("ImageLoaderUtil", "download failed: " + url);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				done = false;
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (!done) {
				file.delete();
			}
		}
		return done;
	}
}
