/*
 * Feeds a list view with announcement rows, each showing the author's icon and name, the subject,
 * start and end dates, a body built from text and image fragments, and a review state that decides
 * which pass or reject controls appear. getView reuses or inflates a row with its holder through
 * getAnnoConvertView and then fills every part of it. Images are requested from
 * asyncTaskLoaderImage only while the picture-mode preference is on, and their callbacks post
 * through mHandler before touching any view. Pressing pass or reject starts an AnnounceAsyncTask
 * with action 1 or 0; on success the model's verify value is changed in place and
 * notifyDataSetChanged redraws the row.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.holder.AnnounceAdapterHolder;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.AnnounceAsyncTask;
import com.brasanix.base.android.ui.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.constant.AnnoConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告Adapter
 */
public class AnnounceListAdapter extends BaseAdapter implements AnnoConstant {

	/**
	 * Rows backing the adapter, stored as given; getView reads the field directly while the count
	 * and item methods go through getAnnoList, and both see the same reference. setAnnoList only
	 * swaps the reference and does not notify the view itself.
	 */
	private List<AnnoModel> annoList;
	private Activity activity;
	private LayoutInflater inflater;
	private AsyncTaskLoaderImage asyncTaskLoaderImage;
	/**
	 * Image callbacks hand their work to this handler, so the view changes run on the handler's
	 * thread rather than on the thread that delivered the callback.
	 */
	private Handler mHandler;
	private MCResource resource;

	public AnnounceListAdapter(Activity activity, MCResource resource,
			List<AnnoModel> annoList, LayoutInflater inflater,
			AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler) {
		super();
		this.activity = activity;
		this.annoList = annoList;
		this.inflater = inflater;
		this.asyncTaskLoaderImage = asyncTaskLoaderImage;
		this.mHandler = mHandler;
		this.resource = resource;
	}

	/**
	 * A recycled view is kept only if its tag holds a holder; a null view or one without a holder
	 * is replaced by a fresh inflation, so getView can always cast the tag.
	 */
	private View getAnnoConvertView(View view) {
		if (view == null) {
			view = inflater.inflate(resource.getLayoutId("mc_forum_apply_announce_item"), null);
			AnnounceAdapterHolder holder = new AnnounceAdapterHolder();
			initAnnounceAdapterHolder(view, holder);
			view.setTag(holder);

		} else {
			AnnounceAdapterHolder holder = (AnnounceAdapterHolder) view.getTag();
			if (holder == null) {
				view = inflater.inflate(resource.getLayoutId("mc_forum_apply_announce_item"), null);
				holder = new AnnounceAdapterHolder();
				initAnnounceAdapterHolder(view, holder);
				view.setTag(holder);
			}
		}
		return view;
	}

	/**
	 * Looks up each child once per inflation, so later binds skip findViewById; the item layout
	 * must contain every one of these ids, because getView uses each holder field without a null
	 * check.
	 */
	private void initAnnounceAdapterHolder(View convertView,
			AnnounceAdapterHolder annoAdapterHolder) {
		annoAdapterHolder.setUserIconImage((ImageView) convertView
				.findViewById(resource.getViewId("mc_forum_user_icon_img")));
		annoAdapterHolder.setUserNameText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_user_name_text")));
		annoAdapterHolder.setAnnoTitleText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_apply_publish_announce_text")));
		annoAdapterHolder.setStartTimeText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_start_time_text")));
		annoAdapterHolder.setEndTimeText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_end_time_text")));
		annoAdapterHolder.setAnnoContentLayout((LinearLayout) convertView
				.findViewById(resource.getViewId("mc_forum_announce_content_layout")));
		annoAdapterHolder.setPassBtn((Button) convertView.findViewById(resource.getViewId("mc_forum_announce_pass_btn")));
		annoAdapterHolder.setNoPassBtn((Button) convertView.findViewById(resource.getViewId("mc_forum_announce_no_pass_btn")));
		annoAdapterHolder.setAlreadyText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_announce_already_pass_text")));
		annoAdapterHolder.setNotPassText((TextView) convertView
				.findViewById(resource.getViewId("mc_forum_announce_not_pass_text")));
	}

