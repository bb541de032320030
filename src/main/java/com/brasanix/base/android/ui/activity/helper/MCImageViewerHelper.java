/*
 * Keeps one lazily created shared instance that stores two callbacks for an image viewer. One is
 * told which page index is selected, and the other receives the list of RichImageModel images for
 * sizing. Setters replace the stored listener; getters return it, or null if none was set.
 */
package com.brasanix.base.android.ui.activity.helper;

import com.brasanix.forum.android.model.RichImageModel;

import java.util.List;

public class MCImageViewerHelper {

    private static MCImageViewerHelper helper;

    public static MCImageViewerHelper getInstance() {
        if (helper == null) {
            helper = new MCImageViewerHelper();
        }
        return helper;
    }

    private ImageViewerListener listener;
    private ImageViewerSizeListener onViewSizeListener;


    public ImageViewerListener getListener() {
        return listener;
    }

    public ImageViewerSizeListener getOnViewSizeListener() {
        return onViewSizeListener;
    }

    public void setListener(ImageViewerListener listener) {
        this.listener = listener;
    }

    public void setOnViewSizeListener(ImageViewerSizeListener onViewSizeListener) {
        this.onViewSizeListener = onViewSizeListener;
    }

    public interface ImageViewerListener {
        public void onViewerPageSelect(int selectIndex);
    }

    public interface ImageViewerSizeListener {
        public void onViewerSizeListener(List<RichImageModel> richImageModels);
    }
}
