/*
 * Builds Android ad views from lists of AdModel: text templates, one or two image slots (GIF or
 * bitmap), and a single big image. Each public create method inflates a layout. Text templates are
 * filled at once through initTextViewBox and setText. Image templates start async loads whose
 * callbacks post view changes through the handler, size the image against the screen and then show
 * the container. Display and click tracking both go through checkUrl, which fires tracking URLs on
 * background threads and records shown ads per exhibition key in static maps. Clicks go through
 * onClickListener, which picks the download page, the dialer or SMS from the ad's gt value.
 */
package com.brasanix.ad.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.api.BaseRestfulApiRequester;
import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdExhibitionStatusModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.BitmapModel;
import com.brasanix.ad.android.model.GifModel;
import com.brasanix.ad.android.model.NoGifModel;
import com.brasanix.ad.android.model.ResUrlModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.BitmapUtil;
import com.brasanix.ad.android.util.ImageCache;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.PhoneUtil;
import com.brasanix.ad.android.util.gif.GifCache;
import com.brasanix.ad.android.util.gif.GifView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields belong to the context the object was built for. The three static maps are shared
 * by every instance and are only ever appended to in this class.
 */
public class MCAdExhibition implements MCAdConstant, AdConstant {
	private Context context;
	/**
	 * Every async load callback below posts its view work through this handler, so layout changes
	 * run on the handler's thread rather than the loader's.
	 */
	private Handler myHandler;
	private LayoutInflater myInflater;
	private MCResource adResource;
	private AdService adService;
	private static MCAdExhibition adExhibition;
	/**
	 * Filled by putValueToMap each time a GIF stream arrives, with one GifModel per load under the
	 * exhibition key.
	 */
	public static Map<String, List<GifModel>> gifViewList = new HashMap<String, List<GifModel>>(); // 存储加载的gifview
	public static Map<String, List<NoGifModel>> noGifViewList = new HashMap<String, List<NoGifModel>>(); // 存储加载的图片
	/**
	 * Per-key record of ads whose display tracking has been handled. isReqUrl reads it and
	 * addReqUrl appends to it.
	 */
	public static Map<String, List<AdExhibitionStatusModel>> adExhibitionStatusList = new HashMap<String, List<AdExhibitionStatusModel>>();

	/**
	 * The context is later cast to Activity for display density and width, so the image templates
	 * need an Activity here.
	 */
	public MCAdExhibition(Context context, Handler myHandler) {
		this.context = context;
		this.myHandler = myHandler;
		adResource = MCResource.getInstance(context);
		myInflater = LayoutInflater.from(context);
		adService = new AdServiceImpl(context);
		// BASE_URL must be assigned before BRASANIX_IMG_BASE_URL, because the image base is built
		// from it. Both are static, so constructing this class rewrites them for every requester.
		BaseRestfulApiRequester.BASE_URL = context.getResources().getString(
				adResource.getStringId("mc_ad_request_url"));
		BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL = BaseRestfulApiRequester.BASE_URL
				+ BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL_OVER;
	}

	// 请求url缓存,防止重复请求
	private void addReqUrl(String exhibitionKey, AdModel adModel) {
		// A missing list is created here, but it is stored in the map only in the branch that adds
		// an entry, so a key with nothing recorded stays absent. The entry is added only while
		// isShow is false. checkUrl sets isShow to true when isReqUrl found a prior record, and
		// that keeps this ad from being recorded a second time.
		List<AdExhibitionStatusModel> list = adExhibitionStatusList
				.get(exhibitionKey);
		if (list == null) {
			list = new ArrayList<AdExhibitionStatusModel>();
		}
		if (!adModel.isShow()) {
			AdExhibitionStatusModel adExhibitionStatusModel = new AdExhibitionStatusModel();
			adExhibitionStatusModel.setAdId(adModel.getId());
			adExhibitionStatusModel.setPosition(adModel.getPo());
			adExhibitionStatusModel.setStatus(true);
			list.add(adExhibitionStatusModel);
			adExhibitionStatusList.put(exhibitionKey, list);
		}
	}

