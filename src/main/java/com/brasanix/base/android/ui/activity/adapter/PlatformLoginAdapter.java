/*
 * Shows one grid cell per entry of a map from platform id to a string-resource name, and starts
 * PlatformLoginActivity with that id when a cell is tapped. The constructor copies the map's keys
 * into platformIds so that positions keep a fixed order. getItem, getItemId and getView all map a
 * position through that list and then back into the map.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.PlatformLoginActivity;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The login screens' grid of platforms: one cell per entry of platformInfos (platform id to the
 * string resource naming it). Tapping a cell opens PlatformLoginActivity for that platform,
 * passing on the login screen's own "tag" and "goParam".
 */
public class PlatformLoginAdapter extends BaseAdapter implements MCConstant {

    private Context context;

    private LayoutInflater inflater;

    private MCResource resource;

    private List<Long> platformIds;

    private HashMap<Long, String> platformInfos;

    public PlatformLoginAdapter(Context context, HashMap<Long, String> platformInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        this.platformInfos = platformInfos;
        // Keys are taken once, in HashMap iteration order rather than insertion order; platforms
        // added to the map later never appear.
        this.platformIds = new ArrayList<Long>(platformInfos.keySet());
    }

    @Override
    public int getCount() {
        return platformIds.size();
    }

    @Override
    public Object getItem(int position) {
        return platformInfos.get(platformIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The item id is the platform id itself, not the position.
        return platformIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final long platformId = platformIds.get(position);
        View view = convertView;
        // A recycled cell is reused as is; its text and click listener are set again below for the
        // current platform.
        if (view == null) {
            view = inflater.inflate(resource.getLayoutId("mc_forum_user_login_grid_item"), null);
        }
        TextView nameText = (TextView) view.findViewById(resource.getViewId("mc_forum_login_item_text"));
        // The map value is a string-resource name resolved through MCResource, not the displayed
        // text.
        nameText.setText(resource.getString(platformInfos.get(platformId)));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlatformLoginActivity.class);
                intent.putExtra("platformId", platformId);
                // The cast requires the adapter's context to be an Activity.
                Intent loginIntent = ((Activity) context).getIntent();
                // goParam is copied only when a tag is present; without a tag neither extra is
                // passed on.
                if (loginIntent != null && loginIntent.getSerializableExtra("tag") != null) {
                    intent.putExtra("tag", loginIntent.getSerializableExtra("tag"));
                    intent.putExtra("goParam", loginIntent.getSerializableExtra("goParam"));
                }
                context.startActivity(intent);
            }
        });
        return view;
    }
}
