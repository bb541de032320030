/*
 * Renders each TopicModel in the held list as a forum topic row, and opens PostsActivity with that
 * topic's details when the row is tapped. getView gets a row from getTopicConvertView, which
 * reuses or inflates it and keeps its child views in a TopicAdapterHolder stored as the view tag.
 * getView then fills in the nickname, board, reply/hit counts, marked title, thumbnail, location
 * line and voice icon. Thumbnails load through the shared AsyncTaskLoaderImage. Each result is
 * applied through mHandler only if the ImageView's tag still equals the requested URL, so a
 * recycled row does not show another topic's picture.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.TopicAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class HomeTopicListAdapter extends BaseAdapter implements
		PostsApiConstant, MCConstant {

	private int pageSize;
	private Activity activity;
	private List<TopicModel> topicList;
	private HashMap<Integer, List<AdModel>> adHashMap;
	private String boardName;
	private Handler mHandler;
	private AsyncTaskLoaderImage asyncTaskLoaderImage;
	private LayoutInflater inflater;
	private MCResource resource;
	private MCAdHelper mcAdHelper;
	/**
	 * Spacing put between the location text and the distance string in the location line.
	 */
	private final String TEXT_BLANL = "   ";

	public HomeTopicListAdapter(Activity activity, List<TopicModel> topicList,
			String boardName, Handler mHandler, LayoutInflater inflater,
			MCAdHelper mcAdHelper, int pageSize,
			AsyncTaskLoaderImage asyncTaskLoaderImage) {
		this.activity = activity;
		this.topicList = topicList;
		this.inflater = inflater;
		this.boardName = boardName;
		this.mHandler = mHandler;
		this.resource = MCResource.getInstance(activity);
		this.mcAdHelper = mcAdHelper;
		this.pageSize = pageSize;
		this.asyncTaskLoaderImage = asyncTaskLoaderImage;
	}

	/**
	 * Returns a row view that always carries a TopicAdapterHolder tag. A holder is built when
	 * convertView is null, and also when a recycled view has no holder.
	 */
	private View getTopicConvertView(View convertView) {
		View view;
		TopicAdapterHolder holder;

		if (convertView == null) {
			view = inflater.inflate(
					resource.getLayoutId("mc_forum_topic_item"), null);
			holder = new TopicAdapterHolder();
			initTopicAdapterHolder(view, holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TopicAdapterHolder) convertView.getTag();
		}

		// Handles a recycled view whose tag is not a holder. That view is discarded and a fresh
		// row is inflated, so getView can always read the holder from the tag.
		if (holder == null) {
			view = inflater.inflate(
					resource.getLayoutId("mc_forum_topic_item"), null);
			holder = new TopicAdapterHolder();
			initTopicAdapterHolder(view, holder);
			view.setTag(holder);
		}

		return view;
	}

	private void initTopicAdapterHolder(View view, TopicAdapterHolder holder) {
		holder.setPreviewImage((ImageView) view.findViewById(resource
				.getViewId("mc_forum_thumbnail_img")));
		holder.setTopicLastUpdateTimeText((TextView) view.findViewById(resource
				.getViewId("mc_forum_last_update_time_text")));
		holder.setTopicPublishUserText((TextView) view.findViewById(resource
				.getViewId("mc_forum_nickname_text")));
		holder.setTopicReplyHitText((TextView) view.findViewById(resource
				.getViewId("mc_forum_reply_hit_text")));
		holder.setTopicTitleText((TextView) view.findViewById(resource
				.getViewId("mc_forum_topic_title_text")));
		holder.setTopIconImage((ImageView) view.findViewById(resource
				.getViewId("mc_forum_top_icon_img")));

		holder.setLocationBox((LinearLayout) view.findViewById(resource
				.getViewId("mc_forum_location_box")));
		holder.setLocationText((TextView) view.findViewById(resource
				.getViewId("mc_forum_location_text")));
		
		holder.setTopicVoiceImg((ImageView) view.findViewById(resource.getViewId("mc_forum_topic_voice_img")));
	}

	/**
	 * Loads a 100x100 thumbnail only when the picture-mode flag in SharedPreferencesDB is set.
	 * Otherwise the placeholder that getView set stays in place.
	 */
	private void updateThumbnailImage(String url, final ImageView imageView) {
		final String requestUrl = url;
		// The tag is set before the request, so a later bind of this recycled ImageView to another
		// URL makes this load's tag check fail.
		imageView.setTag(requestUrl);
		SharedPreferencesDB sharedPrefrncesDB = SharedPreferencesDB
				.getInstance(activity);
		if (sharedPrefrncesDB.getPicModeFlag()) {
			asyncTaskLoaderImage.loadAsync(
					AsyncTaskLoaderImage.formatUrl(url, "100x100"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap image,
								String url) {
							if (image != null) {
								// The view update is posted through mHandler. The tag is compared
								// when the Runnable runs, so a row rebound between load and post
								// is left alone.
								mHandler.post(new Runnable() {
									public void run() {
										if (image != null
												&& requestUrl.equals(imageView.getTag())) {
											imageView.setVisibility(View.VISIBLE);
											imageView.setImageBitmap(image);
										}
									}
								});
							}
						}
					});
		}

	}

	public HashMap<Integer, List<AdModel>> getAdHashMap() {
		return adHashMap;
	}

	@Override
	public int getCount() {
		return getTopicList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTopicList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The topic's own id is used as the item id, not the position.
		return getTopicList().get(position).getTopicId();
	}

	public List<TopicModel> getTopicList() {
		return topicList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MCLogUtil.i("HomeTopicListAdapter", "position = " + position);

		final TopicModel topicModel = getTopicList()
				.get(position);
		View view = getTopicConvertView(convertView);
		TopicAdapterHolder holder = (TopicAdapterHolder) view.getTag();
		// A nickname of up to 7 characters is shown whole. A longer one keeps its first six
		// characters plus "...", so "abcdefgh" becomes "abcdef...".
		if (topicModel.getUserNickName().length() <= 7) {
			holder.getTopicPublishUserText().setText(
					topicModel.getUserNickName());
		} else {
			holder.getTopicPublishUserText().setText(
					topicModel.getUserNickName().substring(0, 6) + "...");
		}

		// The board name goes into the last-update-time view, in brackets. Names over 4 characters
		// are cut to 4, so "Photography" becomes "[Phot...]".
		if (topicModel.getBoardName().length() <= 4) {
			holder.getTopicLastUpdateTimeText().setText(
					"[" + topicModel.getBoardName() + "]");
		} else {
			holder.getTopicLastUpdateTimeText().setText(
					"[" + topicModel.getBoardName().substring(0, 4) + "...]");
		}

		String boardText;
		// A negative hit count blanks the reply/hit text. Otherwise index is the digit count of
		// the reply number, so only that part is highlighted: 12 replies and 345 hits give
		// "12/345" with characters 0 to 2 colored.
		if (topicModel.getHitCount() >= 0) {
			int index = ("" + topicModel.getReplieCount()).length();
			boardText = topicModel.getReplieCount() + "/"
					+ topicModel.getHitCount();
			MCColorUtil.setTextViewPart(activity,
					holder.getTopicReplyHitText(), boardText,
					0, index,
					"mc_forum_text_hight_color");
		} else {
			holder.getTopicReplyHitText().setText("");
		}

		// The sticky icon shows only inside TopicListFragmentActivity, and only for topics whose
		// top value is 1.
		if (activity instanceof TopicListFragmentActivity) {
			if (topicModel.getTop() == 1) {
				holder.getTopIconImage().setVisibility(View.VISIBLE);
			} else {
				holder.getTopIconImage().setVisibility(View.GONE);
			}
		} else {
			holder.getTopIconImage().setVisibility(View.GONE);
		}

		String topicTitle = "";

		// Builds the highlighted prefix. When a topic is both hot and essence, the essence mark
		// comes first and the hot mark after it.
		if (topicModel.getHot() == 1 && topicModel.getEssence() == 1) {
			topicTitle = activity.getResources().getString(
					resource.getStringId("mc_forum_essence_posts_mark"))
					+ activity.getResources().getString(
							resource.getStringId("mc_forum_hot_posts_mark"));
		} else if (topicModel.getHot() == 1) {
			topicTitle = activity.getResources().getString(
					resource.getStringId("mc_forum_hot_posts_mark"));
		} else if (topicModel.getEssence() == 1) {
			topicTitle = activity.getResources().getString(
					resource.getStringId("mc_forum_essence_posts_mark"));
		}

		// Type 1 topics also get the bracketed poll label. It is added before index is taken, so
		// it falls inside the highlighted span.
		if (topicModel.getType() == 1) {
			topicTitle += "["
					+ activity.getResources().getString(
							resource.getStringId("mc_forum_poll")) + "]";
		}

		// length of the highlighted mark prefix
		int index = topicTitle.length();
		topicTitle += topicModel.getTitle();

		holder.getTopicTitleText().setText(topicTitle);
		MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
				topicTitle, 0, index,
				"mc_forum_text_hight_color");

		// A null or blank picture path hides the image and clears its tag. This also makes any
		// load still pending for this recycled view fail its tag check.
		if (topicModel.getPicPath() == null
				|| topicModel.getPicPath().trim().equals("")) {
			holder.getPreviewImage().setTag(null);
			holder.getPreviewImage().setVisibility(View.GONE);
		} else {
			holder.getPreviewImage().setVisibility(View.VISIBLE);
			// Shows the placeholder drawable while the real thumbnail loads.
			holder.getPreviewImage().setImageResource(
					resource.getDrawableId("mc_forum_x_img"));
			updateThumbnailImage(topicModel.getBaseUrl()
					+ topicModel.getPicPath(), holder.getPreviewImage());
		}

		// The location box is hidden only when the location is empty and the distance is negative.
		// If either one is present, the box is shown.
		if (StringUtil.isEmpty(topicModel.getLocation())
				&& topicModel.getDistance() < 0) {
			holder.getLocationBox().setVisibility(View.GONE);
		} else {
			holder.getLocationBox().setVisibility(View.VISIBLE);

			String locationText = topicModel.getLocation();
			// Integer division picks the format. A distance under 1000 (range 0) uses str1 with
			// the raw distance; 2500 gives range 2 and uses str2 with "2".
			int range = topicModel.getDistance() / 1000;
			String rangeStr;
			if (range == 0) {
				rangeStr = MCStringBundleUtil
						.resolveString(
								resource.getStringId("mc_forum_surround_distance_str1"),
								"" + topicModel.getDistance(), activity);
			} else {
				rangeStr = MCStringBundleUtil
						.resolveString(
								resource.getStringId("mc_forum_surround_distance_str2"),
								"" + range, activity);
			}
			locationText += TEXT_BLANL + rangeStr;
			holder.getLocationText().setText(locationText);

			// Colors the part after the location text in the unapparent color, that is the spacing
			// and the distance string.
			MCColorUtil.setTextViewPart(activity,
					holder.getLocationText(), locationText,
					topicModel.getLocation().length(),
					locationText.length(), "mc_forum_text_unapparent_color");
		}
		
		// Upload type 2 shows the voice icon. Any other value hides it.
		if (topicModel.getUploadType() == 2) {
			holder.getTopicVoiceImg().setVisibility(View.VISIBLE);
		} else {
			holder.getTopicVoiceImg().setVisibility(View.GONE);
		}

		// A new listener is set on each bind and captures this position's topicModel, replacing
		// the listener from the row's earlier binding.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, PostsActivity.class);

				intent.putExtra("boardId", topicModel.getBoardId());
				// This board name comes from the adapter's constructor argument, not from the
				// topic, unlike boardId just above.
				intent.putExtra("boardName", boardName);
				intent.putExtra("topicId", topicModel.getTopicId());
				intent.putExtra("topicUserId", topicModel.getUserId());
				intent.putExtra("baseUrl", topicModel.getBaseUrl());
				intent.putExtra("thumbnailImageUrl", topicModel.getPicPath());
				intent.putExtra("type", topicModel.getType());
				intent.putExtra("topic_stick", topicModel.getTop());
				intent.putExtra("topic_essence", topicModel.getEssence());
				intent.putExtra("close", topicModel.getStatus());

				activity.startActivity(intent);
			}
		});
		return view;
	}

	public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
		this.adHashMap = adHashMap;
	}

	public void setTopicList(List<TopicModel> topicList) {
		this.topicList = topicList;
	}

}