	/**
	 * Fires the ad's tracking URLs. trackType picks which entries run: 1 is used on display and 2 on
	 * click. Type 1 entries are guarded by isReqUrl, and isShow is set to true when that check
	 * says the entry was already recorded. Type 2 entries fire on every call with no guard.
	 */
	private void checkUrl(String adExhibitionStatusKey, AdModel adModel,
			int trackType) {
		// Reset first, so only this call's isReqUrl result decides whether addReqUrl records the
		// ad after the loop.
		adModel.setShow(false);
		final List<ResUrlModel> urlResList = adModel.getResUrlList();
		if (urlResList != null) {
			for (int i = 0, n = urlResList.size(); i < n; i++) {
				final ResUrlModel resUrlModel = urlResList.get(i);
				// The entry's type must both be 1 and equal trackType, so a display call (1) skips
				// click entries and a click call (2) skips display entries. Entries of any other
				// type are never fired.
				if (resUrlModel.getType() == 1
						&& resUrlModel.getType() == trackType) {
					if (isReqUrl(adExhibitionStatusKey, adModel)) {
						// Each tracking URL gets its own thread, so the delay and the network
						// request stay off the caller's thread. In the load callbacks the caller
						// is the handler's thread.
						new Thread() {
							public void run() {
								try {
									if (resUrlModel.getDelay() > 0) {
										// The delay is in seconds: a delay of 3 sleeps 3000 ms
										// before the request. An interrupt during the sleep prints
										// the trace, and that URL is not requested.
										Thread.sleep(resUrlModel.getDelay() * 1000);
									}
									adService.requestUrl(resUrlModel.getUrl());
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						// Marking the ad as shown stops addReqUrl below from adding another status
						// entry for it.
						adModel.setShow(true);
					}
				} else if (resUrlModel.getType() == 2
						&& resUrlModel.getType() == trackType) {
					new Thread() {
						public void run() {
							super.run();
							try {
								if (resUrlModel.getDelay() > 0) {
									Thread.sleep(resUrlModel.getDelay() * 1000);
								}
								adService.requestUrl(resUrlModel.getUrl());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			// This also runs after click tracking. A click call leaves isShow false, so a status
			// entry is added then too. When the URL list is null, nothing is recorded.
			addReqUrl(adExhibitionStatusKey, adModel);
		}
	}

	/**
	 * This is a lazy singleton with no synchronization. A call from another context makes a new
	 * instance with that context and handler; the maps above stay shared.
	 */
	public static MCAdExhibition getInstance(Context context, Handler myHandler) {
		// The contexts are compared by identity, so a different Activity object replaces the
		// cached instance even if it is of the same class.
		if (adExhibition == null || adExhibition.context != context) {
			adExhibition = new MCAdExhibition(context, myHandler);
		}
		return adExhibition;
	}

	private void imageGifLoad(final String adExhibitionStatusKey,
			final LinearLayout firstShortBox, final AdModel adModel,
			final MCAdRelativeLayout adRelativeLayout, final String appkey,
			final ImageView lineImg, String ratio, final long uid,
			final int scale, final RelativeLayout outmostLayout,
			final RelativeLayout imgBox) {
		// The screen's pixel density, used to turn the 100 dip height cap into pixels.
		final float adRatio = PhoneUtil.getDisplayDensity((Activity) context);
		String loadImgUrl = adModel.getPu();
		// Only URLs on the configured image host are rewritten with the size string, such as
		// "320x50". Other URLs are loaded as given.
		if (loadImgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)) {
			loadImgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),
					ratio);
		}
		// A GIF is recognised by the text "gif" anywhere in the lower-cased URL, not by the file's
		// content.
		if (loadImgUrl.toLowerCase().contains("gif")) {
			final RelativeLayout gifImgBox = (RelativeLayout) myInflater
					.inflate(
							adResource.getLayoutId("mc_ad_exhibition_gif"),
							null);
			final GifView gifImg = (GifView) gifImgBox.findViewById(adResource
					.getViewId("mc_ad_gif_img"));
			if (loadImgUrl != null && !loadImgUrl.equals("")) {
				new GifCache(context, loadImgUrl,
						new GifCache.GifCallback() {

							@Override
							public void onGifLoaded(InputStream is,
									String absoluteFilePath) {
								// A null stream leaves everything as it was. outmostLayout keeps
								// the visibility the caller gave it, which is hidden for both
								// image templates.
								if (is != null) {
									gifImg.setGifViewListener(new GifView.GifViewListener() {

										@Override
										public void done(final boolean isError) {
											// done may arrive off the handler's thread, so all
											// view work is posted to the handler.
											myHandler.post(new Runnable() {

												@Override
												public void run() {
													if (!isError
															&& gifImg != null) {
														if (gifImg != null
																&& gifImg
																		.getGifDecoder() != null) {
															int imgHeight = gifImg
																	.getGifDecoder().height;
															int imgWidth = gifImg
																	.getGifDecoder().width;
															// The frame size is scaled against the screen with
															// the caller's scale: 1 for the single long image
															// and 2 for each of the two short images.
															BitmapModel bitmapModel = BitmapUtil
																	.getBitmapWidHeightByScreen(
																			context,
																			imgWidth,
																			imgHeight,
																			true,
																			scale);
															// 长图的高度最大为100dip
															if (bitmapModel
																	.getHeight() > 100 * adRatio) {
																// Height cap example at density 2.0: a 640x300
																// result is over 200 px, so the width becomes
																// (int)(200 * 640 / 300) = 426 and the height
																// becomes 200. The aspect ratio is kept.
																bitmapModel
																		.setWidth((int) (100
																				* adRatio
																				* bitmapModel
																						.getWidth() / bitmapModel
																				.getHeight()));
																bitmapModel
																		.setHeight((int) (100 * adRatio));
															}
															int marginSize = adRelativeLayout
																	.getMarginLeft()
																	+ adRelativeLayout
																			.getMarginRight();

															LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
																	bitmapModel
																			.getWidth(),
																	bitmapModel
																			.getHeight());
															layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
															gifImgBox
																	.setLayoutParams(layoutParams);

															// Clearing the slot first means it only ever holds
															// this ad's image, even if the callback runs again.
															firstShortBox
																	.removeAllViews();
															firstShortBox
																	.addView(gifImgBox);
															firstShortBox
																	.setVisibility(View.VISIBLE);
															adRelativeLayout
																	.setVisibility(View.VISIBLE);
															// Both image templates hide outmostLayout before
															// loading. The first image to finish therefore
															// attaches imgBox, and a later image in the same
															// imgBox only fills its own slot. Width example: a
															// 720 px display with margins of 16 and 16 gives 688
															// px.
															if (outmostLayout
																	.getVisibility() == View.GONE) {
																RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
																		PhoneUtil
																				.getDisplayWidth((Activity) context)
																				- marginSize,
																		RelativeLayout.LayoutParams.WRAP_CONTENT);
																// -1 is the value of RelativeLayout.TRUE, which
																// switches the rule on.
																lps.addRule(RelativeLayout.CENTER_IN_PARENT,
																		-1);
																outmostLayout
																		.removeAllViews();
																outmostLayout
																		.addView(
																				imgBox,
																				lps);
															}
															outmostLayout
																	.setVisibility(View.VISIBLE);
															// 调用校验url
															checkUrl(
																	adExhibitionStatusKey,
																	adModel,
																	1);
														}
													} else {
														// A decode error hides the whole outer container,
														// including any other image already shown in it.
														outmostLayout
																.setVisibility(View.GONE);
													}
												}
											});
										}

										@Override
										public void onSingleTap(MotionEvent e) {

										}
									});

									// The GifView is recorded under the exhibition key, with the
									// ad's id and position, before decoding starts.
									GifModel gifModel = new GifModel();
									gifModel.setId(adModel.getId());
									gifModel.setPo(adModel.getPo());
									gifModel.setGifView(gifImg);
									putValueToMap(adExhibitionStatusKey,
											gifModel);
									// The listener above must be set before the stream is handed
									// over, so that done reaches it.
									gifImg.setGifImageType(GifView.GifImageType.SYNC_DECODER);
									gifImg.setGifImage(is);
									gifImg.setIsLikeScreen(true, true,
											scale,
											(int) (100 * adRatio));
								}
							}
						}).execute();
				// The click listener is attached at once, before the GIF has finished loading.
				gifImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListener(adExhibitionStatusKey, adModel, appkey,
								uid);
					}
				});
			} else {
				// With an empty URL nothing is loaded and the container is hidden.
				outmostLayout.setVisibility(View.GONE);
			}
		} else {
			// Bitmap branch: the same sizing, slot filling and tracking as the GIF branch, with
			// the bitmap's own size as input.
			final RelativeLayout imageBox = (RelativeLayout) myInflater.inflate(
					adResource.getLayoutId("mc_ad_exhibition_image"), null);
			final ImageView imageIcon = (ImageView) imageBox
					.findViewById(adResource.getViewId("mc_ad_img"));
			if (loadImgUrl != null && !loadImgUrl.equals("")) {
				// The loader instance is obtained per exhibition key.
				AsyncTaskLoaderImage.getInstance(context,
						adExhibitionStatusKey).loadAsync(loadImgUrl,
						new AsyncTaskLoaderImage.BitmapImageCallback() {

							@Override
							public void onImageLoaded(final Bitmap bitmap,
									String url) {
								myHandler.post(new Runnable() {

									@Override
									public void run() {
										// A recycled bitmap is treated like a failed load and
										// hides the container.
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											adRelativeLayout
													.setVisibility(View.VISIBLE);
											BitmapModel bitmapModel = BitmapUtil
													.getBitmapWidHeightByScreen(
															context,
															bitmap.getWidth(),
															bitmap.getHeight(),
															true, scale);
											// 长图的高度最大为100dip
											if (bitmapModel.getHeight() > 100 * adRatio) {
												bitmapModel
														.setWidth((int) (100
																* adRatio
																* bitmapModel
																		.getWidth() / bitmapModel
																.getHeight()));
												bitmapModel
														.setHeight((int) (100 * adRatio));
											}
											int marginSize = adRelativeLayout
													.getMarginLeft()
													+ adRelativeLayout
															.getMarginRight();
											LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
													bitmapModel.getWidth(),
													bitmapModel.getHeight());
											layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
											imageBox.setLayoutParams(layoutParams);
											firstShortBox.removeAllViews();
											firstShortBox.addView(imageBox);
											// The bitmap is set only after the box has its size,
											// so it is shown in the box at that size.
											imageIcon.setImageBitmap(bitmap);
											firstShortBox
													.setVisibility(View.VISIBLE);
											if (outmostLayout.getVisibility() == View.GONE) {
												RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
														PhoneUtil
																.getDisplayWidth((Activity) context)
																- marginSize,
														RelativeLayout.LayoutParams.WRAP_CONTENT);
												lps.addRule(RelativeLayout.CENTER_IN_PARENT,
														-1);
												outmostLayout.removeAllViews();
												outmostLayout.addView(
														imgBox, lps);
											}
											outmostLayout
													.setVisibility(View.VISIBLE);
											checkUrl(
													adExhibitionStatusKey,
													adModel,
													1);
										} else {
											outmostLayout
													.setVisibility(View.GONE);
										}
									}
								});
							}
						});
				// The URL is recorded as soon as the load is requested, whether or not the load
				// later succeeds.
				NoGifModel adNoGifModel = new NoGifModel();
				adNoGifModel.setId(adModel.getId());
				adNoGifModel.setPo(adModel.getPo());
				adNoGifModel.setUrl(loadImgUrl);
				putNoGifView(adExhibitionStatusKey, adNoGifModel);
				imageIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListener(adExhibitionStatusKey, adModel, appkey,
								uid);
					}
				});
			} else {
				outmostLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the single big image. The inflated template (layout) goes into adRelativeLayout only
	 * once the image is ready, sized from the image. Every error path and every empty URL hides
	 * the progress bar.
	 */
	private void imageLoad(final String adExhibitionStatusKey,
			final RelativeLayout bgLayout, final ImageView imageView,
			final GifView gifImg, final AdModel adModel,
			final MCAdRelativeLayout adRelativeLayout, final String appkey,
			String ratio, final long uid, final MCProgressBar progressBar,
			final ImageView adImg, final RelativeLayout layout) {
		String loadImgUrl = adModel.getPu();
		if (loadImgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)) {
			loadImgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),
					ratio);
		}
		if (loadImgUrl != null && !loadImgUrl.equals("")) {
			// GIF branch: the decoded frame size drives the template's size.
			if (loadImgUrl.toLowerCase().contains("gif")) {
				new GifCache(context, loadImgUrl,
						new GifCache.GifCallback() {

							@Override
							public void onGifLoaded(InputStream is,
									String absoluteFilePath) {
								if (is != null) {
									gifImg.setGifViewListener(new GifView.GifViewListener() {

										@Override
										public void done(final boolean isError) {
											myHandler.post(new Runnable() {

												@Override
												public void run() {
													if (!isError) {
														// Clearing first leaves adRelativeLayout holding
														// only this template.
														adRelativeLayout
																.removeAllViews();
														if (gifImg != null
																&& gifImg
																		.getGifDecoder() != null) {
															// 20 px is added to each side of the decoded frame
															// before scaling, so a 300x250 frame goes in as
															// 320x270. This branch passes false to the sizing
															// call, while the bitmap branch passes true.
															int imgHeight = gifImg
																	.getGifDecoder().height + 20;
															int imgWidth = gifImg
																	.getGifDecoder().width + 20;
															BitmapModel bitmapModel = BitmapUtil
																	.getBitmapWidHeightByScreen(
																			context,
																			imgWidth,
																			imgHeight,
																			false,
																			1);
															RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
																	bitmapModel
																			.getWidth(),
																	bitmapModel
																			.getHeight());
															adRelativeLayout
																	.addView(
																			layout,
																			layoutParams);
															// Once the content is ready, bgLayout and the
															// progress bar are hidden and the GIF and adImg are
															// shown.
															bgLayout.setVisibility(View.GONE);
															progressBar.hide();
															gifImg.setVisibility(View.VISIBLE);
															adImg.setVisibility(View.VISIBLE);
															checkUrl(
																	adExhibitionStatusKey,
																	adModel,
																	1);
														}
													} else {
														// On a decode error only the progress bar is hidden,
														// and the template is never added to
														// adRelativeLayout.
														progressBar.hide();
													}
												}
											});
										}

										@Override
										public void onSingleTap(MotionEvent e) {

										}
									});
									// Recorded before decoding, as in imageGifLoad.
									GifModel gifModel = new GifModel();
									gifModel.setId(adModel.getId());
									gifModel.setPo(adModel.getPo());
									gifModel.setGifView(gifImg);
									putValueToMap(adExhibitionStatusKey,
											gifModel);
									gifImg.setGifImageType(GifView.GifImageType.SYNC_DECODER);
									gifImg.setGifImage(is);
									// This takes the single-argument form, unlike the capped form
									// used for the long and short images.
									gifImg.setIsLikeScreen(true);
								}
							}
						}).execute();
				gifImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListener(adExhibitionStatusKey, adModel, appkey,
								uid);
					}
				});
			} else {
				if (loadImgUrl != null && !loadImgUrl.equals("")) {
					AsyncTaskLoaderImage.getInstance(context,
							adExhibitionStatusKey).loadAsync(loadImgUrl,
							new AsyncTaskLoaderImage.BitmapImageCallback() {
								@Override
								public void onImageLoaded(final Bitmap bitmap,
										String url) {
									myHandler.post(new Runnable() {
										@Override
										public void run() {
											if (bitmap != null
													&& !bitmap.isRecycled()) {
												adRelativeLayout
														.removeAllViews();
												// No padding and no height cap apply here: the
												// bitmap's own size is scaled with scale 1.
												int imgHeight = bitmap
														.getHeight();
												int imgWidth = bitmap.getWidth();
												BitmapModel bitmapModel = BitmapUtil
														.getBitmapWidHeightByScreen(
																context,
																imgWidth,
																imgHeight,
																true, 1);
												RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
														bitmapModel.getWidth(),
														bitmapModel.getHeight());
												adRelativeLayout.addView(
														layout, layoutParams);
												bgLayout.setVisibility(View.GONE);
												progressBar.hide();
												// The bitmap is set as a background drawable, so it
												// is stretched to the view's size.
												imageView
														.setBackgroundDrawable(new BitmapDrawable(
																bitmap));
												imageView
														.setVisibility(View.VISIBLE);
												adImg.setVisibility(View.VISIBLE);
												// 调用校验url
												checkUrl(
														adExhibitionStatusKey,
														adModel,
														1);
											} else {
												progressBar.hide();
											}
										}
									});
								}
							});
					// The URL is recorded whether or not the load succeeds.
					NoGifModel adNoGifModel = new NoGifModel();
					adNoGifModel.setId(adModel.getId());
					adNoGifModel.setPo(adModel.getPo());
					adNoGifModel.setUrl(loadImgUrl);
					putNoGifView(adExhibitionStatusKey, adNoGifModel);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onClickListener(adExhibitionStatusKey, adModel,
									appkey, uid);
						}
					});
				} else {
					progressBar.hide();
				}
			}
		} else {
			// An empty URL loads nothing, and the progress bar is hidden so it does not spin
			// forever.
			progressBar.hide();
		}
	}

	/**
	 * Lighter variant that loads a Drawable through ImageCache into imageView's background. On a
	 * null image nothing changes. Display tracking runs before the image is set, inside the same
	 * posted runnable.
	 */
	private void imageLoad(final String adExhibitionStatusKey,
			final ImageView imageView, final AdModel adModel,
			final MCAdRelativeLayout adRelativeLayout, final String appkey,
			ImageView adImg, String ratio, final long uid) {
		String loadImgUrl = adModel.getPu();
		if (loadImgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)) {
			loadImgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),
					ratio);
		}
		ImageCache.getInstance(context).loadAsync(loadImgUrl,
				new ImageCache.ImageCallback() {
					@Override
					public void onImageLoaded(final Drawable image, String url) {
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								if (image != null) {
									adRelativeLayout.setVisibility(View.VISIBLE);
									checkUrl(adExhibitionStatusKey, adModel,
											1);
									imageView
											.setVisibility(View.VISIBLE);
									imageView.setBackgroundDrawable(image);
								}
							}
						});
					}
				});
		// Clicks are wired at once, before the image arrives.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener(adExhibitionStatusKey, adModel, appkey, uid);
			}
		});
	}

	/**
	 * Fills up to three text slots of an already inflated template, one per model in list order.
	 * Models past the third are ignored, and an empty list leaves every slot untouched. The
	 * template passed in is returned as is.
	 */
	private View initTextViewBox(final String adExhibitionStatusKey,
			final List<AdModel> adModelList,
			final MCAdRelativeLayout adRelativeLayout,
			RelativeLayout middleRelativeLayout, int typeNum, boolean isCenter) {
		TextView firstShortText = (TextView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_first_short_text"));
		TextView secondShortText = (TextView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_second_short_text"));
		TextView thirdShortText = (TextView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_third_short_text"));
		ImageView adImg = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_img"));
		ImageView adLine = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_line"));
		int adSize = adModelList.size();
		// When centering: one or two ads are centred in their slots, while three ads are set left,
		// centre and right so they spread across the row. Without centering, the layout's own
		// gravity is kept.
		if (isCenter) {
			switch (adSize) {
			case 1:
				firstShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				firstShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				secondShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				break;
			case 2:
				firstShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				secondShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				break;
			case 3:
				firstShortText.setGravity(Gravity.LEFT);
				secondShortText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				thirdShortText.setGravity(Gravity.RIGHT);
				break;
			}
		}
		for (int i = 0; i < adSize; i++) {
			switch (i) {
			case 0:
				// Every slot's click uses the first model's app key and uid, not each model's own.
				setText(adExhibitionStatusKey, firstShortText,
						adModelList.get(i), adRelativeLayout,
						adModelList.get(0).getAk(), adModelList.get(0).getUid(),
						adImg, adLine);
				break;
			case 1:
				setText(adExhibitionStatusKey, secondShortText,
						adModelList.get(i), adRelativeLayout,
						adModelList.get(0).getAk(), adModelList.get(0).getUid(),
						adImg, adLine);
				break;
			case 2:
				setText(adExhibitionStatusKey, thirdShortText,
						adModelList.get(i), adRelativeLayout,
						adModelList.get(0).getAk(), adModelList.get(0).getUid(),
						adImg, adLine);
				break;
			}
		}
		return middleRelativeLayout;
	}

	/**
	 * Returns false as soon as a stored status entry's equals reports a match against the AdModel.
	 * With no list for the key, or with no match, it returns true and the type-1 URL is fired.
	 */
	private boolean isReqUrl(String adExhibitionStatusKey, AdModel adModel) {
		List<AdExhibitionStatusModel> list = adExhibitionStatusList
				.get(adExhibitionStatusKey);
		if (list != null) {
			for (int i = 0, n = list.size(); i < n; i++) {
				if (list.get(i).equals(adModel)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * The action is picked by getGt. Values 1 and 2 both open MCAdDownloadActivity with the same
	 * extras, 3 opens the dialer at getTel, and 4 opens an SMS to getTel with getDu as the body.
	 * Any other value starts nothing. Click tracking runs after the switch whatever the value.
	 */
	private void onClickListener(final String adExhibitionStatusKey,
			AdModel adModel, String appkey, long uid) {
		switch (adModel.getGt()) {
		case 1:
			Intent intent = new Intent(context, MCAdDownloadActivity.class);
			intent.putExtra("adId", adModel.getId());
			intent.putExtra("adPosition", adModel.getPo());
			intent.putExtra("appKey", appkey);
			// The target URL is built by the ad service from the app key, position, id, uid and
			// getDu.
			intent.putExtra("goToUrl", adService.createGotoUrl(appkey,
					adModel.getPo(), adModel.getId(), uid, adModel.getDu()));
			context.startActivity(intent);
			break;
		case 2:
			Intent itent_ex = new Intent(context, MCAdDownloadActivity.class);
			itent_ex.putExtra("adId", adModel.getId());
			itent_ex.putExtra("adPosition", adModel.getPo());
			itent_ex.putExtra("appKey", appkey);
			itent_ex.putExtra("goToUrl", adService.createGotoUrl(appkey,
					adModel.getPo(), adModel.getId(), uid, adModel.getDu()));
			context.startActivity(itent_ex);
			break;
		case 3:
			Intent phoneCall = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + adModel.getTel()));
			// NEW_TASK lets the dial intent start from a context that is not an Activity.
			phoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(phoneCall);
			break;
		case 4:
			Uri uri = Uri.parse("smsto:" + adModel.getTel());
			Intent message = new Intent(Intent.ACTION_SENDTO, uri);
			message.putExtra("sms_body", adModel.getDu());
			context.startActivity(message);
			break;
		}
		checkUrl(adExhibitionStatusKey, adModel, 2);
	}

	/**
	 * Styles, wires and shows one text ad, then records display tracking. It runs at once while
	 * the view is being built, so tracking fires on build, not on the first draw.
	 */
	private void setText(final String adExhibitionStatusKey, TextView textView,
			final AdModel adModel, final MCAdRelativeLayout adRelativeLayout,
			final String appkey, final long uid, ImageView adImg,
			ImageView adLine) {
		// A value of zero in any of these attributes means it is not configured, and the layout's
		// defaults stay.
		if (adRelativeLayout.getTextColor() != 0) {
			setTextViewColor(textView, adRelativeLayout.getTextColor());
		}
		if (adRelativeLayout.getTextSize() != 0) {
			setTextViewSize(textView, adRelativeLayout.getTextSize());
		}
		if (adRelativeLayout.getAdLine() != 0) {
			setViewBackGround(adLine, adRelativeLayout.getAdLine());
		}
		if (adRelativeLayout.getAdImg() != 0) {
			setViewBackGround(adImg, adRelativeLayout.getAdImg());
		}
		// The click listener runs the ad action, so it fires only on a completed click.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener(adExhibitionStatusKey, adModel, appkey, uid);
			}
		});
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clicks are handled by the click listener above.
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

				}
				// Returning false leaves the touch unconsumed, so the view's own click handling
				// still receives it.
				return false;
			}
		});
		adRelativeLayout.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		// Each call fires display tracking for this model. Three keyword ads therefore make three
		// checkUrl calls.
		checkUrl(adExhibitionStatusKey, adModel, 1);
		// The text is set, read back, wrapped in <u> tags and parsed with Html.fromHtml to
		// underline it. "Buy now" becomes "<u>Buy now</u>" and displays underlined, and any markup
		// characters in the ad text are parsed as HTML as well.
		textView.setText(adModel.getTx());
		SpannableString content = new SpannableString("<u>"
				+ textView.getText().toString() + "</u>");
		Spanned htmlContent = Html.fromHtml(content.toString());
		textView.setText(htmlContent);
	}

	private void setTextViewColor(TextView textView, int color) {
		if (color != 0) {
			textView.setTextColor(color);
		}
	}

	private void setTextViewSize(TextView textView, float size) {
		if (size != 0) {
			textView.setTextSize(size);
		}
	}

	/**
	 * Setting a background also makes the view visible. With res 0 the view is left as it was,
	 * hidden included.
	 */
	private void setViewBackGround(View v, int res) {
		if (res != 0) {
			v.setBackgroundResource(res);
			v.setVisibility(View.VISIBLE);
		}
	}

	// 创建一个大图模板广告显示
	public View createOneBigView(final String adExhibitionStatusKey,
			List<AdModel> adModelList,
			final MCAdRelativeLayout adRelativeLayout,
			final RelativeLayout outmostLayout) {
		// Only the first model is used, so the list must not be empty.
		AdModel adModel = adModelList.get(0);
		final RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_image_big_one"), null);
		ImageView longImage = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_one_long_img"));
		GifView longGif = (GifView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_one_long_gif_img"));
		final RelativeLayout layout = (RelativeLayout) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_image_big_one_box"));
		ImageView adImg = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_img"));
		// The background is applied only when the layout is set to show ads.
		if (adRelativeLayout.isShowAd()) {
			adRelativeLayout.setVisibility(View.VISIBLE);
			if (adRelativeLayout.getAdBackground() != 0) {
				setViewBackGround(layout, adRelativeLayout.getAdBackground());
			}
		}
		MCProgressBar adProgress = (MCProgressBar) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_progress_bar"));
		if (adRelativeLayout.getProgressBar() != 0) {
			setViewBackGround(adProgress, adRelativeLayout.getProgressBar());
		}
		// The bar is shown before loading, and imageLoad hides it when the load ends or fails.
		adProgress.show();
		// "320x380" is the size string applied to URLs on the image host.
		imageLoad(adExhibitionStatusKey, layout, longImage, longGif, adModel,
				adRelativeLayout, adModel.getAk(), "320x380",
				adModelList.get(0).getUid(), adProgress, adImg,
				middleRelativeLayout);
		// The returned template is not attached yet. imageLoad adds it to adRelativeLayout when
		// the image arrives, or never if loading fails.
		return middleRelativeLayout;
	}

	// 创建一个长图模板广告显示
	public View createOneLongImage(final String adExhibitionStatusKey,
			List<AdModel> adModelList,
			final MCAdRelativeLayout adRelativeLayout,
			final RelativeLayout outmostLayout) {
		AdModel adModel = adModelList.get(0);
		final RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_image_long_one"), null);
		LinearLayout firstShortBox = (LinearLayout) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_first_short_box"));
		ImageView lineImg = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_line_img"));
		// Hiding first is what lets imageGifLoad attach the template on the first successful load.
		outmostLayout.setVisibility(View.GONE);
		// Scale 1 sizes the image for one slot spanning the screen, and "320x50" is the size
		// string for host URLs.
		imageGifLoad(adExhibitionStatusKey, firstShortBox, adModel,
				adRelativeLayout, adModel.getAk(), lineImg,
				"320x50", adModelList.get(0).getUid(), 1,
				outmostLayout, middleRelativeLayout);
		// Returns null. The view reaches the screen only through outmostLayout in the load
		// callback.
		return null;
	}

	// 创建一个长文本模板广告显示
	public View createOneLongText(final String adExhibitionStatusKey,
			List<AdModel> adModelList, final MCAdRelativeLayout adRelativeLayout) {
		View textBox = null;
		// A single ad uses the long text layout. Any other count, empty included, falls through to
		// the keyword search layout.
		if (adModelList.size() == 1) {
			AdModel model = adModelList.get(0);
			textBox = (RelativeLayout) myInflater.inflate(adResource
					.getLayoutId("mc_ad_exhibition_text_long_one"), null);
			TextView longText = (TextView) textBox
					.findViewById(adResource.getViewId("mc_ad_one_long_text"));
			ImageView adImg = (ImageView) textBox.findViewById(adResource
					.getViewId("mc_ad_img"));
			ImageView adLine = (ImageView) textBox.findViewById(adResource
					.getViewId("mc_ad_line"));
			setText(adExhibitionStatusKey, longText, model, adRelativeLayout,
					model.getAk(), adModelList.get(0).getUid(), adImg, adLine);
		} else {
			textBox = createSearchKeyWord(adExhibitionStatusKey, adModelList,
					adRelativeLayout);
		}
		return textBox;
	}

	// 创建一个搜索框关键字模板广告显示
	public View createSearchKeyWord(String adExhibitionStatusKey,
			List<AdModel> adModelList, MCAdRelativeLayout adRelativeLayout) {
		// Keyword search template: up to three text slots with optional divider images between
		// them.
		RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_keyword_search"), null);
		ImageView first_img = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_first_img"));
		ImageView second_img = (ImageView) middleRelativeLayout
				.findViewById(adResource.getViewId("mc_ad_second_img"));
		// With two ads the first divider is styled, and with three ads the second. Other counts
		// style neither, so each case sets at most one divider.
		switch (adModelList.size()) {
		case 2:
			if (adRelativeLayout.getDivider() != 0) {
				setViewBackGround(first_img, adRelativeLayout.getDivider());
			}
			break;
		case 3:
			if (adRelativeLayout.getDivider() != 0) {
				setViewBackGround(second_img, adRelativeLayout.getDivider());
			}
			break;
		}
		// No centering, so the search layout's own text gravity is kept.
		return initTextViewBox(adExhibitionStatusKey, adModelList,
				adRelativeLayout, middleRelativeLayout, 3, false);
	}

	// 创建三个关键字模板广告显示
	public View createThreeKeyWord(final String adExhibitionStatusKey,
			List<AdModel> adModelList, final MCAdRelativeLayout adRelativeLayout) {
		// Same fill as the other keyword and short-text templates: only the inflated layout
		// differs, and the text is centred by ad count.
		RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_keyword_three"), null);
		return initTextViewBox(adExhibitionStatusKey, adModelList,
				adRelativeLayout, middleRelativeLayout, 3, true);
	}

	// 创建三个短文本模板广告显示
	public View createThreeShortText(String adExhibitionStatusKey,
			List<AdModel> adModelList, MCAdRelativeLayout adRelativeLayout) {
		// Three short texts share initTextViewBox with centering by ad count.
		RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_text_short_three"), null);
		return initTextViewBox(adExhibitionStatusKey, adModelList,
				adRelativeLayout, middleRelativeLayout, 3, true);
	}

	// 创建两个关键字模板广告显示
	public View createTwoKeyWord(String adExhibitionStatusKey,
			List<AdModel> adModelList, MCAdRelativeLayout adRelativeLayout) {
		// With two models only the first two slots are filled.
		RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_keyword_two"), null);
		return initTextViewBox(adExhibitionStatusKey, adModelList,
				adRelativeLayout, middleRelativeLayout, 3, true);
	}

	// 创建两个短图模板广告显示
	public View createTwoShortImage(final String adExhibitionStatusKey,
			List<AdModel> imageInfoList,
			final MCAdRelativeLayout adRelativeLayout,
			final RelativeLayout outmostRelativeLayout) {
		// Two image slots share one imgBox. Each slot loads on its own with scale 2 and the
		// "160x50" size string, and whichever load finishes first attaches imgBox to the outer
		// layout.
		final RelativeLayout imgBox = (RelativeLayout) myInflater.inflate(
				adResource.getLayoutId("mc_ad_exhibition_image_short_two"),
				null);
		LinearLayout firstShortBox = (LinearLayout) imgBox
				.findViewById(adResource.getViewId("mc_ad_first_short_box"));
		LinearLayout secondShortBox = (LinearLayout) imgBox
				.findViewById(adResource.getViewId("mc_ad_second_short_box"));
		ImageView lineImg = (ImageView) imgBox.findViewById(adResource
				.getViewId("mc_ad_line_img"));
		// Hidden first, so the first successful load attaches imgBox exactly once.
		outmostRelativeLayout.setVisibility(View.GONE);
		for (int i = 0, n = imageInfoList.size(); i < n; i++) {
			// Both slots use the first model's app key and uid. Models past the second are skipped
			// by the switch.
			String appkey = imageInfoList.get(0).getAk();
			switch (i) {
			case 0:
				imageGifLoad(adExhibitionStatusKey, firstShortBox,
						imageInfoList.get(i), adRelativeLayout, appkey,
						lineImg, "160x50", imageInfoList
								.get(0).getUid(), 2, outmostRelativeLayout,
						imgBox);
				break;
			case 1:
				imageGifLoad(adExhibitionStatusKey, secondShortBox,
						imageInfoList.get(i), adRelativeLayout, appkey,
						lineImg, "160x50", imageInfoList
								.get(0).getUid(), 2, outmostRelativeLayout,
						imgBox);
				break;
			}
		}
		// Returns null. The view is shown through outmostRelativeLayout once an image loads.
		return null;
	}

	// 创建两个短文本模板的广告显示
	public View createTwoShortText(String adExhibitionStatusKey,
			List<AdModel> adModelList, MCAdRelativeLayout adRelativeLayout) {
		RelativeLayout middleRelativeLayout = (RelativeLayout) myInflater
				.inflate(adResource
						.getLayoutId("mc_ad_exhibition_text_short_two"), null);
		return initTextViewBox(adExhibitionStatusKey, adModelList,
				adRelativeLayout, middleRelativeLayout, 2, true);
	}

	/**
	 * Appends to the key's list, creating it when absent. Duplicates are not filtered, so loading
	 * the same ad again adds another entry.
	 */
	public void putNoGifView(String adExhibitionStatusKey,
			NoGifModel adNoGifModel) {
		List<NoGifModel> noGifViewListModel = noGifViewList
				.get(adExhibitionStatusKey);
		if (noGifViewListModel == null) {
			noGifViewListModel = new ArrayList<NoGifModel>();
		}
		noGifViewListModel.add(adNoGifModel);
		noGifViewList.put(adExhibitionStatusKey, noGifViewListModel);
	}

	/**
	 * Same append pattern as putNoGifView, applied to the GIF view map.
	 */
	public void putValueToMap(String adExhibitionStatusKey,
			GifModel adGifModel) {
		List<GifModel> gifViewListModel = gifViewList
				.get(adExhibitionStatusKey);
		if (gifViewListModel == null) {
			gifViewListModel = new ArrayList<GifModel>();
		}
		gifViewListModel.add(adGifModel);
		gifViewList.put(adExhibitionStatusKey, gifViewListModel);
	}
}
