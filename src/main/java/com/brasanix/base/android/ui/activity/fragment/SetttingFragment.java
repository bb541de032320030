/*
 * Settings screen that builds its buttons from named layout resources and wires each one to a
 * settings action. Notification and picture-mode toggles read their current flag from PostsService
 * or SharedPreferencesDB, show it as one of two drawables, and flip both the drawable and the
 * stored flag on click. Clear-cache and logout are handed to an outside ClearCacheClickListener,
 * and the update check reports back through an injected Handler. initData must run before
 * initViews and initWidgetActions, since both use activity and postsService, and initWidgetActions
 * needs the buttons that initViews finds.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.AboutActivity;
import com.brasanix.base.android.ui.activity.UserMyPwdActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.update.android.os.service.UpdateNoticeOSService;
import com.brasanix.update.android.os.service.helper.UpdateOSServiceHelper;

import java.util.List;

public class SetttingFragment extends BaseFragment {

	private Button modificationPasswordBtn;
	private Button replyNotificationFlagBtn;
	private Button picModeBtn;
	private Button clearCacheBth;
	private Button backBtn;
	private Button RecomAppBtn;
	private Button MentionFriendNotificationFlagBtn;
	private PostsService postsService;
	private Button updateBtn;
	/**
	 * Injected through setmHandler and used only by the update callback to post UI work. It must
	 * be set before the update button is pressed, or the callback dereferences null.
	 */
	private Handler mHandler;
	/**
	 * Optional host callback. When it is unset, the clear-cache button and the logout confirmation
	 * do nothing.
	 */
	private ClearCacheClickListener clearCacheClickListener;
	private Button aboutBtn;
	private Button logoutBtn;
	private Activity activity;

	@Override
	protected void initData() {
		activity = getActivity();
		postsService = new PostsServiceImpl(activity);
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates with a null root, so the layout is not attached here. onCreateView later
		// returns this same view field.
		view = inflater.inflate(
				mcResource.getLayoutId("mc_forum_settting_fragment"), null);
		modificationPasswordBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_modification_password_btn"));
		replyNotificationFlagBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_user_reply_notification_flag_btn"));
		picModeBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_pic_mode_btn"));
		clearCacheBth = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_clear_cache_btn"));
		backBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_back_btn"));
		RecomAppBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_recom_app_btn"));
		MentionFriendNotificationFlagBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_mention_friend_notification_flag_btn"));
		updateBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_update_btn"));
		aboutBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_about_btn"));
		logoutBtn = (Button) view.findViewById(mcResource
				.getViewId("mc_forum_logout_btn"));

		// The mention-notification toggle is hidden when MCForumHelper reports that the @-reply
		// feature is off for this activity.
		if (!MCForumHelper.setAtReplyMessageFragment(activity)) {
			MentionFriendNotificationFlagBtn.setVisibility(View.GONE);
		}
		// The whole picture-mode box is hidden, not just its button, when the no-picture model
		// applies.
		if (MCForumHelper.onNoPicModel(activity)) {
			view.findViewById(
					mcResource.getViewId("mc_forum_pic_mode_Box")).setVisibility(View.GONE);
		}
		// 用户只接收回复,@消息提醒
		if (postsService.getReplyNotificationFlag()) {
			replyNotificationFlagBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_2"),
							0);
		} else {
			replyNotificationFlagBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_1"),
							0);

		}
		// Uses the same drawable pairing as the reply toggle: true shows select3_2.
		if (postsService.getMentionFriendNotificationFlag()) {
			MentionFriendNotificationFlagBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_2"),
							0);
		} else {
			MentionFriendNotificationFlagBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_1"),
							0);

		}

		// Picture mode uses the pair reversed: a true flag shows select3_1, and the click handler
		// keeps that mapping.
		if (SharedPreferencesDB.getInstance(getActivity()).getPicModeFlag()) {
			picModeBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_1"),
							0);

		} else {
			picModeBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							mcResource
									.getDrawableId("mc_forum_select3_2"),
							0);
		}
		return view;
	}

	@Override
	protected void initWidgetActions() {
		modificationPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserMyPwdActivity.class);
				startActivity(intent);
			}
		});

		replyNotificationFlagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the stored flag on each click rather than the shown drawable, so the
				// service flag decides the new state. For example, stored true becomes false with
				// select3_1.
				if (postsService.getReplyNotificationFlag()) {
					replyNotificationFlagBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									mcResource
											.getDrawableId("mc_forum_select3_1"),
									0);
					postsService.setReplyNotificationFlag(false);
				} else {
					replyNotificationFlagBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									mcResource
											.getDrawableId("mc_forum_select3_2"),
									0);
					postsService.setReplyNotificationFlag(true);
				}
			}
		});

		clearCacheBth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null-checked through the getter, then called through the field. Both refer to
				// the same listener.
				if (getClearCacheClickListener() != null) {
					clearCacheClickListener.onClearCacheClick(v);
				}

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();

			}
		});
		RecomAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each resource lookup has its own try, so a missing string leaves only that value
				// empty and the share still goes ahead.
				String defaultShareUrl = "";
				try {
					defaultShareUrl = getString(mcResource
							.getStringId("mc_share_download_url"));
				} catch (Exception e) {
				}
				String content = "";
				try {
					content = getString(mcResource
							.getStringId("mc_forum_default_share_content"));
				} catch (Exception e) {
				}
				String picUrl = "";
				try {
					picUrl = getString(mcResource
							.getStringId("mc_forum_default_share_pic_url"));
				} catch (Exception e) {
				}

				MCForumLaunchShareHelper.getDefaultShareUrl(activity);

				Bitmap bitmap = null;
				// Decoding failures are swallowed, which leaves bitmap null and sends the share
				// down the text-only path below.
				try {
					bitmap = BitmapFactory.decodeResource(getResources(),
							mcResource.getDrawableId("mc_forum_share_img"));
				} catch (Exception e) {
				}

				// The bitmap share runs only when both a picture URL string exists and the image
				// decoded. If either is missing, for example when mc_forum_default_share_pic_url
				// is absent, shareContent sends text and the download URL only.
				if (!StringUtil.isEmpty(picUrl) && bitmap != null) {
					MCForumLaunchShareHelper.shareContentWithBitmapAndUrl(
							content, bitmap, picUrl, defaultShareUrl, "",
							activity);
				} else {
					MCForumLaunchShareHelper.shareContent(content,
							defaultShareUrl, "", activity);
				}
			}
		});

		MentionFriendNotificationFlagBtn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Same read-then-flip pattern as the reply toggle, applied to the mention
						// flag in PostsService.
						if (postsService.getMentionFriendNotificationFlag()) {
							MentionFriendNotificationFlagBtn
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											0,
											mcResource
													.getDrawableId("mc_forum_select3_1"),
											0);
							postsService
									.setMentionFriendNotificationFlag(false);
						} else {
							MentionFriendNotificationFlagBtn
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											0,
											mcResource
													.getDrawableId("mc_forum_select3_2"),
											0);
							postsService.setMentionFriendNotificationFlag(true);
						}
					}
				});

		picModeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling takes effect only when the Wi-Fi network is not CONNECTED. While on
				// Wi-Fi a click changes neither the flag nor the drawable.
				ConnectivityManager connManager = (ConnectivityManager) activity
						.getSystemService(activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi.getState() != NetworkInfo.State.CONNECTED) {
					// A true flag is switched to false and shown with select3_2. The else branch
					// does the reverse.
					if (SharedPreferencesDB.getInstance(getActivity())
							.getPicModeFlag()) {
						picModeBtn
								.setCompoundDrawablesWithIntrinsicBounds(
										0,
										0,
										mcResource
												.getDrawableId("mc_forum_select3_2"),
										0);
						SharedPreferencesDB.getInstance(getActivity())
								.setPicModeFlag(false);
					} else {
						picModeBtn
								.setCompoundDrawablesWithIntrinsicBounds(
										0,
										0,
										mcResource
												.getDrawableId("mc_forum_select3_1"),
										0);
						SharedPreferencesDB.getInstance(getActivity())
								.setPicModeFlag(true);
					}
				}

			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The progress dialog is shown before the service starts, and only the callback
				// closes it.
				final ProgressDialog dialog = new ProgressDialog(activity);
				dialog.setMessage(getResources().getString(
						mcResource.getStringId("mc_forum_update_loding")));
				dialog.show();

				UpdateOSServiceHelper.startUpdateNoticeService(activity,
						new UpdateNoticeOSService.UpdateCallBack() {

							@Override
							public void updateResult(final boolean isUpdate) {
								// UI work is posted through mHandler so that the dialog and toast
								// are touched on the handler's thread, whichever thread the
								// callback arrives on.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Both outcomes cancel the dialog. Only a false result
										// also shows the mc_forum_update_new toast.
										if (isUpdate) {
											dialog.cancel();
										} else {
											dialog.cancel();
											Toast toast = Toast.makeText(
													activity,
													getResources()
															.getString(
																	mcResource
																			.getStringId("mc_forum_update_new")),
													Toast.LENGTH_LONG);
											toast.show();
										}
									}
								});
							}
						});
			}
		});

		aboutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Starts the screen through the captured activity rather than the fragment.
				Intent intent = new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
				
			}
		});
		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Logout asks for confirmation first. The negative button has no listener, so it
				// only dismisses the dialog, and the positive button receives a string resource id
				// instead of text.
				new AlertDialog.Builder(activity)
						.setMessage(
								getResources()
										.getString(
												mcResource.getStringId("mc_forum_logout_dialog")))
						.setNegativeButton(getResources().getString(mcResource.getStringId("mc_forum_dialog_cancel")), null)
						.setPositiveButton(
								mcResource.getStringId("mc_forum_dialog_confirm"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// The listener gets the original logout button view, which
										// is why v is declared final.
										if (getClearCacheClickListener() != null) {
											clearCacheClickListener
													.onUserLogoutClick(v);
										}

									}
								}

						).show();

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Ignores the value returned by super and returns the view field that initViews fills.
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	public interface ClearCacheClickListener {
		public void onClearCacheClick(View v);

		public void onUserLogoutClick(View v);
	}

	public ClearCacheClickListener getClearCacheClickListener() {
		return clearCacheClickListener;
	}

	@Override
	protected List<String> getAllImageURL() {
		// Returns null because no image URLs are reported for this screen.
		return null;
	}

	public void setClearCacheClickListener(
			ClearCacheClickListener clearCacheClickListener) {
		this.clearCacheClickListener = clearCacheClickListener;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
