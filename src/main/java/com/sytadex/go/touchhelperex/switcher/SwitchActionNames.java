/*
 * Holds eighteen fixed action names, one for each switch change, from Wi-Fi through the flash
 * light.
 */
package com.sytadex.go.touchhelperex.switcher;

public class SwitchActionNames {

	/**
	 * Every name shares the touch_helper_ prefix and ends in _change.
	 */
	public static final String[] SWITCH_CHANGE_ACTIONS = {
			"touch_helper_switch_wifi_change", "touch_helper_switch_gprs_change",
			"touch_helper_switch_gps_change",
			"touch_helper_switch_blue_tooth_change",
			"touch_helper_switch_airplane_change",
			"touch_helper_switch_auto_rotate_change",
			"touch_helper_switch_auto_sync_change",
			"touch_helper_switch_brightness_change",
			"touch_helper_switch_ringer_change",
			"touch_helper_switch_vibrate_change",
			"touch_helper_switch_timeout_change",
			"touch_helper_switch_lock_screen_change",
			"touch_helper_switch_battery_change",
			"touch_helper_switch_sd_mount_change",
			"touch_helper_switch_sd_volume_mount_change",
			"touch_helper_switch_wifi_ap_change",
			"touch_helper_haptic_feedback_change",
			"touch_helper_flash_light_change" };

}
