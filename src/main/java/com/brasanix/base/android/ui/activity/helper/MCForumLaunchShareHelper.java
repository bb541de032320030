/*
 * Builds and launches MCShareAppActivity intents for sharing text, optionally with an image URL,
 * an existing image file or an in-memory bitmap. Each public method fills the same extras: an app
 * key read from SharedPreferencesDB (falling back to a string resource if that read throws), the
 * content, a share URL defaulted through getShareDownURL, and the SMS URL. The file variants
 * launch only when the given path is an existing regular file. The bitmap variants first write the
 * bitmap as a JPEG to a fixed path and pass that path on. When the file is missing or the bitmap
 * is null, they show a short toast instead of starting the activity.
 */
package com.brasanix.base.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.share.android.activity.MCShareAppActivity;

import java.io.File;

public class MCForumLaunchShareHelper {

    /**
     * Relative folder with separators at both ends, "/brasanix/share/" on Android, appended to the
     * app's base local location when saving and locating the share image.
     */
    public static final String LOCAL_POSITION_DIR = File.separator + "brasanix"
            + File.separator + "share" + File.separator;

    /**
     * Reads the mc_forum_share_url string resource by name; an id of zero or below means it was
     * not found, and an empty string is returned instead.
     */
    public static String getDefaultShareUrl(Context context) {
        MCResource mcResource = MCResource.getInstance(context);
        int defaultUrlId = mcResource.getStringId("mc_forum_share_url");
        return defaultUrlId <= 0 ? "" : context.getResources().getString(
                defaultUrlId);
    }

    /**
     * Returns the caller's URL when it is non-empty; otherwise substitutes the
     * mc_share_download_url resource, and any exception during that lookup yields an empty string.
     */
    private static String getShareDownURL(String shareUrl, Context context) {
        if (StringUtil.isEmpty(shareUrl)) {
            try {
                MCResource mcResource = MCResource.getInstance(context);
                shareUrl = context.getResources().getString(
                        mcResource.getStringId("mc_share_download_url"));
            } catch (Exception e) {
                shareUrl = "";
            }
        }
        return shareUrl;
    }

    /**
     * Must match the file the bitmap methods save to: base location + LOCAL_POSITION_DIR +
     * mcshareimage.jpg.
     */
    private static String getImageSharePath(Context context) {
        return MCLibIOUtil.getBaseLocalLocation(context) + LOCAL_POSITION_DIR
                + "mcshareimage.jpg";
    }

    public static void shareContent(String content, String shareUrl,
                                    String smsUrl, Context context) {
        Intent intent = new Intent(context, MCShareAppActivity.class);
        String forumKey = "";
        // If reading the stored forum key throws, the mc_forum_share_key string resource becomes
        // the app key instead.
        try {
            forumKey = SharedPreferencesDB.getInstance(context).getForumKey();
        } catch (Exception e) {
            forumKey = MCResource.getInstance(context).getString(
                    "mc_forum_share_key");
        }
        intent.putExtra("appKey", forumKey);
        intent.putExtra("shareContent", content);
        // An empty shareUrl is replaced here, so callers may pass "" to get the download URL
        // resource.
        intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
        intent.putExtra("smsUrl", smsUrl);
        context.startActivity(intent);
    }

    public static void shareContentWithImageUrl(String content,
                                                String imageUrl, String shareUrl, String smsUrl, Context context) {
        Intent intent = new Intent(context, MCShareAppActivity.class);
        String forumKey = "";
        try {
            forumKey = SharedPreferencesDB.getInstance(context).getForumKey();
        } catch (Exception e) {
            forumKey = MCResource.getInstance(context).getString(
                    "mc_forum_share_key");
        }
        intent.putExtra("appKey", forumKey);
        intent.putExtra("shareContent", content);
        // imageUrl is passed as-is as sharePic; no image file extra is set in this variant.
        intent.putExtra("sharePic", imageUrl);
        intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
        intent.putExtra("smsUrl", smsUrl);
        context.startActivity(intent);
    }

