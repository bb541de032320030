/*
 * Backs a grid of face images from an ordered map of key to drawable resource id. keyArray copies
 * the keys once, in the map's iteration order, so each position maps to both a key and an image.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.base.forum.android.util.MCResource;

import java.util.LinkedHashMap;

/**
 * 表情适配器
 *
 * @category 表情适配器
 */
public class FaceImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private LinkedHashMap<String, Integer> hashMap;
    private MCResource resource;
    private String[] keyArray;

    public FaceImageAdapter(Context context, LinkedHashMap<String, Integer> hashMap) {
        this.context = context;
        this.hashMap = hashMap;
        this.resource = MCResource.getInstance(this.context);
        this.inflater = LayoutInflater.from(this.context);
        // For a LinkedHashMap, iteration order is insertion order, so position 0 is the first key
        // inserted.
        keyArray = hashMap.keySet().toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return hashMap.size();
    }

    @Override
    public Integer getItem(int position) {
        // Returns the drawable resource id for the key at this position; getView unboxes it for
        // setImageResource.
        return hashMap.get(keyArray[position]);
    }

    public String getItemKey(int position) {
        return keyArray[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        convertView =  inflater.inflate(resource.getLayoutId("mc_forum_publish_pic_face_item"), null);
        ImageView imageView = (ImageView) convertView.findViewById(resource.getViewId("mc_forum_face_img"));
        imageView.setImageResource(getItem(position));
        return convertView;
    }

}
