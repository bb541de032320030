/*
 * Supplies a ViewPager with one ImageViewerFragment per RichImageModel in the list. Fragments are
 * cached by position in fragmentMap, and destroyItem drops them from it. setImageUrlList must be
 * called before the pager asks for the count.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.brasanix.base.android.ui.activity.fragment.ImageViewerFragment;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.model.RichImageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewerFragmentAdapter extends FragmentStatePagerAdapter {

	private List<RichImageModel> imageUrlList;
	/**
	 * Keeps created fragments by position so a repeated getItem for a live page returns the same
	 * instance.
	 */
	private Map<Integer, ImageViewerFragment> fragmentMap = new HashMap<Integer, ImageViewerFragment>();
	private int imageSourceType;

	public ImageViewerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the entry first means the next getItem for this position builds a new fragment
		// instead of returning the destroyed one.
		fragmentMap.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return imageUrlList.size();
	}

	@Override
	public Fragment getItem(int position) {
		if (fragmentMap.get(position) == null) {
			ImageViewerFragment imageViewerFragment = ImageViewerFragment
					.newInstance();
			RichImageModel imageModel = imageUrlList.get(position);
			// Rewrites the URL in the list's own model to the "original" format, so the change
			// stays in the shared list.
			imageModel.setImageUrl(AsyncTaskLoaderImage.formatUrl(
					imageUrlList.get(position).getImageUrl(),
					"original"));
			imageViewerFragment.setImageModel(imageModel);
			// The source type is read when the fragment is created. A later setImageSourceType
			// call affects only fragments created after it.
			imageViewerFragment.setImageSourceType(imageSourceType);
			fragmentMap.put(position, imageViewerFragment);
		}
		return fragmentMap.get(position);
	}

	public void setImageSourceType(int imageSourceType) {
		this.imageSourceType = imageSourceType;
	}

	public void setImageUrlList(List<RichImageModel> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

}
