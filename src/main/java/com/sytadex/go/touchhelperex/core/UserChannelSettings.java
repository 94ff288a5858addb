/*
 * Keeps the user's buy (acquisition) channel and a few flags in the private "settings"
 * SharedPreferences. getBuyUserChannel returns the saved channel or seeds it from the default name
 * of the device channel. saveBuyUserChannel replaces the stored value only while that value is not
 * a valid channel, and also passes the new value to NotificationSdk. The first-show-upgrade flag
 * is read once at construction and is written only when it changes.
 */
package com.sytadex.go.touchhelperex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvato.notification.api.NotificationSdk;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.ChannelListUtils;
import com.sytadex.go.utils.DeviceUtils;

/**
 * 
 * 类描述:用户渠道设置管理器
 * 
 */
public class UserChannelSettings {

	private static UserChannelSettings instance = null;
	private Context context;

	private SharedPreferences prefs;

	private boolean firstShowUpgrade = true;

	private UserChannelSettings(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		firstShowUpgrade = prefs.getBoolean("first_show_upgrade", true);
	}

	/**
	 * Only the context from the first call is kept; later arguments are ignored.
	 */
	public static UserChannelSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (UserChannelSettings.class) {
				if (instance == null) {
					instance = new UserChannelSettings(context);
				}
			}
		}

		return instance;
	}

	/**
	 * 保存购买用户渠道
	 * 
	 * @param channelName
	 */
	public void saveBuyUserChannel(String channelName) {
		// Reading the previous channel also stores a default one if nothing was saved yet.
		String previousChannel = getBuyUserChannel();
		// Saves only a non-empty name that is not a "not set" placeholder, either plain or
		// URL-encoded, that differs from the stored one, and only while the stored one is invalid.
		// Once a valid channel such as "fb" is stored, later calls never replace it.
		if (channelName != null && !TextUtils.isEmpty(channelName)
				&& !channelName.contains("not%20set") && !channelName.contains("not set")
				&& !channelName.equals(previousChannel) && !isValidChannel(previousChannel)) {
			String name = ChannelListUtils.getDefaultNameById(DeviceUtils.getChannel(context));
			// If the stored value is still the raw device channel id and that id has a default
			// name, the default name is saved in place of the incoming one.
			if (name != null && previousChannel.equals(DeviceUtils.getChannel(context))) {
				channelName = name;
			}
			prefs.edit().putString("sp_buyuser_channel", channelName).commit();
			NotificationSdk.setBuyChannel(TouchHelperApplication.getAppContext(), channelName);

		}
	}

	/**
	 * 获取购买用户渠道，未保存时使用默认渠道
	 */
	public String getBuyUserChannel() {
		String name = prefs.getString("sp_buyuser_channel", "");
		if (name.equals("")) {
			name = ChannelListUtils.getDefaultNameById(DeviceUtils.getChannel(context));
			if (name == null) {
				name = DeviceUtils.getChannel(context);
			}
			prefs.edit().putString("sp_buyuser_channel", name).commit();
		}
		return name;
	}

	/**
	 * 检测渠道是否合法
	 * 
	 * @param channelName
	 * @return true渠道合法，false渠道不合法或者为空
	 */
	public boolean isValidChannel(String channelName) {
		boolean result = false;
		// A channel is valid if it is "fb", "adwords" or "twitter", or if it appears in the
		// default channel list.
		if (channelName != null && !TextUtils.isEmpty(channelName)) {
			if (channelName.equals("fb") || channelName.equals("adwords")
					|| channelName.equals("twitter")
					|| ChannelListUtils.isInDefaultList(channelName)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 保存新版用户引导主题的campaign
	 * 
	 * @param campain
	 */
	public void saveThemeGuideCampaign(String campain) {
		prefs.edit().putString("sp_new_user_theme_guide_compain", campain).commit();
	}

	public boolean isFirstShowUpgrade() {
		return firstShowUpgrade;
	}

	public void setFirstShowUpgrade(boolean firstShowUpgrade) {
		if (firstShowUpgrade != this.firstShowUpgrade) {	// 如果两值不相等，才重新赋值写入SP
			this.firstShowUpgrade = firstShowUpgrade;
			prefs.edit().putBoolean("first_show_upgrade", this.firstShowUpgrade).commit();
		}
	}

}
