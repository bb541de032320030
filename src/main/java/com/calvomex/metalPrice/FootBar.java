/*
 * Provides the bottom tab bar shared by the price screens: it inflates its own layout, highlights
 * the tab of the hosting activity and wires each tab to a screen. Switching between the three
 * price tabs starts the target activity, picks a slide direction, then finishes the current one,
 * so hopping between tabs does not stack activities. The remaining two tabs open a forum through a
 * helper and the host's options menu.
 */
package com.calvomex.metalPrice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.helper.MCForumLaunchHelper;

public class FootBar extends LinearLayout {
	private Activity activity;

	private TextView tv_ag_tab;

	private TextView tv_agtd_tab;

	private TextView tv_aag_tab;
	
	private TextView tv_sns_tab;

	private TextView tv_more_tab;

	public FootBar(final Context context) {
		this(context, null);
	}

	public FootBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.footbar, this, true);
		// The host must be an Activity or this cast throws; it is needed for the transitions,
		// finish and the options menu.
		activity = (Activity) context;

		tv_ag_tab = (TextView) findViewById(R.id.tv_ag_tab);
		tv_agtd_tab = (TextView) findViewById(R.id.tv_agtd_tab);
		tv_aag_tab = (TextView) findViewById(R.id.tv_aag_tab);
		tv_sns_tab = (TextView) findViewById(R.id.tv_sns_tab);
		tv_more_tab = (TextView) findViewById(R.id.tv_more_tab);

		// Only the tab of the hosting screen gets the selected background, while every tab gets
		// the same gray text color.
		if (activity instanceof AagPriceAct) {
			tv_aag_tab.setBackgroundResource(R.drawable.selected_bottom_tab_bg);
		}
		tv_aag_tab.setTextColor(Color.GRAY);
		tv_aag_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the tab of the current screen does nothing.
				if (!(activity instanceof AagPriceAct)) {
					Intent intent = new Intent(context, AagPriceAct.class);
					context.startActivity(intent);
					// overridePendingTransition takes effect only right after startActivity. The
					// Aag tab always slides in from the left and the Ag tab always from the right,
					// treating Aag as leftmost and Ag as rightmost.
					activity.overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					activity.finish();
				}
			}
		});

		if (activity instanceof AgtdPriceAct) {
			tv_agtd_tab.setBackgroundResource(R.drawable.selected_bottom_tab_bg);
		}
		tv_agtd_tab.setTextColor(Color.GRAY);
		tv_agtd_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(activity instanceof AgtdPriceAct)) {
					Intent intent = new Intent(context, AgtdPriceAct.class);
					context.startActivity(intent);
					// Agtd sits between the two: coming from Aag it slides in from the right, from
					// any other screen from the left.
					if (activity instanceof AagPriceAct) {
						activity.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					} else {
						activity.overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
					activity.finish();
				}
			}
		});

		if (activity instanceof AgPriceAct) {
			tv_ag_tab.setBackgroundResource(R.drawable.selected_bottom_tab_bg);
		}
		tv_ag_tab.setTextColor(Color.GRAY);
		tv_ag_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(activity instanceof AgPriceAct)) {
					Intent intent = new Intent(context, AgPriceAct.class);
					context.startActivity(intent);
					activity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					activity.finish();
				}
			}
		});

		tv_sns_tab.setTextColor(Color.GRAY);
		tv_sns_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the current activity running, unlike the price tabs.
				MCForumLaunchHelper.launchForum(context);
			}
		});
		
		tv_more_tab.setTextColor(Color.GRAY);
		tv_more_tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.openOptionsMenu();

			}
		});

	}
}
