package com.brasanix.base.android.constant;

import java.io.File;

/**
 * Constants shared by the forum's screens.
 */
public interface MCConstant {

	/**
	 * Days a new poll stays open, sent with it to the server.
	 */
	int POLL_DEADLINE = 7;

	/**
	 * Folder under the forum's image cache where the pictures of a draft are kept (ends with a
	 * separator, a file name is appended).
	 */
	String PUBLISH_POSITION_DIR = "publish" + File.separator;
}
