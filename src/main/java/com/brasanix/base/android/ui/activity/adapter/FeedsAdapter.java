/*
 * Renders a list of forum activity feed entries as rows, each with the actor's name, a relative
 * time, a sentence built from the entry's type, and the actor's avatar. getView reuses or inflates
 * a row through getFeedConvertView, fills its text through updataContent, starts the avatar load
 * through updateUserIconImage, and then binds click listeners through initFeedActions. Taps route
 * through contentActions either to a user profile or to PostsActivity. The feed list is held by
 * reference and can be swapped with setFeedsList, and loginUserId is refreshed on every row bind.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.FeedsAdapterHolder;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.constant.FeedsConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.DateUtil;

import java.util.List;

public class FeedsAdapter extends BaseAdapter implements FeedsConstant {

	/**
	 * Backing data for the rows, held by reference: getCount and getItem read it directly, so it
	 * is shared with whoever passed it in or read it through getFeedsList.
	 */
	private List<FeedsModel> feedsList;

	private Context context;
	private LayoutInflater inflater;
	private MCResource resource;
	private Handler mHandler;
	private final String TEXT_BLANL = " ";// 文本分隔空格
	private AsyncTaskLoaderImage asyncTaskLoaderImage;
	/**
	 * Re-read from UserServiceImpl on each updataContent call. A value of 0 is treated as nobody
	 * logged in, so the "my" wording is never chosen then.
	 */
	private	long loginUserId;// 当前登陆用户id
	public FeedsAdapter(Context context, LayoutInflater inflater,
			List<FeedsModel> feedsList, Handler mHandler,
			AsyncTaskLoaderImage asyncTaskLoaderImage) {
		this.context = context;
		this.inflater = inflater;
		this.resource = MCResource.getInstance(context);
		this.feedsList = feedsList;
		this.mHandler = mHandler;
		this.asyncTaskLoaderImage = asyncTaskLoaderImage;
	}
	/**
	 * Ftype 4 opens the profile of the object user (oId), ftype 9 opens the actor's own profile
	 * (sId), and every other type opens PostsActivity with oId as the topicId extra. The context
	 * must be an Activity for the first two branches, or the cast throws.
	 */
	private void contentActions(FeedsModel model) {
		if (model.getFtype() == 4L) {
			MCForumHelper.gotoUserInfo((Activity) context, resource,
					model.getoId());
		} else if (model.getFtype() == 9L) {
			MCForumHelper.gotoUserInfo((Activity) context, resource,
					model.getsId());
		} else {
			Intent intent = new Intent(context, PostsActivity.class);
			intent.putExtra("topicId", model.getoId());
			context.startActivity(intent);
		}
	}

	/**
	 * Returns a row view whose tag is always a FeedsAdapterHolder. A recycled view is reused only
	 * if it already carries a holder.
	 */
	private View getFeedConvertView(View convertView) {
		FeedsAdapterHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_home_feeds_item"), null);
			holder = new FeedsAdapterHolder();
			initFeedsAdapterHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (FeedsAdapterHolder) convertView.getTag();
		}

		// Covers a recycled view whose tag is null. It is inflated afresh rather than passing a
		// null holder back to getView.
		if (holder == null) {
			convertView = inflater.inflate(
					resource.getLayoutId("mc_forum_home_feeds_item"), null);
			holder = new FeedsAdapterHolder();
			initFeedsAdapterHolder(convertView, holder);
			convertView.setTag(holder);
		}

		return convertView;
	}

	/**
	 * Listeners are set again on every bind because rows are recycled. Each closure captures the
	 * model of the row currently shown, so a tap acts on that entry and not on an earlier one.
	 */
	private void initFeedActions(FeedsAdapterHolder holder,
			final FeedsModel model) {
		holder.getContentBox().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				contentActions(model);
			}

		});

		holder.getContentText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentActions(model);
			}
		});

		// The avatar always opens the actor's profile (sId), whatever the feed type.
		holder.getIconImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCForumHelper.gotoUserInfo((Activity) context, resource,
						model.getsId());
			}
		});
	}

	/**
	 * Looks up the five child views once per inflated row so later binds skip findViewById.
	 */
	private void initFeedsAdapterHolder(View convertView,
			FeedsAdapterHolder holder) {
		holder.setIconImg((ImageView) convertView.findViewById(resource
				.getViewId("mc_forum_feeds_icon")));
		holder.setContentText((TextView) convertView.findViewById(resource
				.getViewId("mc_forum_trends_content")));
		holder.setNameText((TextView) convertView.findViewById(resource
				.getViewId("mc_forum_trends_name")));
		holder.setTimeText((TextView) convertView.findViewById(resource
				.getViewId("mc_forum_trends_time")));
		holder.setContentBox((LinearLayout) convertView.findViewById(resource
				.getViewId("mc_froum_content_box")));
	}
	/**
	 * Builds the row sentence as a localized label, a space, and the object name (oName), with
	 * some types adding a trailing label. It also stores on the model the actor name length and
	 * the leading label length. For a 3-character label and oName "Hi", the content is the label,
	 * then " Hi", and typeLenth is 3.
	 */
	private void updataContent(FeedsAdapterHolder holder, FeedsModel model) {
		String contentString = "";

		String time = DateUtil.getFormatShortTime(model.getTime());

		UserServiceImpl userServiceImpl = new UserServiceImpl(context);
		loginUserId = userServiceImpl.getLoginUserId();
		holder.getTimeText().setText(time);

		// objectLength is set from sName before the type branch runs, so a null sName throws here
		// for every type.
		model.setObjectLength(model.getsName().length());
		if (model.getFtype() == 1L) {
			holder.getNameText().setText(model.getsName());
			String typeString = context.getResources().getString(
					resource.getStringId("mc_forum_home_publish"));

			model.setTypeLenth(context.getResources().getString(
					resource.getStringId("mc_forum_home_publish")).length());
			contentString = typeString + TEXT_BLANL + model.getoName();
		} else if (model.getFtype() == 2L) {
			holder.getNameText().setText(model.getsName());
			// Replies by the logged-in user, matched on aId, get the "my reply" label; all others
			// get the generic reply label.
			if (loginUserId != 0 && loginUserId == model.getaId()) {
				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_my_reply"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_my_reply"))
						.length());
				contentString = typeString + TEXT_BLANL + model.getoName();
			} else {
				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_reply"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_reply")).length());
				contentString = typeString + TEXT_BLANL + model.getoName();
			}

		} else if (model.getFtype() == 3L) {
			holder.getNameText().setText(model.getsName());

			// The mention sentence keeps the same leading label in both branches and only swaps
			// the trailing label, so typeLenth is set once after the branch.
			if (loginUserId != 0 && loginUserId == model.getaId()) {
				String leadingString = context.getResources().getString(
						resource.getStringId("mc_forum_home_mention1"));
				String trailingString = context.getResources().getString(
						resource.getStringId("mc_forum_home_mention3"));
				contentString = leadingString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + trailingString;
			} else {
				String leadingString = context.getResources().getString(
						resource.getStringId("mc_forum_home_mention1"));
				String trailingString = context.getResources().getString(
						resource.getStringId("mc_forum_home_mention2"));
				contentString = leadingString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + trailingString;
			}

			model.setTypeLenth(context.getResources().getString(
					resource.getStringId("mc_forum_home_mention1")).length());
		} else if (model.getFtype() == 4L) {
			holder.getNameText().setText(model.getsName());
			String typeString = context.getResources().getString(
					resource.getStringId("mc_forum_home_follow"));
			contentString = typeString + TEXT_BLANL + model.getoName();
			model.setTypeLenth(context.getResources().getString(
					resource.getStringId("mc_forum_home_follow")).length());
		} else if (model.getFtype() == 6L) {
			holder.getNameText().setText(model.getsName());
			String typeString = context.getResources().getString(
					resource.getStringId("mc_forum_home_favorite"));
			contentString = typeString + TEXT_BLANL + model.getoName();

			model.setTypeLenth(context.getResources().getString(
					resource.getStringId("mc_forum_home_favorite")).length());
		} else if (model.getFtype() == 7L) {
			holder.getNameText().setText(model.getsName());
			// Types 7 and 8 share the post label and differ only in the trailing label (top versus
			// enssence).
			if (loginUserId != 0 && loginUserId == model.getaId()) {
				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_my_post"));
				String elseString = context.getString(resource
						.getStringId("mc_forum_home_top"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_my_post"))
						.length());
				contentString = typeString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + elseString;
			} else {
				String typeString = context.getString(resource
						.getStringId("mc_forum_home_post"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_post")).length());
				String elseString = context.getString(resource
						.getStringId("mc_forum_home_top"));
				contentString = typeString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + elseString;
			}
		} else if (model.getFtype() == 8L) {
			holder.getNameText().setText(model.getsName());
			if (loginUserId != 0 && loginUserId == model.getaId()) {

				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_my_post"));
				String elseString = context.getString(resource
						.getStringId("mc_forum_home_enssence"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_my_post"))
						.length());
				contentString = typeString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + elseString;
			} else {
				String typeString = context.getString(resource
						.getStringId("mc_forum_home_post"));
				model.setTypeLenth(context.getResources().getString(
						resource.getStringId("mc_forum_home_post")).length());
				String elseString = context.getString(resource
						.getStringId("mc_forum_home_enssence"));
				contentString = typeString + TEXT_BLANL + model.getoName()
						+ TEXT_BLANL + elseString;
			}
		} else if (model.getFtype() == 9L) {
			holder.getNameText().setText(model.getsName());
			String typeString = context.getResources().getString(
					resource.getStringId("mc_forum_home_register"));
			contentString = typeString;

		} else if (model.getFtype() == 10L) {
			holder.getNameText().setText(model.getsName());
			String typeString = context.getResources().getString(
					resource.getStringId("mc_forum_home_poll_publish"));
			contentString = typeString + TEXT_BLANL + model.getoName();

		}else if(model.getFtype()==11L){
			 holder.getNameText().setText(model.getsName());
			if (loginUserId != 0 && loginUserId == model.getaId()) {
				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_my_poll_reply"));
				contentString = typeString+TEXT_BLANL + model.getoName();
			} else{
				String typeString = context.getResources().getString(
						resource.getStringId("mc_forum_home_poll_reply"));
				contentString = typeString +TEXT_BLANL + model.getoName();
			}
		
	 }
		// Line breaks are stripped so the whole sentence stays on one line. Any ftype not matched
		// above, such as 5, leaves contentString empty, so the content text is cleared.
		String htmlContenString = contentString.replaceAll("\n", "");
		holder.getContentText().setText(htmlContenString);
	}

	/**
	 * Loads the avatar only when the picture-mode preference is on. Otherwise the default head
	 * drawable set by getView stays in place.
	 */
	private void updateUserIconImage(String iconUrl, View convertView,
			final ImageView userIconImg) {

		// A fresh token tags the ImageView for this bind. If the row is recycled and rebound
		// before the download ends, the tag no longer matches and the stale bitmap is dropped.
		final Object loadToken = new Object();
		userIconImg.setTag(loadToken);
		if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
			asyncTaskLoaderImage.loadAsync(
					AsyncTaskLoaderImage.formatUrl(iconUrl, "100x100"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap image,
								String imageUrl) {
							if (image != null) {
								// The view update is posted through mHandler rather than applied
								// directly inside the loader callback.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (image != null
												&& userIconImg.getTag() == loadToken) {
											userIconImg
													.setBackgroundDrawable(new BitmapDrawable(
															image));
										}
									}
								});
							}

						}
					});
		}
	}

	@Override
	public int getCount() {
		return feedsList.size();
	}

	public List<FeedsModel> getFeedsList() {
		return feedsList;
	}

	@Override
	public Object getItem(int position) {
		return feedsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not stay with an entry if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedsModel model = feedsList.get(position);

		convertView = getFeedConvertView(convertView);// 获取convertView

		FeedsAdapterHolder holder = (FeedsAdapterHolder) convertView.getTag();// 通过convertView获取holder

		updataContent(holder, model);

		// LinkMovementMethod lets any ClickableSpan in the content text receive taps.
		holder.getContentText().setMovementMethod(
				LinkMovementMethod.getInstance());

		// The default head is set before the async load so a recycled row does not keep showing
		// the previous user's avatar while the new one loads.
		holder.getIconImg().setBackgroundResource(
				resource.getDrawableId("mc_forum_head"));
		updateUserIconImage(model.getIconUrl(), convertView,
				holder.getIconImg());

		initFeedActions(holder, model);

		return convertView;

	}


	/**
	 * Replaces the list reference only. The caller must notify the adapter for the rows to redraw.
	 */
	public void setFeedsList(List<FeedsModel> feedsList) {
		this.feedsList = feedsList;
	}

	/**
	 * A ClickableSpan that forwards its onClick to a wrapped View.OnClickListener, so one listener
	 * can serve both a span and a view.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	
}
