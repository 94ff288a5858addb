/*
 * Gathers resource ids from the generated R class of the com.sytadex.go.toucherpro package into
 * three nested constant holders: one for view ids, one for drawables and one for layouts. Each
 * constant is assigned straight from the R field of the same name, so it carries the same int
 * value under the same name. Code in this package can then name a resource through ResourceIds
 * instead of through that R class. The class has no methods and no mutable state; it is only a
 * lookup table.
 */
package com.syvato.notification;

import com.sytadex.go.toucherpro.R;

/**
 * Static nested classes let a caller write, for example,
 * ResourceIds.LayoutIds.ad_jump_tips_layout, grouped by resource type the way R itself is.
 */
public final class ResourceIds {

	/**
	 * Each field reads its R.id entry by name, so deleting or renaming a view id in the layout XML
	 * stops this class compiling until the matching field is changed too.
	 */
	public static final class ViewIds {
		public static final int ad_activation_top_layout = R.id.ad_activation_top_layout;
		public static final int none = R.id.none; 
		public static final int title = R.id.title;
		
		public static final int ad_refresh_progressbar = R.id.ad_refresh_progressbar;
		public static final int dialog_refresh = R.id.dialog_refresh;
		public static final int dialog_recommends = R.id.dialog_recommends;
		public static final int gray_line = R.id.gray_line;
		public static final int dialog_installed_app_name_textview = R.id.dialog_installed_app_name_textview;
		public static final int dialog_open = R.id.dialog_open;
		public static final int dialog_cancel = R.id.dialog_cancel;
		public static final int dialog_item_icon = R.id.dialog_item_icon;
		public static final int dialog_item_name = R.id.dialog_item_name;
		public static final int small_window_layout = R.id.small_window_layout;
		public static final int window_relative = R.id.window_relative;
		public static final int float_window_view = R.id.float_window_view;
		public static final int manager_update_titlebar = R.id.manager_update_titlebar;
		public static final int float_window_image_big = R.id.float_window_image_big;
		public static final int image = R.id.image;
		public static final int text = R.id.text;

		public static final int icon = R.id.icon;

		public static final int checkbox = R.id.checkbox;


		public static final int notification_normal_rl_action_btn_container = R.id.notification_normal_rl_action_btn_container;


		public static final int notification_normal_iv_action_btn2 = R.id.notification_normal_iv_action_btn2;

		public static final int notification_normal_iv_icon = R.id.notification_normal_iv_icon;

		public static final int notification_normal_tv_title = R.id.notification_normal_tv_title;

		public static final int notification_normal_tv_action_btn1 = R.id.notification_normal_tv_action_btn1;

		public static final int notification_normal_tv_content = R.id.notification_normal_tv_content;

		public static final int notification_banner_iv_banner = R.id.notification_banner_iv_banner;
	}

	/**
	 * These values are drawable resource ids, not Drawable objects, so a caller resolves them
	 * through Resources or passes them where an id is accepted.
	 */
	public static final class DrawableIds {
		public static final int default_notification_icon = R.drawable.default_notification_icon;
		public static final int notification_status_bar_icon = R.drawable.notification_status_bar_icon;
		public static final int notification_btn2 = R.drawable.notification_btn2;
	}

	/**
	 * These values are layout resource ids. The _v9 and plain variants are separate resources, and
	 * callers choose between them.
	 */
	public static final class LayoutIds {
		public static final int ad_activation_recommend_item = R.layout.ad_activation_recommend_item;

		public static final int notifisdk_notification_banner = R.layout.notifisdk_notification_banner;

		public static final int notifisdk_notification_banner_v9 = R.layout.notifisdk_notification_banner_v9;
		public static final int notifisdk_notification_normal = R.layout.notifisdk_notification_normal;
		public static final int notifisdk_notification_normal_v9 = R.layout.notifisdk_notification_normal_v9;

		public static final int ad_google_guide_download_layout = R.layout.ad_google_guide_download_layout;
		public static final int ad_exit_google_float_window_small_layout = R.layout.ad_exit_google_float_window_small_layout;
		public static final int ad_activation_guide_dialog_layout = R.layout.ad_activation_guide_dialog_layout;
		public static final int ad_notification_open_app_layout = R.layout.ad_notification_open_app_layout;
		public static final int ad_jump_tips_layout = R.layout.ad_jump_tips_layout;

	}

}