    public static void shareContentWithImageFile(String content,
                                                 String imagePath, String shareUrl, String smsUrl, Context context) {
        MCResource mcResource = MCResource.getInstance(context);

        // imagePath must not be null, since new File(null) throws NullPointerException before the
        // existence check runs.
        File shareFile = new File(imagePath);
        // Directories and missing paths both fall through to the toast branch.
        if (shareFile.exists() && shareFile.isFile()) {
            Intent intent = new Intent(context, MCShareAppActivity.class);
            String forumKey = "";
            try {
                forumKey = SharedPreferencesDB.getInstance(context)
                        .getForumKey();
            } catch (Exception e) {
                forumKey = MCResource.getInstance(context).getString(
                        "mc_forum_share_key");
            }
            intent.putExtra("appKey", forumKey);
            intent.putExtra("shareContent", content);
            // sharePic is an empty string here, whereas the file-and-URL variant below puts the
            // caller's imageUrl.
            intent.putExtra("sharePic", "");
            intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
            intent.putExtra("smsUrl", smsUrl);
            intent.putExtra("shareImageFilePath", imagePath);
            context.startActivity(intent);
        } else {
            // Uses the makeText overload that takes a string resource id, so the message text
            // comes from mc_share_image_empty.
            Toast.makeText(context, mcResource.getStringId("mc_share_image_empty"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareContentWithImageFileAndUrl(String content,
                                                       String imagePath, String imageUrl, String shareUrl, String smsUrl,
                                                       Context context) {
        MCResource mcResource = MCResource.getInstance(context);

        File shareFile = new File(imagePath);
        if (shareFile.exists() && shareFile.isFile()) {
            Intent intent = new Intent(context, MCShareAppActivity.class);
            String forumKey = "";
            try {
                forumKey = SharedPreferencesDB.getInstance(context)
                        .getForumKey();
            } catch (Exception e) {
                forumKey = MCResource.getInstance(context).getString(
                        "mc_forum_share_key");
            }
            intent.putExtra("appKey", forumKey);
            intent.putExtra("shareContent", content);
            // Otherwise identical to shareContentWithImageFile; only this extra differs.
            intent.putExtra("sharePic", imageUrl);
            intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
            intent.putExtra("smsUrl", smsUrl);
            intent.putExtra("shareImageFilePath", imagePath);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, mcResource.getStringId("mc_share_image_empty"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareContentWithBitmap(String content, Bitmap bitmap,
                                              String shareUrl, String smsUrl, Context context) {
        MCResource mcResource = MCResource.getInstance(context);

        if (bitmap != null) {
            // Saves as JPEG at quality 90 under the fixed name mcshareimage.jpg, so each bitmap
            // share overwrites the previous image at that path.
            MCLibIOUtil.saveImageFile(context, bitmap,
                    Bitmap.CompressFormat.JPEG, LOCAL_POSITION_DIR
                            + "mcshareimage.jpg", MCLibIOUtil
                            .getBaseLocalLocation(context), 90);
            Intent intent = new Intent(context, MCShareAppActivity.class);
            String forumKey = "";
            try {
                forumKey = SharedPreferencesDB.getInstance(context)
                        .getForumKey();
            } catch (Exception e) {
                forumKey = MCResource.getInstance(context).getString(
                        "mc_forum_share_key");
            }
            intent.putExtra("appKey", forumKey);
            intent.putExtra("shareContent", content);
            intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
            intent.putExtra("sharePic", "");
            intent.putExtra("smsUrl", smsUrl);
            // getImageSharePath rebuilds the same path the bitmap was just written to.
            intent.putExtra("shareImageFilePath", getImageSharePath(context));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, mcResource.getStringId("mc_share_image_empty"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareContentWithBitmapAndUrl(String content,
                                                    Bitmap bitmap, String imageUrl, String shareUrl, String smsUrl,
                                                    Context context) {
        MCResource mcResource = MCResource.getInstance(context);

        if (bitmap != null) {
            // Same save step as shareContentWithBitmap; this variant differs only in putting
            // imageUrl into sharePic.
            MCLibIOUtil.saveImageFile(context, bitmap,
                    Bitmap.CompressFormat.JPEG, LOCAL_POSITION_DIR
                            + "mcshareimage.jpg", MCLibIOUtil
                            .getBaseLocalLocation(context), 90);
            Intent intent = new Intent(context, MCShareAppActivity.class);
            String forumKey = "";
            try {
                forumKey = SharedPreferencesDB.getInstance(context)
                        .getForumKey();
            } catch (Exception e) {
                forumKey = MCResource.getInstance(context).getString(
                        "mc_forum_share_key");
            }
            intent.putExtra("appKey", forumKey);
            intent.putExtra("shareContent", content);
            intent.putExtra("sharePic", imageUrl);
            intent.putExtra("shareUrl", getShareDownURL(shareUrl, context));
            intent.putExtra("smsUrl", smsUrl);
            intent.putExtra("shareImageFilePath", getImageSharePath(context));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, mcResource.getStringId("mc_share_image_empty"),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
