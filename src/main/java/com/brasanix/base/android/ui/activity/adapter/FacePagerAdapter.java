/*
 * Pages through face sets, one LinkedHashMap per page. Each page inflates a grid backed by a
 * FaceImageAdapter for that map. A tap builds a drawable sized from the dimension resources and
 * passes it, with the face key, to the listener stored by setOnFaceImageClickListener. That
 * listener must be set before the first tap, because onItemClick calls it without a null check.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brasanix.base.forum.android.util.MCResource;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 表情分页适配器
 *
 * @category 表情分页适配器
 */
public class FacePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private MCResource resource;

    /**
     * Raw maps; each one must hold String keys and Integer resource ids, as the FaceImageAdapter
     * constructor expects.
     */
    private List<LinkedHashMap> faceList;


    private OnFaceImageClickListener onFaceImageClickListener;

    public FacePagerAdapter(Context context, List<LinkedHashMap> list) {
        this.context = context;
        this.faceList = list;
        this.resource = MCResource.getInstance(this.context);
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added; that same view is the page's key
        // object.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return faceList.size();
    }

    public OnFaceImageClickListener getOnFaceImageClickListener() {
        return onFaceImageClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(resource.getLayoutId("mc_forum_publish_pic_face_pager_item"), null);
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        container.addView(view);
        GridView facePanleGridView = (GridView) view.findViewById(resource.getViewId("mc_forum_face_panle"));
        final FaceImageAdapter faceAdapter = new FaceImageAdapter(context, faceList.get(position));
        facePanleGridView.setAdapter(faceAdapter);
        facePanleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String faceKey = faceAdapter.getItemKey(position);
                Drawable faceDrawable = context.getResources().getDrawable(faceAdapter.getItem(position));
                // setBounds fixes the drawable to the face width and height dimensions instead of
                // its intrinsic size, so every face is handed out at one size.
                faceDrawable.setBounds(0, 0, (int) context.getResources().getDimension(resource.getDimenId("mc_forum_face_width")), (int) context.getResources().getDimension(resource.getDimenId("mc_forum_face_height")));
                onFaceImageClickListener.onFaceImageClick(faceKey, faceDrawable);
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnFaceImageClickListener(OnFaceImageClickListener onFaceImageClickListener) {
        this.onFaceImageClickListener = onFaceImageClickListener;
    }

    /**
     * Receives the tapped face's key and a drawable whose bounds are already set.
     */
    public interface OnFaceImageClickListener {
        public void onFaceImageClick(String faceKey, Drawable faceDrawable);
    }

}