	/**
	 * 更新公告的内容图片
	 * 
	 * @param infoUrl
	 * @param topicImage
	 */
	private void updateAnnoContentImage(String infoUrl,
			final ImageView topicImage) {
		// With picture mode off no request is made and the image view keeps whatever the inflated
		// layout gave it.
		if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
			asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
					infoUrl, "320x480"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {

						@Override
						public void onImageLoaded(final Bitmap image,
								String url) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// A null bitmap leaves the view unchanged; no tag check is
									// needed here because content image views are inflated anew on
									// every bind and the old ones were removed.
									if (image != null) {
										topicImage.setImageBitmap(image);
									}
								}
							});
						}
					});
		}
	}

	private LinearLayout updateAnnoContentView(
			List<TopicContentModel> contentList, LinearLayout annoContentLayout) {
		// A null or empty list only removes old children and leaves the visibility as it was.
		// Otherwise old children are removed first, because the layout is reused across rows.
		if (contentList != null && contentList.size() > 0) {
			annoContentLayout.setVisibility(View.VISIBLE);
			annoContentLayout.removeAllViews();
			int contentSize = contentList.size();
			for (int i = 0; i < contentSize; i++) {
				View v = null;
				TopicContentModel topicContentModel = contentList.get(i);
				// Type 0 becomes a text fragment and type 1 an image fragment; any other type
				// leaves v null and is skipped at the addView check.
				if (topicContentModel.getType() == 0) {
					v = inflater.inflate(resource.getLayoutId("mc_forum_reposts_topic_text_item"), null);
					TextView topicText = (TextView) v
							.findViewById(resource.getViewId("mc_forum_topic_info_text"));
					topicText.setText(topicContentModel.getInfor());
					MCFaceUtil.setStrToFace(topicText,
							topicContentModel.getInfor(), activity);
				} else if (topicContentModel.getType() == 1) {
					v = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_img_item"), null);
					ImageView topicImage = (ImageView) v
							.findViewById(resource.getViewId("mc_forum_topic_info_img"));
					// The full address is the base URL followed by the fragment, for example
					// "img/" and "a.jpg" give "img/a.jpg"; when the fragment is empty the image is
					// cleared instead of loaded.
					String infoUrl = topicContentModel.getBaseUrl()
							+ topicContentModel.getInfor();
					if (!StringUtil.isEmpty(topicContentModel.getInfor())) {
						updateAnnoContentImage(infoUrl, topicImage);
					} else {
						topicImage.setImageDrawable(null);
					}
				}
				if (v != null) {
					annoContentLayout.addView(v);
				}
			}
		} else {
			annoContentLayout.removeAllViews();
		}
		return annoContentLayout;
	}

	private void updateUserIconImage(final String iconUrl, final View convertView,
			final ImageView userIcon) {
		// Tags the icon with this URL so a late callback can tell whether the row still shows the
		// same user; the later check compares by reference against this very String object.
		userIcon.setTag(iconUrl);
		if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
			asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(
					iconUrl, "100x100"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {

						@Override
						public void onImageLoaded(final Bitmap image,
								String url) {
							if (image != null) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// The icon is found again through convertView rather than
										// through userIcon, so the tag compared is the one the row
										// holds at the moment the result arrives.
										ImageView iconImg = (ImageView) convertView
												.findViewById(resource.getViewId("mc_forum_user_icon_img"));
										// A recycled bitmap is skipped, since drawing it would
										// throw, and so is one whose row now shows another icon.
										if (image != null
												&& !image.isRecycled() && iconImg.getTag() == iconUrl) {
											iconImg.setBackgroundDrawable(new BitmapDrawable(
													image));
										}
									}
								});
							}
						}
					});
		}
	}

	public List<AnnoModel> getAnnoList() {
		return annoList;
	}

	public void setAnnoList(List<AnnoModel> annoList) {
		this.annoList = annoList;
	}

	@Override
	public int getCount() {
		return getAnnoList().size();
	}

	@Override
	public Object getItem(int position) {
		return getAnnoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The announcement's own id serves as the stable row id.
		return getAnnoList().get(position).getAnnoId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AnnoModel annoModel = annoList.get(position);
		convertView = getAnnoConvertView(convertView);
		AnnounceAdapterHolder holder = (AnnounceAdapterHolder) convertView.getTag();
		// Resets the icon to the default head picture first, so a recycled row does not keep
		// showing the previous author while the new icon loads.
		holder.getUserIconImage().setBackgroundResource(
				resource.getDrawableId("mc_forum_head"));
		updateUserIconImage(annoModel.getIcon(), convertView,
				holder.getUserIconImage());
		// Names of up to 16 characters are shown whole; a longer one, say 20 characters, becomes
		// its first 15 characters plus "...", 18 characters in all.
		if (annoModel.getAuthor().length() <= 16) {
			holder.getUserNameText().setText(annoModel.getAuthor());
		} else {
			holder.getUserNameText().setText(
					annoModel.getAuthor().substring(0, 15) + "...");
		}
		if (!StringUtil.isEmpty(annoModel.getSubject())) {
			holder.getAnnoTitleText().setText(annoModel.getSubject());
		}
		// A date of 0 counts as unset and the text view is not touched; otherwise the millisecond
		// value is formatted as year-month-day in the device's default time zone.
		if (annoModel.getAnnoStartDate() != 0) {
			holder.getStartTimeText().setText(
					new SimpleDateFormat("yyyy-MM-dd").format(new Date(
							annoModel.getAnnoStartDate())));
		}
		if (annoModel.getAnnoEndDate() != 0) {
			holder.getEndTimeText().setText(
					new SimpleDateFormat("yyyy-MM-dd").format(new Date(
							annoModel.getAnnoEndDate())));
		}
		updateAnnoContentView(annoModel.getTopicContentList(),
				holder.getAnnoContentLayout());
		// Verify 0 shows only the not-passed text, 1 only the already-passed text and 2 both
		// action buttons; any other value leaves the four views as the recycled row had them.
		if (annoModel.getVerify() == 0) {
			holder.getPassBtn().setVisibility(View.GONE);
			holder.getNoPassBtn().setVisibility(View.GONE);
			holder.getAlreadyText().setVisibility(View.GONE);
			holder.getNotPassText().setVisibility(View.VISIBLE);
		} else if (annoModel.getVerify() == 1) {
			holder.getPassBtn().setVisibility(View.GONE);
			holder.getNoPassBtn().setVisibility(View.GONE);
			holder.getAlreadyText().setVisibility(View.VISIBLE);
			holder.getNotPassText().setVisibility(View.GONE);
		} else if (annoModel.getVerify() == 2) {
			holder.getPassBtn().setVisibility(View.VISIBLE);
			holder.getNoPassBtn().setVisibility(View.VISIBLE);
			holder.getAlreadyText().setVisibility(View.GONE);
			holder.getNotPassText().setVisibility(View.GONE);

		}
		// Listeners are set on every bind so they capture this row's annoModel, replacing those
		// left from whatever item the recycled view showed before.
		holder.getPassBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Action code 1 with the announcement id narrowed to int asks the task to approve
				// the announcement.
				AnnounceAsyncTask announceAsyncTask = new AnnounceAsyncTask(
						activity, 1, (int) annoModel.getAnnoId());
				announceAsyncTask
						.setTaskExecuteDelegate(new TaskExecuteDelegate() {

							@Override
							public void executeSuccess() {
								Toast.makeText(
										activity,
										resource.getStringId("mc_forum_announce_pass_str"),
										Toast.LENGTH_LONG).show();
								// Changing the cached model lets the redraw switch this row to the
								// already-passed state without reloading data; a failed task
								// changes nothing.
								annoModel.setVerify(1);
								notifyDataSetChanged();
							}

							@Override
							public void executeFail() {

							}
						});
				announceAsyncTask.execute();
			}
		});
		holder.getNoPassBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Action code 0 asks the task to reject the announcement.
				AnnounceAsyncTask announceAsyncTask = new AnnounceAsyncTask(
						activity, 0, (int) annoModel.getAnnoId());
				announceAsyncTask
						.setTaskExecuteDelegate(new TaskExecuteDelegate() {

							@Override
							public void executeSuccess() {
								Toast.makeText(
										activity,
										resource.getStringId("mc_forum_announce_no_pass_str"),
										Toast.LENGTH_LONG).show();
								// After a rejection the redraw shows only the not-passed text for
								// this row.
								annoModel.setVerify(0);
								notifyDataSetChanged();
							}

							@Override
							public void executeFail() {

							}
						});
				announceAsyncTask.execute();
			}
		});
		holder.getUserIconImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the profile of the announcement's author, using the author id rather than
				// the displayed name.
				MCForumHelper.gotoUserInfo(activity, resource, annoModel.getAuthorId());
			}
		});
		return convertView;
	}
}
