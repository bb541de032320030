/*
 * Turns a post count into rank icons (crown, sun, moon, star) and adds them to a given
 * LinearLayout. The constructor does all the work. countLevel splits the count; style 1 then calls
 * updateView, which puts the icons in one row, and any other style calls updateWrapView, which
 * groups them three to a row. Nothing is kept for later calls.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.List;

public class MCLevelView {

    private class MCLevel {
        int star = 0;
        int moon = 0;
        int sun = 0;
        int crown = 0;
    }

    private Context context;
    private MCResource resource;
    private LinearLayout levelBox;
    private LayoutInflater layoutInflater;

    public MCLevelView(Context context, int postCount, LinearLayout levelBox,
            LayoutInflater layoutInflater, int style) {
        this.layoutInflater = layoutInflater;
        this.resource = MCResource.getInstance(context);
        this.levelBox = levelBox;
        this.context = context;
        if (style == 1) {
            updateView(countLevel(postCount));
        } else {
            updateWrapView(countLevel(postCount));
        }
    }

    private MCLevel countLevel(int postCount) {
        MCLevel info = new MCLevel();
        // A count of 64 or more gives one crown and nothing else. Below 64 the count splits by 16
        // and 4; for example, 39 gives sun 2, remainder 7, moon 1 and star 3. Negative counts give
        // zero or negative values, so no icons are added.
        if ((postCount / 64) > 0) {
            info.crown = 1;
        } else {
            info.sun = postCount / 16; //太阳
            int s = postCount % 16;
            info.moon = s / 4; //月亮
            info.star = s % 4; //星星
        }
        return info;
    }

    private View getLeveItemView(String imageResourceId) {
        // Each call inflates a new view, so no view is ever added to two parents.
        View view = layoutInflater.inflate(
                resource.getLayoutId("mc_forum_part_level_item"), null);
        ImageView levelImg = (ImageView) view.findViewById(resource
                .getViewId("mc_forum_user_level_img"));
        levelImg.setImageResource(resource.getDrawableId(imageResourceId));
        return view;
    }

    private void updateView(MCLevel info) {
        List<View> l = new ArrayList<View>();
        // Each icon goes straight into levelBox, and a separate copy goes into l, which is used
        // only when the row is shortened below.
        for (int i = 0; i < info.crown; i++) {
            l.add(getLeveItemView("mc_forum_icons_level_4"));
            levelBox.addView(getLeveItemView("mc_forum_icons_level_4"));
        }
        for (int i = 0; i < info.sun; i++) {
            levelBox.addView(getLeveItemView("mc_forum_icons_level_2"));
            l.add(getLeveItemView("mc_forum_icons_level_2"));
        }
        for (int i = 0; i < info.moon; i++) {
            levelBox.addView(getLeveItemView("mc_forum_icons_level_3"));
            l.add(getLeveItemView("mc_forum_icons_level_3"));
        }
        for (int i = 0; i < info.star; i++) {
            levelBox.addView(getLeveItemView("mc_forum_icons_level_1"));
            l.add(getLeveItemView("mc_forum_icons_level_1"));
        }

        // 图标超过6个时只显示前5个，最后再加一个mc_forum_icons_level_5图标
        if (info.moon + info.star + info.sun > 6) {
            levelBox.removeAllViews();
            for (int i = 0; i < 5; i++) {
                levelBox.addView(l.get(i));
            }
            levelBox.addView(getLeveItemView("mc_forum_icons_level_5"));
        }
    }

    private void updateWrapView(MCLevel info) {
        // The order here (sun, moon, star, crown) differs from updateView, but the two never
        // differ in practice, since a crown never appears with the others.
        List<View> l = new ArrayList<View>();
        for (int i = 0; i < info.sun; i++) {
            l.add(getLeveItemView("mc_forum_icons_level_2"));
        }
        for (int i = 0; i < info.moon; i++) {
            l.add(getLeveItemView("mc_forum_icons_level_3"));
        }
        for (int i = 0; i < info.star; i++) {
            l.add(getLeveItemView("mc_forum_icons_level_1"));
        }
        for (int i = 0; i < info.crown; i++) {
            l.add(getLeveItemView("mc_forum_icons_level_4"));
        }

        int lineCount;

        // This is the ceiling of size / 3. For example, 7 icons give 3 rows holding 3, 3 and 1,
        // and an empty list adds no rows.
        if (l.size() % 3 == 0) {
            lineCount = l.size() / 3;
        } else {
            lineCount = l.size() / 3 + 1;
        }

        for (int i = 0; i < lineCount; i++) {
            // Each group is a new LinearLayout with the default horizontal orientation, holding up
            // to three icons.
            LinearLayout layout = new LinearLayout(context);
            for (int j = i * 3; j < i * 3 + 3; j++) {
                if (j < l.size()) {
                    layout.addView(l.get(j));
                }
            }
            levelBox.addView(layout);
        }
    }
}
