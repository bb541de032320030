/*
 * Shows one row per LoginModel with the platform's icon and name, both looked up by resource name
 * through MCResource, and reuses rows through a holder kept in each view's tag. Tapping a row
 * starts PlatformLoginActivity with the model's id as "platformId". When a follow-up activity
 * class was given to the constructor, the click also forwards that class as "tag" and the goParam
 * map as "goParam".
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.PlatformLoginActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.PlatformLoginListAdapterHolder;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.LoginModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PlatformLoginListAdapter extends BaseAdapter implements MCConstant {

    private Context context;

    /**
     * Optional follow-up activity; when it is null, neither "tag" nor "goParam" is added to the
     * login intent.
     */
    private Class<?> goToActivityClass;

    private HashMap<String, Serializable> goParam;

    private List<LoginModel> loginModelList;

    private LayoutInflater inflater;

    private MCResource resource;

    public PlatformLoginListAdapter(Context context, List<LoginModel> loginModelList, Class<?> goToActivityClass,
            HashMap<String, Serializable> goParam) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resource = MCResource.getInstance(context);
        this.loginModelList = loginModelList;
        this.goToActivityClass = goToActivityClass;
        this.goParam = goParam;
    }

    @Override
    public int getCount() {
        return loginModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return loginModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The model's own id is used here, and the same value is what a click sends as
        // "platformId".
        return loginModelList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final LoginModel loginModel = (LoginModel) getItem(position);
        PlatformLoginListAdapterHolder holder;
        View mcPlatformLoginItemView;
        // A new row is inflated without a parent, and its holder is stored as the tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            mcPlatformLoginItemView = inflater.inflate(
                    resource.getLayoutId("mc_forum_user_login_list_item"), null);
            holder = new PlatformLoginListAdapterHolder();
            holder.setIconImg((ImageView) mcPlatformLoginItemView.findViewById(resource
                    .getViewId("mc_forum_login_item_img")));
            holder.setNameText((TextView) mcPlatformLoginItemView.findViewById(resource
                    .getViewId("mc_forum_login_item_text")));
            mcPlatformLoginItemView.setTag(holder);
        } else {
            mcPlatformLoginItemView = convertView;
            holder = (PlatformLoginListAdapterHolder) mcPlatformLoginItemView.getTag();
        }
        // The model stores resource names, not ids, so both the icon and the label are resolved
        // through MCResource on every bind.
        holder.getIconImg().setBackgroundResource(
                resource.getDrawableId(loginModel.getIcon()));
        holder.getNameText().setText(resource.getString(loginModel.getName()));
        // The listener is set again on every bind, so a recycled row captures the model at its
        // current position rather than the one it was first built for.
        mcPlatformLoginItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlatformLoginActivity.class);
                intent.putExtra("platformId", loginModel.getId());
                if (null != goToActivityClass) {
                    intent.putExtra("tag", goToActivityClass);
                    intent.putExtra("goParam", goParam);
                }
                context.startActivity(intent);
            }
        });
        return mcPlatformLoginItemView;
    }

}
