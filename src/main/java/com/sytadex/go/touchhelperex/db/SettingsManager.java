/*
 * Process-wide typed wrapper over ConfigDao's id-keyed rows: every setting owns a fixed integer
 * id, booleans are kept as 0/1 ints and strings as text. ConfigDao reads a missing or bad row as 0
 * or "", so several flags are stored inverted (0 means on) and an unwritten row reads as enabled.
 * Several getters replace a 0 or empty value with a default, and some of them also write that
 * default back. There is no caching: every call reads or writes the database.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.Context;

import com.go.weather.model.CityInfo;
import com.go.weather.util.LocaleUtils;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

public class SettingsManager {

	/**
	 * Created once. The context given to the first getInstance call is the one ConfigDao keeps,
	 * and contexts passed later are ignored.
	 */
	private static SettingsManager instance;

	private ConfigDao configDao;

	private SettingsManager(Context context) {
		configDao = new ConfigDao(context);
	}

	public synchronized static SettingsManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsManager(context);
		}

		return instance;
	}

	/**
	 * Inverted encoding: true writes 0, so a row that was never written, which reads as 0, counts
	 * as enabled.
	 */
	public void setFloatEnabled(Boolean floatEnabled) {
		if (configDao != null) {
			configDao.writeInt(4, floatEnabled ? 0
					: 1);
		}
	}

	public boolean isFloatEnabled() {
		return configDao == null
				|| configDao.readInt(4) == 0;
	}

	public void setCurrentTheme(String themeName) {
		if (configDao != null) {
			configDao.writeString(6, themeName);
		}
	}

	public String getCurrentTheme() {
		return configDao == null ? "" : configDao
				.readString(6);
	}

	/**
	 * Unlike the inverted flags, 1 means done. A missing row reads as 0, so this returns false on
	 * first launch until setSettingsDone(true) writes 1.
	 */
	public boolean isSettingsDone() {
		return configDao == null
				|| configDao.readInt(8) == 1;
	}

	public void setSettingsDone(boolean done) {
		if (configDao != null) {
			configDao.writeInt(8, done ? 1 : 0);
		}
	}
	
	public void setTutorialShown(boolean shown) {
		if (configDao != null) {
			configDao.writeInt(9, shown ? 1 : 0);
		}
	}

	public int getPanelCount() {
		return configDao == null ? 0 : configDao
				.readInt(11);
	}

	public void setPanelCount(int count) {
		if (configDao != null) {
			configDao.writeInt(11, count);
		}
	}

	public String getThemePackage() {
		return configDao == null ? "" : configDao
				.readString(12);
	}

	public void setThemePackage(String packageName) {
		if (configDao != null) {
			configDao.writeString(12, packageName);
		}
	}

	public int getPointSize() {
		int size = configDao == null ? 0 : configDao
				.readInt(17);
		// 0 stands for unset. A fresh install gets 33, which is also saved, and a size of 0 can't
		// be kept because it reads back as 33.
		if (size == 0) {
			size = 33;
			setPointSize(size);
		}
		return size;
	}

	public void setPointSize(int size) {
		if (configDao != null) {
			configDao.writeInt(17, size);
		}
	}

	public int getPointAlpha() {
		int alpha = configDao == null ? 0 : configDao
				.readInt(18);
		// Same unset rule as the point size: 0 becomes 99, which is also saved.
		if (alpha == 0) {
			alpha = 99;
			setPointAlpha(alpha);
		}
		return alpha;
	}

	public void setPointAlpha(int alpha) {
		if (configDao != null) {
			configDao.writeInt(18, alpha);
		}
	}

	public String getPointSkin() {
		String skin = configDao == null ? null : configDao
				.readString(20);
		// A missing row reads as "", so the default skin name is returned and stored, and later
		// reads return that stored value.
		if (skin == null || skin.equals("")) {
			skin = "com.sytadex.go.toucherpro_Default1";
			setPointSkin(skin);
		}
		return skin;
	}

	public void setPointSkin(String skin) {
		if (configDao != null) {
			configDao.writeString(20, skin);
		}
	}

	public String getPointImage() {
		String image = configDao == null ? null : configDao
				.readString(21);
		if (image == null || image.equals("")) {
			image = "default_point_1";
			setPointImage(image);
		}
		return image;
	}

	public void setPointImage(String image) {
		if (configDao != null) {
			configDao.writeString(21, image);
		}
	}

	public String getPressedImage() {
		String image = configDao == null ? null : configDao
				.readString(22);
		if (image == null || image.equals("")) {
			image = "default_point_1_pressed";
			setPressedImage(image);
		}
		return image;
	}

	public void setPressedImage(String pressed) {
		if (configDao != null) {
			configDao.writeString(22, pressed);
		}
	}

	public void setPanelShiftingEnabled(Boolean enable) {
		if (configDao != null) {
			configDao.writeInt(23,
					enable ? 1 : 0);
		}
	}

	/**
	 * Plain 1-means-on flag, so it is off until it is first written.
	 */
	public boolean isPanelShiftingEnabled() {
		return configDao == null ? false : configDao
				.readInt(23) == 1;
	}

	public void setHintHidden(Boolean hidden) {
		if (configDao != null) {
			configDao
					.writeInt(25, hidden ? 0 : 1);
		}
	}

	/**
	 * Inverted like the float flag: an unwritten row reads as 0, so hints count as hidden until
	 * setHintHidden(false) stores 1.
	 */
	public boolean isHintHidden() {
		return configDao == null
				|| configDao.readInt(25) == 0;
	}

	public int getSwipeMode() {
		int swipeMode = configDao == null ? 0 : configDao
				.readInt(26);
		if (swipeMode == 0) {
			setSwipeMode(swipeMode);
		}
		return swipeMode;
	}

	public void setSwipeMode(int mode) {
		if (configDao != null) {
			configDao.writeInt(26, mode);
		}
	}

	public int getLocaleMode() {
		int localeMode = configDao == null ? 0 : configDao
				.readInt(27);
		// On the first read the mode comes from the device locale: getLocaleType returning 1 gives
		// mode 2, and any other value gives mode 1. The result is saved under id 27, so the locale
		// is checked only once.
		if (localeMode == 0) {
			localeMode = LocaleUtils
					.getLocaleType(TouchHelperApplication.getAppContext()) == 1 ? 2
					: 1;
			configDao.writeInt(27, localeMode);
		}
		return localeMode;
	}

	public void setLocaleMode(int mode) {
		if (configDao != null) {
			configDao.writeInt(27, mode);
		}
	}

	/**
	 * 天气info
	 */
	public CityInfo getWeatherLocation() {
		// Returns null until a city name is stored under id 30. The other fields come from ids 31
		// to 35 and go to CityInfo in this order: city id, name, region, country, latitude,
		// longitude.
		CityInfo cityInfo = null;
		if (configDao != null) {
			String weatherName = configDao.readString(30);
			if(weatherName != null && !weatherName.equals("")) {
				String weatherRegion = configDao.readString(31);
				String weatherCityId = configDao.readString(32);
				String weatherCountry = configDao.readString(33);
				String weatherLatitude = configDao.readString(34);
				String weatherLongitude = configDao.readString(35);
				cityInfo = new CityInfo(weatherCityId,weatherName,weatherRegion,weatherCountry,weatherLatitude,weatherLongitude);
			}
			
		}
		return cityInfo;
	}

	/**
	 * cityInfo must be non-null. The state name written to id 31 is read back as the region. Each
	 * of the six writes is a separate delete-and-insert.
	 */
	public void setWeatherLocation(CityInfo cityInfo) {
		if (configDao != null) {
			configDao.writeString(30,
					cityInfo.getCityName());
			configDao.writeString(31,
					cityInfo.getStateName());
			configDao.writeString(32,
					cityInfo.getCityId());
			configDao.writeString(33,
					cityInfo.getCountryName());
			configDao.writeString(34,
					cityInfo.getLatitude());
			configDao.writeString(35,
					cityInfo.getLongitude());
		}
	}

	/**
	 * 天气指针控制，true为显示
	 * @param show
	 */
	public void setWeatherEnabled(boolean show) {
		if (configDao != null) {
			configDao.writeInt(28, show ? 0 : 1);
		}
	}

	public boolean isWeatherEnabled() {
		return configDao == null
				|| configDao.readInt(28) == 0;
	}

	public void setPanelAnimationEnabled(boolean enabled) {
		if (configDao != null) {
			configDao.writeInt(29, enabled ? 0 : 1);
		}
	}
	
	public boolean isPanelAnimationEnabled() {
		return configDao == null
				|| configDao.readInt(29) == 0;
	}
	
	public int getDisplayMode() {
		return configDao == null ? 0 : configDao.readInt(36);
	}
	
	public void setDisplayMode(int mode) {
		if(configDao != null) {
			configDao.writeInt(36, mode);
		}
	}
	
	public void setAutoHide(boolean autoHide) {
		if(configDao != null) {
			configDao.writeInt(37, autoHide ? 1 : 0);
		}
	}
	
	public boolean isAutoHide() {
		return configDao == null ? false : configDao.readInt(37) == 1;
	}
	
	public void setPanelEffect(int effect) {
		if(configDao != null) {
			configDao.writeInt(38, effect);
		}
	}
	
	public int getPanelEffect() {
		return configDao == null ? 0 : configDao.readInt(38);
	}
	
	public void setTouchMode(int mode) {
		if(configDao != null) {
			configDao.writeInt(39, mode);
		}
	}
	
	/**
	 * An unset row yields 2; this default is returned but not stored.
	 */
	public int getTouchMode() {
		int mode = 2;
		if(configDao != null) {
			mode = configDao.readInt(39);
			if(mode == 0) {
				mode = 2;
			}
		}
		return mode;
	}
	
	public void setClickMode(int mode) {
		if(configDao != null) {
			configDao.writeInt(41, mode);
		}
	}
	
	/**
	 * Click mode lives under id 41 and long-press mode under id 40. An unset click mode yields 1,
	 * which is not stored.
	 */
	public int getClickMode() {
		int mode = 1;
		if(configDao != null) {
			mode = configDao.readInt(41);
			if(mode == 0) {
				mode = 1;
			}
		}
		return mode;
	}
	
	public void setLongPressMode(int mode) {
		if(configDao != null) {
			configDao.writeInt(40, mode);
		}
	}
	
	/**
	 * An unset row yields 3, which is not stored.
	 */
	public int getLongPressMode() {
		int mode = 3;
		if(configDao != null) {
			mode = configDao.readInt(40);
			if(mode == 0) {
				mode = 3;
			}
		}
		return mode;
	}
	
	public boolean isEdgeEnabled() {
		return configDao == null ? false : configDao.readInt(43) == 1;
	}
	
	public void setEdgeEnabled(boolean enabled) {
		if(configDao != null) {
			configDao.writeInt(43, enabled ? 1 : 0);
		}
	}
	
	public boolean isSidebarVibrationEnabled() {
		return configDao == null
				|| configDao.readInt(46) == 0;
	}

	public void setSidebarVibrationEnabled(boolean enabled) {
		if (configDao != null) {
			configDao.writeInt(46, enabled ? 0 : 1);
		}
	}
	
	public int getDockPosition() {
		return configDao == null ? 0 : configDao.readInt(42);
	}
	
	public void setDockPosition(int position) {
		if(configDao != null) {
			configDao.writeInt(42, position);
		}
	}
	
	/**
	 * Constant; no config row backs this value.
	 */
	public boolean isLegacyDevice() {
		return false;
	}

	public void setKeepAlive(boolean keepAlive) {
		if(configDao != null) {
			configDao.writeInt(45, keepAlive ? 0 : 1);
		}
	}
	
	/**
	 * Same inverted encoding as the other flags, but this one returns false rather than true when
	 * configDao is null.
	 */
	public boolean isKeepAlive() {
		return configDao != null && configDao.readInt(45) == 0;
	}

	public void setStartOnBoot(boolean startOnBoot) {
		if(configDao != null) {
			// The auto-launch row's setting (id 28, also set through setWeatherEnabled), which
			// BootCompletedReceiver reads.
			configDao.writeInt(28, startOnBoot ? 0 : 1);
		}
	}

	public void setCustomPanel(String panel) {
		if(configDao != null) {
			configDao.writeString(47, panel);
		}
	}
	
	/**
	 * Raw text under id 47; an unset panel reads as "".
	 */
	public String getCustomPanel() {
		return configDao == null ? "" : configDao.readString(47);
	}
	
	/**
	 * Inverted flag: the panel counts as locked until setPanelLocked(false) stores 1.
	 */
	public boolean isPanelLocked() {
		return configDao == null || configDao.readInt(48) == 0;
	}
	
	public void setPanelLocked(boolean locked) {
		if(configDao != null) {
			configDao.writeInt(48, locked ? 0 : 1);
		}
	}
	
}
