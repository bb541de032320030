/*
 * Composes share text for the app, news items, weibo posts, music and forum posts, and passes it
 * to MCForumLaunchShareHelper. Each method reads the download URL and a per-kind template from
 * string resources through MCResource. It fills the template with the app name and the title
 * through MCStringBundleUtil, then cuts the result to its first 140 characters before sharing. The
 * weibo and music methods share a cached image file when AsyncTaskLoaderImage has one for the URL,
 * and the image URL otherwise.
 */
package com.brasanix.base.android.ui.activity.helper;

import android.content.Context;

import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.util.AppUtil;

/**
 * 该Helper类用于自动拼接分享内容。
 *
 * @see MCForumLaunchShareHelper
 */
public class MCAutogenShareHelper {
	
	private static final int SHARE_STR_MAX_LEN = 140;
	
	/**
	 * 分享应用信息。
	 * <p/>
	 * @param context
	 */
	public static void shareAppInfo(Context context) {
		MCResource mcResource = MCResource.getInstance(context);
		String shareString = context.getResources().getString(
				mcResource.getStringId("mc_forum_default_share_content"));
		int shareMaxLen = 140;
		String subjectString = "";
		String downloadUrl = context.getResources().getString(
				mcResource.getStringId("mc_share_download_url"));
		// Keeps only the first 140 characters. For example, a 150-character default text becomes
		// characters 0 to 139, while a text of 140 or fewer goes out unchanged.
		String shareStr = shareString.length() > shareMaxLen ? shareString
				.substring(0, shareMaxLen) : shareString;
		MCForumLaunchShareHelper.shareContent(shareStr, downloadUrl,
				subjectString, context);
	}

	/**
	 * 分享资讯信息。
	 * <p/>
	 * @param title
	 *            不要传入html样式的文本。
	 * @param imageUrl
	 * @param context
	 */
	public static void shareInfoRss(String title, String imageUrl,
			Context context) {
		MCResource mcResource = MCResource.getInstance(context);
		String originalDownloadUrl = context.getResources().getString(
				mcResource.getStringId("mc_share_download_url"));
		String forumName = AppUtil.getAppName(context);
		// The placeholders get the app name first and the title second, in the order of this
		// array.
		String mShareString = MCStringBundleUtil.resolveString(
				mcResource.getStringId("mc_forum_rss_share_content"),
				new String[] { forumName, title }, context);
		int shareMaxLen = 140;
		String shareString = mShareString.length() > shareMaxLen ? mShareString
				.substring(0, shareMaxLen) : mShareString;
		MCForumLaunchShareHelper.shareContentWithImageUrl(shareString,
				imageUrl, originalDownloadUrl, "", context);

	}

	/**
	 * 分享微博信息。
	 * <p/>
	 * 本地已有缩略图时分享图片文件，否则分享图片地址。
	 * 
	 * @param title
	 *            不要传入html样式的文本。
	 * @param imageUrl
	 * @param context
	 */
	public static void shareInfoWeibo(String title, String imageUrl,
			Context context) {
		MCResource mcResource = MCResource.getInstance(context);
		String originalDownloadUrl = context.getResources().getString(
				mcResource.getStringId("mc_share_download_url"));
		String forumName = AppUtil.getAppName(context);
		// A null path means no cached copy of the thumbnail exists, and the URL-only branch below
		// is taken.
		String thumbnailLocalPath = AsyncTaskLoaderImage.getInstance(
				context).getImagePath(imageUrl);
		String mShareString = MCStringBundleUtil.resolveString(
				mcResource.getStringId("mc_forum_weibo_share_content"),
				new String[] { forumName, title }, context);
		int shareMaxLen = 140;
		mShareString = mShareString.length() > shareMaxLen ? mShareString
				.substring(0, shareMaxLen) : mShareString;
		if (thumbnailLocalPath == null) {
			MCForumLaunchShareHelper.shareContentWithImageUrl(mShareString,
					imageUrl, originalDownloadUrl, "", context);
		} else {
			// This branch passes the raw title, not the composed and truncated text, so the
			// 140-character cap does not apply to it.
			MCForumLaunchShareHelper.shareContentWithImageFileAndUrl(title,
					thumbnailLocalPath,
					imageUrl, originalDownloadUrl, "", context);
		}

	}

	public static void shareMusic(String title, String imageUrl,
			Context context) {
		MCResource mcResource = MCResource.getInstance(context);
		String originalDownloadUrl = context.getResources().getString(
				mcResource.getStringId("mc_share_download_url"));
		String forumName = AppUtil.getAppName(context);
		AsyncTaskLoaderImage asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
		// Same cache lookup as in shareInfoWeibo: a null path falls back to sharing the image URL.
		String thumbnailLocalPath = asyncTaskLoaderImage.getImagePath(imageUrl);
		String mShareString = MCStringBundleUtil.resolveString(
				mcResource.getStringId("mc_forum_music_share_content"),
				new String[] { forumName, title }, context);
		int shareMaxLen = 140;
		mShareString = mShareString.length() > shareMaxLen ? mShareString
				.substring(0, shareMaxLen) : mShareString;
		if (thumbnailLocalPath == null) {
			MCForumLaunchShareHelper.shareContentWithImageUrl(mShareString,
					imageUrl, originalDownloadUrl, "", context);
		} else {
			// As in shareInfoWeibo, this branch shares the title without the template or the
			// length cap.
			MCForumLaunchShareHelper.shareContentWithImageFileAndUrl(title,
					thumbnailLocalPath,
					imageUrl, originalDownloadUrl, "", context);
		}

	}

	/**
	 * 分享帖子。
	 * 
	 * @param title
	 *            不要传入html样式的文本。
	 * @param imageUrl
	 * @param context
	 */
	public static void sharePosts(String title, String imageUrl, Context context) {
		MCResource mcResource = MCResource.getInstance(context);
		String originalDownloadUrl = context.getResources().getString(
				mcResource.getStringId("mc_share_download_url"));
		String forumName = AppUtil.getAppName(context);
		// Unlike the other templates, this one gets the title first, the app name second and the
		// image URL third.
		String mshareContentString = MCStringBundleUtil.resolveString(
				mcResource.getStringId("mc_forum_posts_share_content"),
				new String[] { title, forumName, imageUrl }, context);
		int mShareMaxLen = 140;
		String mShareStr = mshareContentString.length() > mShareMaxLen ? mshareContentString
				.substring(0, mShareMaxLen) : mshareContentString;
		// The post image shows up only inside the template text; no image is attached to this
		// share.
		MCForumLaunchShareHelper.shareContent(mShareStr, originalDownloadUrl,
				"", context);
	}
}
