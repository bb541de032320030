/*
 * Turns error codes from server replies, plus a few local failure tags, into localized message
 * text looked up by string-resource name through MCResource. The single static method compares the
 * code for an exact string match in a fixed chain. It returns "" when the code is empty, and the
 * generic unknown-error text for any other unmatched code. One code also clears the stored user
 * access as a side effect.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;

import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.StringUtil;

public class MCForumErrorUtil implements BaseReturnCodeConstant {
	/**
	 * title:错误码转错误提示
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String convertErrorCode(Context context, String errorCode) {
		MCResource resource = MCResource.getInstance(context);
		// Returned unchanged only when no branch matches and StringUtil.isEmpty reports the code
		// as empty.
		String errorCodeDesc = "";
		// errorCode must not be null, because equals is called on it before any emptiness check.
		// "connection_fail" and "upload_images_fail" are local tags, not numeric server codes.
		if (errorCode.equals("connection_fail")) {
			// MCResource.getString yields "" when the named string is missing, so a bad resource
			// name here gives an empty message rather than an exception.
			errorCodeDesc = resource.getString("mc_forum_connection_fail");
		} else if (errorCode.equals("upload_images_fail")) {
			errorCodeDesc = resource.getString("mc_forum_uplode_imgae_fail");
		}else if (errorCode.equals("-2")) {
			errorCodeDesc = resource.getString("mc_forum_other_error");
		}else if (errorCode.equals("-1")) {
			errorCodeDesc = resource.getString("mc_forum_json_error");
		}else if (errorCode.equals("01500001")) {
			errorCodeDesc = resource.getString("mc_forum_no_permission_tag");
		}else if (errorCode.equals("01500002")) {
			errorCodeDesc = resource.getString("mc_forum_no_permission");
		}else if (errorCode.equals("01010008")) {
			errorCodeDesc = resource.getString("mc_forum_pwd_no_same");
		}else if (errorCode.equals("01010010")) {
			errorCodeDesc = resource.getString("mc_forum_token_invalid");
		}else if (errorCode.equals("01010005")) {
			errorCodeDesc = resource.getString("mc_forum_user_not_exist");
		}else if (errorCode.equals("01010007")) {
			errorCodeDesc = resource.getString("mc_forum_new_user_not_exist");
		}else if (errorCode.equals("01010000")) {
			errorCodeDesc = resource.getString("mc_forum_user_pwd_error");
		}else if (errorCode.equals("01020005")) {
			errorCodeDesc = resource.getString("mc_forum_user_nick_repeat");
		}else if (errorCode.equals("01020008")) {
			errorCodeDesc = resource.getString("mc_forum_email_exist");
		}else if (errorCode.equals("01050005")) {
			errorCodeDesc = resource.getString("mc_forum_repeat_favorit");
		}else if (errorCode.equals("01100000")) {
			errorCodeDesc = resource.getString("mc_forum_key_invalid");
		}else if (errorCode.equals("01500200")) {
			errorCodeDesc = resource.getString("mc_forum_sdk_type_version_too_low");
		}else if (errorCode.equals("99999999")) {
			errorCodeDesc = resource.getString("mc_forum_unknow_error");
		}else if (errorCode.equals("01040007")) {
			errorCodeDesc = resource.getString("mc_forum_subject_no_exist");
		}else if (errorCode.equals("01040214")) {
			errorCodeDesc = resource.getString("mc_forum_delete_topic_fail");
		}else if (errorCode.equals("01040215")) {
			errorCodeDesc = resource.getString("mc_forum_delete_reply_fail");
		}else if (errorCode.equals("01040216")) {
			errorCodeDesc = resource.getString("mc_forum_update_topic_fail");
		}else if (errorCode.equals("01040213")) {
			errorCodeDesc = resource.getString("mc_forum_update_reply_fail");
		}else if (errorCode.equals("06010005")) {
			errorCodeDesc = resource.getString("mc_forum_no_keywords");
		}else if (errorCode.equals("01080015")) {
			errorCodeDesc = resource.getString("mc_forum_error_black_user_send_msg");
		}else if (errorCode.equals("01040015")) {
			errorCodeDesc = resource.getString("mc_forum_error_poll_posts");
		}else if (errorCode.equals("01040016")) {
			errorCodeDesc = resource.getString("mc_forum_error_poll_posts_deadtime");
		}else if (errorCode.equals("01010009")) {
			errorCodeDesc = resource.getString("mc_forum_not_login_warn");
		}else if (errorCode.equals("01140101")) {
			errorCodeDesc = resource.getString("mc_forum_already_report_warn");
		}else if (errorCode.equals("01010020")) {
			errorCodeDesc = resource.getString("mc_forum_error_user_banned");
		}else if (errorCode.equals("01010021")) {
			errorCodeDesc = resource.getString("mc_forum_error_user_shielded");
		}else if (errorCode.equals("01140102")) {
			errorCodeDesc = resource.getString("mc_forum_report_post_safety_warn");
		}else if (errorCode.equals("01000000")) {
			errorCodeDesc = resource.getString("mc_forum_error_maintain");
		}else if (errorCode.equals("01040101")) {
			errorCodeDesc = resource.getString("mc_forum_error_publish_sensitive_word");
		}else if (errorCode.equals("01000003")) {
			errorCodeDesc = resource.getString("mc_forum_error_operation_failure");
		}else if (errorCode.equals("01000002")) {
			errorCodeDesc = resource.getString("mc_forum_error_requeset_parameter");
		}else if (errorCode.equals("01040030")) {
			errorCodeDesc = resource.getString("mc_forum_error_topic_close");
		}else if (errorCode.equals("01500003")) {
			errorCodeDesc = resource.getString("mc_forum_to_oneself");
		}else if (errorCode.equals("15010001")) {
			errorCodeDesc = resource.getString("mc_forum_error_anno_max");
		}else if (errorCode.equals("01500004")) {
			errorCodeDesc = resource.getString("mc_forum_error_permission_lower");
		}else if (errorCode.equals("01020038")) {
			errorCodeDesc = resource.getString("mc_forum_error_user_accounts_close");
		}else if (errorCode.equals("01020037")) {
			errorCodeDesc = resource.getString("mc_forum_error_user_accounts_delete");
		}else if (errorCode.equals("01020021")) {
			errorCodeDesc =resource.getString("mc_forum_error_is_black_of_manager");
			// This lookup is not read-only: on this code it also removes the stored user access,
			// and it does so again on every call with the same code.
			SharedPreferencesDB.getInstance(context).removeUserAccess();
		} else if (errorCode.equals("01500005")) {
			errorCodeDesc =resource.getString("mc_forum_error_moderator_cancel_shielded");
		} else if (errorCode.equals("01500006")) {
			errorCodeDesc =resource.getString("mc_forum_error_moderator_cancel_banned");
		}else if (!StringUtil.isEmpty(errorCode)) {
			errorCodeDesc = resource.getString("mc_forum_unknow_error");
		}
		return errorCodeDesc;
	}
}
