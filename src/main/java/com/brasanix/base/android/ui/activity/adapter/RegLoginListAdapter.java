/*
 * Shows the strings in emailSections, one per row in a single text view, reusing rows through a
 * holder stored in the tag. The MCResource used for layout and view lookups is passed in rather
 * than fetched.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.RegLoginAdapterHolder;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;

public class RegLoginListAdapter extends BaseAdapter {
    private ArrayList<String> emailSections;

    private LayoutInflater inflater;

    private MCResource resource;

    /**
     * The resource is used as given, so it must be non-null for getView to find its layout and
     * view.
     */
    public RegLoginListAdapter(Context context, ArrayList<String> emailSections,
            MCResource resource) {
        this.emailSections = emailSections;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    /**
     * 
     * 设置EmailSection显示的文本
     * @param holder
     * @param emailSection
     */
    private void initEmailSectioins(RegLoginAdapterHolder holder, String emailSection) {
        holder.getEmailSelectionText().setText(emailSection);
    }

    /**
     * 
     * 初始化LoginAndRegisterListAdapter布局资源文件
     * @param convertView
     * @param holder
     */
    private void initLoginAndRegisterListAdapter(View convertView, RegLoginAdapterHolder holder) {
        holder.setEmailSelectionText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_user_email_selection_text")));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return emailSections.size();
    }

    /**
     * @return the emailSections
     */
    public ArrayList<String> getEmailSections() {
        return emailSections;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return emailSections.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        String emailSection = emailSections.get(position);
        RegLoginAdapterHolder holder;
        // Position 0 is always inflated anew, even when a recycled view is offered, while other
        // positions reuse the holder in the tag.
        if (convertView == null || position == 0) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_user_register_login_item"),
                    null);
            holder = new RegLoginAdapterHolder();
            initLoginAndRegisterListAdapter(convertView, holder);
            convertView.setTag(holder);
        } else {
            // Each view this adapter builds gets a holder tag, so a recycled one always yields a
            // holder here.
            holder = (RegLoginAdapterHolder) convertView.getTag();
        }
        initEmailSectioins(holder, emailSection);
        return convertView;
    }

    /**
     * @param emailSections the emailSections to set
     */
    public void setEmailSections(ArrayList<String> emailSections) {
        // Replaces the reference without notifying observers, so the caller must refresh the list
        // after calling it.
        this.emailSections = emailSections;
    }

}
