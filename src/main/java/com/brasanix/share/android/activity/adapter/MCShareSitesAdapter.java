/*
 * Feeds the share screen's site grid, one cell per model, and changes a site's bind state in place
 * when its button is tapped. Because the models are the caller's own objects, the caller sees each
 * choice. Icons load through the "share" image cache and reach the button through mHandler, and
 * the button's tag keeps a recycled cell from taking another site's icon.
 */
package com.brasanix.share.android.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.model.MCShareSyncSiteModel;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;

import java.util.List;

/**
 * The grid of share sites. Tapping a bound site chooses it or leaves it out of the share; an
 * unbound site shows faded and cannot be chosen.
 */
public class MCShareSitesAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Held as passed in, not copied; the tap handler changes the bind states of these very sites.
	 */
	private List<MCShareSiteModel> models;

	/**
	 * posts the icons, which load on the image cache's threads, to the screen
	 */
	private Handler mHandler;

	public MCShareSitesAdapter(Context context, List<MCShareSiteModel> models, long userId,
			Handler mHandler) {
		this.context = context;
		this.models = models;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
	}

	public void setModels(List<MCShareSiteModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(MCShareResourceUtil.getR(context, "layout",
					"mc_share_widget_site_grid_item"), null);
		}
		final MCShareSiteModel site = models.get(position);
		final ImageButton siteBtn = (ImageButton) convertView.findViewById(MCShareResourceUtil
				.getR(context, "id", "mcShareSiteBtn"));
		ImageView selectedIndicator = (ImageView) convertView.findViewById(MCShareResourceUtil
				.getR(context, "id", "mcShareSiteSelectedIndicator"));
		TextView siteNameText = (TextView) convertView.findViewById(MCShareResourceUtil.getR(
				context, "id", "mcShareSiteNameText"));

		siteNameText.setText(site.getSiteName());
		// For example, a BINDED site shows the selected mark at full opacity, an UNSELECT site
		// hides it at full opacity, and an UNBIND site hides it and draws at 0.4 alpha.
		selectedIndicator.setVisibility(site.getBindState() == MCShareSyncSiteModel.BINDED
				? View.VISIBLE : View.INVISIBLE);
		siteBtn.setAlpha(site.getBindState() == MCShareSyncSiteModel.UNBIND ? 0.4f : 1f);

		// a recycled cell may still be waiting for another site's icon: the tag tells which
		final String iconUrl = site.getSiteImage();
		siteBtn.setTag(iconUrl);
		// The default image is set before the load starts, so a recycled cell does not show the
		// previous site's icon while this one loads.
		siteBtn.setImageResource(MCShareResourceUtil.getR(context, "drawable", "mc_share_to_default"));
		MCBitmapImageCache.getInstance(context, "share").loadAsync(iconUrl,
				new MCBitmapImageCache.BitmapImageCallback() {
					public void onImageLoaded(final Bitmap bitmap, String url) {
						// The callback comes from the cache's threads, so the button is touched
						// only inside the posted runnable.
						mHandler.post(new Runnable() {
							public void run() {
								// If the cell has been rebound in the meantime, its tag holds the
								// other site's URL and this bitmap is dropped. A null bitmap
								// leaves the default image.
								if (bitmap != null && iconUrl.equals(siteBtn.getTag())) {
									siteBtn.setImageBitmap(bitmap);
								}
							}
						});
					}
				});

		siteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A tap turns BINDED into UNSELECT, and the next tap turns it back. UNBIND matches
				// neither branch and stays as it is.
				if (site.getBindState() == MCShareSyncSiteModel.BINDED) {
					site.setBindState(MCShareSyncSiteModel.UNSELECT);
				} else if (site.getBindState() == MCShareSyncSiteModel.UNSELECT) {
					site.setBindState(MCShareSyncSiteModel.BINDED);
				}
				// Redrawing lets getView set the indicator and the alpha again from the new state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
