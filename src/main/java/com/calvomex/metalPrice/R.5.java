package com.calvomex.metalPrice;

public final class R {
	public static final class string {
		public static final int mc_update_now=0x7f080280;
		public static final int mc_update_notification_text=0x7f080283;
		public static final int mc_update_slip=0x7f080282;
		public static final int mc_update_solution=0x7f080281;
		public static final int mc_update_redownload_btn_text=0x7f08027d;
		public static final int mc_update_pause_btn_text=0x7f08027e;
		public static final int mc_update_type_text=0x7f080284;
		public static final int mc_update_version_text=0x7f080285;
		public static final int mc_update_size_text=0x7f080286;
		
		public static final int var_name_update_status=0x7f0802b6;
		public static final int var_name_update_time=0x7f0802b8;
		public static final int var_name_update_date=0x7f0802b7;
		public static final int var_name_buy_price=0x7f0802b9;
		public static final int var_name_sell_price=0x7f0802ba;
		public static final int var_name_highest_price=0x7f0802bb;
		public static final int var_name_lowest_price=0x7f0802bc;
		public static final int var_name_last_close_price=0x7f0802bd;
		public static final int var_name_open_price=0x7f0802be;
		public static final int var_name_price=0x7f0802bf;
		public static final int var_name_traffic=0x7f0802c0;
		public static final int var_name_chart_traffic=0x7f0802c1;
		public static final int var_name_message=0x7f0802c2;
		
		public static final int var_name_query_switch_ag=0x7f0802eb;
		public static final int var_name_query_switch_agtd=0x7f0802ec;
		public static final int var_name_query_switch_aag=0x7f0802ed;
		
		public static final int var_name_polling_interval=0x7f0802ee;
		
		public static final int var_name_min_polling_interval=0x7f0802ef;
		public static final int var_name_max_polling_interval=0x7f0802f0;
		
		public static final int var_name_top_threshold=0x7f0802f1;
		public static final int var_name_top_ring_uri=0x7f0802f2;
		public static final int var_name_bottom_threshold=0x7f0802f3;
		public static final int var_name_bottom_ring_uri=0x7f0802f4;
		public static final int var_name_update_failure_reminder=0x7f0802f5;
		public static final int var_name_vibration=0x7f0802f6;
		public static final int var_name_ring=0x7f0802f7;
		public static final int var_name_led=0x7f0802f8;
		
		
		public static final int var_name_agtd_top_threshold=0x7f0802f9;
		public static final int var_name_agtd_top_ring_uri=0x7f0802fa;
		public static final int var_name_agtd_bottom_threshold=0x7f0802fb;
		public static final int var_name_agtd_bottom_ring_uri=0x7f0802fc;
		
		public static final int var_name_aag_top_threshold=0x7f0802fd;
		public static final int var_name_aag_top_ring_uri=0x7f0802fe;
		public static final int var_name_aag_bottom_threshold=0x7f0802ff;
		public static final int var_name_aag_bottom_ring_uri=0x7f080300;
		
		public static final int var_name_broadcast_message=0x7f080304;
		public static final int var_name_broadcast_success=0x7f080305;
		public static final int var_name_broadcast_aag_action=0x7f080306;
		public static final int var_name_broadcast_agtd_action=0x7f080307;
		public static final int var_name_broadcast_ag_action=0x7f080308;
		
		public static final int silver_shared_preference_name=0x7f080309;
		public static final int silver_price_persistence_preference_name=0x7f08030c;

		public static final int var_name_aag_buy_price = 0x7f0802e5;
		public static final int var_name_aag_update_date = 0x7f0802e3;
		public static final int var_name_aag_update_status = 0x7f0802e2;
		public static final int var_name_aag_update_time = 0x7f0802e4;
		public static final int var_name_aag_sell_price = 0x7f0802e6;
		public static final int var_name_aag_highest_price = 0x7f0802e7;
		public static final int var_name_aag_lowest_price = 0x7f0802e8;
		public static final int var_name_aag_price = 0x7f0802e9;
		public static final int var_name_aag_message = 0x7f0802ea;	
		
		public static final int var_name_agtd_highest_price = 0x7f0802d6;
		public static final int var_name_agtd_newest_price = 0x7f0802d5;
		public static final int var_name_agtd_update_time = 0x7f0802d4;
		public static final int var_name_agtd_update_date = 0x7f0802d3;
		public static final int var_name_agtd_update_status = 0x7f0802d2;
		public static final int var_name_agtd_lowest_price = 0x7f0802d7;
		public static final int var_name_agtd_open_price = 0x7f0802d8;
		public static final int var_name_agtd_close_price = 0x7f0802d9;
		
		public static final int var_name_agtd_traffic = 0x7f0802da;
		public static final int var_name_agtd_message = 0x7f0802dc;
		public static final int var_name_agtd_chart_traffic = 0x7f0802db;
		
