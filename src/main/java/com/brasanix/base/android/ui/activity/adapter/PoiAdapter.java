/*
 * Shows a list of strings, one per row, in the name text view of the mention-friend item layout.
 * setPoi replaces the list reference but does not notify observers, so the caller has to trigger a
 * refresh after swapping lists.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

    private List<String> poi;

    private LayoutInflater inflater;

    private MCResource forumResource;

    public PoiAdapter(Context context, List<String> poi) {
        this.poi = poi;
        this.inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return poi.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public String getItem(int position) {
        return poi.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * @return the poi
     */
    public List<String> getPoi() {
        return poi;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friend_item"), null);
        TextView nameTV = (TextView) view.findViewById(forumResource.getViewId("mc_forum_mention_friend_name_text"));
        nameTV.setText(getItem(position));

        return view;
    }

    /**
     * @param poi the poi to set
     */
    public void setPoi(List<String> poi) {
        // Swaps the reference only; rows already shown keep their old text until the list view
        // redraws.
        this.poi = poi;
    }
}