		public static final int var_name_ag_unit = 0x7f080302;
		public static final int var_name_aag_unit = 0x7f080303;
		
		public static final int var_name_update_failure_ring_uri = 0x7f080301;
		
		public static final int update_chart_hint=0x7f0802c3;
		public static final int qq_prompt=0x7f08029c;
		public static final int qq=0x7f08029d;
		public static final int weibo_prompt=0x7f08029a;
		public static final int weibo=0x7f08029b;
		public static final int sns=0x7f0802a8;
		public static final int versionInfo=0x7f0802a4;
		public static final int version_name=0x7f080292;
		public static final int version_number=0x7f080293;
		
		public static final int open_price_title=0x7f0802b5;
		
		public static final int sell_price_title=0x7f0802b1;
		public static final int more=0x7f0802a9;
		public static final int polling_success = 0x7f0802ca;
		public static final int price_notification_msg = 0x7f0802ce;
		public static final int update_chart_failure_download = 0x7f0802c8;
		public static final int update_chart_failure_url = 0x7f0802c7;
		public static final int update_chart_failure_save = 0x7f0802c9;
		
		public static final int second = 0x7f080328;
		public static final int start = 0x7f080329;
		public static final int stop = 0x7f08032a;
		public static final int reminder_when = 0x7f08032b;
		public static final int reminder_higher_than = 0x7f08032d;
		public static final int reminder_lower_than = 0x7f08032e;
		public static final int reminder_method = 0x7f080330;
		public static final int reminder_vibration = 0x7f080331;
		public static final int reminder_ring = 0x7f080332;
		public static final int reminder_led = 0x7f080333;
		public static final int other_reminder_settings_title = 0x7f080337;
		public static final int reminder_update_failure = 0x7f080338;
		public static final int title_select_min_interval = 0x7f080343;
		public static final int title_select_max_interval = 0x7f080344;
		public static final int polling_failure_url = 0x7f080319;
		public static final int polling_failure_download = 0x7f08031a;
		public static final int polling_failure_unknown = 0x7f08031c;
		public static final int polling_failure_unrecoganized_response = 0x7f08031b;
		public static final int price_refreshing_paused = 0x7f080315;
		public static final int price_refreshing = 0x7f080316;
		public static final int price_too_high = 0x7f080317;
		public static final int price_too_low =0x7f080318;
		public static final int minute = 0x7f080327;
		public static final int msg_service_stopped = 0x7f08031e;
		public static final int msg_quit_service_by_clicking_stop_button = 0x7f08031d;
		public static final int save = 0x7f08033f;
		public static final int quit=0x7f0802ae;
		public static final int setting_title=0x7f080320;
		public static final int query_switch=0x7f080321;
		public static final int query_switch_ag=0x7f080322;
		public static final int query_switch_agtd=0x7f080323;
		public static final int query_switch_aag=0x7f080324;
				
	}
	public static final class style {
		public static final int mc_forum_load_dialog=0x7f090000;
		public static final int mc_forum_main_bar_button1=0x7f090001;
		public static final int mc_forum_bottom_bar_button1=0x7f090002;
		public static final int mc_forum_bottom_bar_bg=0x7f090003;
		public static final int mc_forum_top_bar_button=0x7f090004;
		public static final int mc_forum_small_icon=0x7f090005;
		public static final int mc_forum_icon=0x7f090006;
		public static final int mc_forum_top_bar_bg=0x7f090007;
		public static final int mc_forum_line1=0x7f090008;
		public static final int mc_forum_contact_text=0x7f090009;
		public static final int mc_forum_drawable_right=0x7f09000a;
		public static final int mc_forum_list_view=0x7f09000b;
		public static final int mc_forum_expandable_list_view=0x7f09000c;
		public static final int mc_forum_info_detail_content=0x7f09000d;
		public static final int mc_forum_info_detail_divider=0x7f09000e;
		public static final int mc_forum_info_detail_bottom_btn=0x7f09000f;
		public static final int mc_forum_info_list_item_title=0x7f090010;
		public static final int mc_forum_info_list_item_small=0x7f090011;
		public static final int mc_forum_info_list_item_small_source=0x7f090012;
		public static final int mc_forum_info_topbar_title=0x7f090013;
		public static final int mc_forum_weather_bg=0x7f090014;
		public static final int mc_forum_weather_icon=0x7f090015;
		public static final int mc_forum_weather_txt_color=0x7f090016;
		public static final int mc_forum_weather_today_detail_txt=0x7f090017;
		public static final int mc_forum_top_bar=0x7f090018;
		public static final int mc_forum_title_font=0x7f090019;
		public static final int mc_forum_tab_style=0x7f09001a;
		public static final int mc_forum_power_by_style=0x7f09001b;
		public static final int mc_forum_pwd_lable=0x7f09001c;
		public static final int mc_forum_input_style=0x7f09001d;
		public static final int mc_forum_user_info_setting_label=0x7f09001e;
		public static final int mc_forum_user_info_setting_content=0x7f09001f;
		public static final int mc_forum_user_info_setting_btn=0x7f090020;
		public static final int mc_forum_pull_down_text_style=0x7f090021;
		public static final int mc_forum_footer_text_style=0x7f090022;
		public static final int mc_forum_all_bg=0x7f090023;
		public static final int mc_forum_button2_style=0x7f090024;
		public static final int mc_forum_button1_style=0x7f090025;
		public static final int mc_forum_user_name_style=0x7f090026;
		public static final int mc_forum_more_info_content=0x7f090027;
		public static final int mc_forum_posts_content_detail_style=0x7f090028;
		public static final int mc_forum_posts_content_style=0x7f090029;
		public static final int mc_forum_posts_quote_content_style=0x7f09002a;
		public static final int mc_forum_edit_text=0x7f09002b;
		public static final int mc_forum_list_user_name_style=0x7f09002c;
		public static final int mc_forum_msg_count_style=0x7f09002d;
		public static final int mc_forum_content_edit_style=0x7f09002e;
		public static final int mc_forum_board_dropdown_list_view=0x7f09002f;
		public static final int mc_forum_pop_menu_item_style=0x7f090030;
		public static final int mc_forum_chat_room_list_view=0x7f090031;
		public static final int mc_forum_chat_room_title_font=0x7f090032;
		public static final int mc_forum_msg_friend_content_style=0x7f090033;
		public static final int mc_forum_msg_friend_time_style=0x7f090034;
		public static final int mc_forum_msg_send_status=0x7f090035;
		public static final int mc_forum_msg_my_content_style=0x7f090036;
		public static final int mc_forum_msg_my_time_style=0x7f090037;
		public static final int mc_forum_posts_notice_other_style=0x7f090038;
		public static final int mc_forum_board_name_style=0x7f090039;
		public static final int mc_forum_topic_other_info=0x7f09003a;
		public static final int mc_forum_posts_location_style=0x7f09003b;
		public static final int mc_forum_list_user_other_style2=0x7f09003c;
		public static final int mc_forum_list_user_status_style=0x7f09003d;
		public static final int mc_forum_location_style=0x7f09003e;
		public static final int mc_forum_scroll_view=0x7f09003f;
		public static final int mc_forum_user_info_style2=0x7f090040;
		public static final int mc_forum_user_info_num_style=0x7f090041;
		public static final int mc_forum_home_info_lab3=0x7f090042;
		public static final int mc_forum_today_total_style=0x7f090043;
		public static final int mc_forum_board_other_num_style=0x7f090044;
		public static final int mc_forum_board_category_name=0x7f090045;
		public static final int mc_forum_board_list_view=0x7f090046;
		public static final int mc_forum_board_status_text_style=0x7f090047;
		public static final int mc_forum_board_total_num_style=0x7f090048;
		public static final int mc_forum_pager_total_num_font=0x7f090049;
		public static final int mc_forum_pager_current_page_font=0x7f09004a;
		public static final int mc_forum_vote_lable_style=0x7f09004b;
		public static final int mc_forum_posts_list_view=0x7f09004c;
		public static final int mc_forum_posts_user_style=0x7f09004d;
		public static final int mc_forum_posts_time_style=0x7f09004e;
		public static final int mc_forum_posts_lab_style=0x7f09004f;
		public static final int mc_forum_posts_title_style=0x7f090050;
		public static final int mc_forum_title_edit_style=0x7f090051;
		public static final int mc_forum_feed_title_style=0x7f090052;
		public static final int mc_forum_feed_content_style=0x7f090053;
		public static final int mc_forum_feed_more_style=0x7f090054;
		public static final int mc_forum_feed_user_name_style=0x7f090055;
		
		public static final int mc_plaza_parent_style=0x7f090056;
		public static final int mc_plaza_title_style=0x7f090057;
		public static final int mc_plaza_top_bar_style=0x7f090058;
		public static final int mc_plaza_edit_text_style=0x7f090059;
		public static final int mc_plaza_channel_text_style=0x7f09005a;
		public static final int mc_plaza_search_btn_style=0x7f09005b;
		public static final int mc_plaza_search_item_title=0x7f09005c;
		
		/**
		 * Dialog style
		 */
		public static final int mc_share_dialog=0x7f09005d;
		public static final int mc_share_power_by_style=0x7f09005e;
		
		public static final int edit_valve=0x7f09005f;
		public static final int textview_when=0x7f090060;
		public static final int checkbox_valve_prompt=0x7f090061;
		public static final int checkbox_notification_prompt=0x7f090062;
		public static final int imagebutton_ringtone=0x7f090063;
	}
}
