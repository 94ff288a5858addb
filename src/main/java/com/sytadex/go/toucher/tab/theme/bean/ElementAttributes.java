package com.sytadex.go.toucher.tab.theme.bean;

/**
 * The panel's simple attributes, read from the MainView tag of a theme's panel.xml by PanelParser
 * and applied by the panel views. The four sub-configs are created up front, so the parser can
 * fill them without null checks.
 */
public class ElementAttributes extends ThemeElement {
	/**
	 * 分割线颜色
	 */
	public int lineColor;
	/**
	 * 按下颜色
	 */
	public int pressColor;
	/**
	 * 背景图 资源文件名
	 */
	public String background;
	/**
	 * App and folder icon art (HomeView tag).
	 */
	public ThemeIconStyle iconStyle = new ThemeIconStyle();
	/**
	 * Home panel feature icons (AppView tag).
	 */
	public ThemeAttributes themeAttributes = new ThemeAttributes();
	/**
	 * Switch, battery and volume icons (SwitchView tag).
	 */
	public ThemeIconConfig switchView = new ThemeIconConfig();
	/**
	 * Weather panel colours and icons (WeatherView tag).
	 */
	public Style style = new Style();

	/**
	 * Icon base and cover, folder art and the add button of the app and folder grids.
	 */
	public static class ThemeIconStyle {
		public String baseIcon;
		public String coverIcon;
		public String folderBase;
		public String folderCover;
		/**
		 * 文件夹背景
		 */
		public String folderName;
		public String addNormal;
		public String addPressed;
		/**
		 * 0 means unset.
		 */
		public float iconScale;
	}

	/**
	 * Icon names of the home panel's features, one per feature.
	 */
	public static class ThemeAttributes {
		/** lock screen */
		public String label;
		/** home */
		public String tip;
		/** recent apps */
		public String hint;
		/** clean */
		public String badge;
		/** screenshot */
		public String description;
		/** back */
		public String subtitle;
		/** menu */
		public String title;
		/** settings */
		public String text;
		/** themes */
		public String caption;
		/** clean master */
		public String summary;
		/** flashlight */
		public String extra;
		/**
		 * 0 means unset.
		 */
		public float scale;
	}

	/**
	 * Icon names of the switches (off and on), the battery and the volume panel.
	 */
	public static class ThemeIconConfig {
		public String wifiOnResName;
		public String wifiOffResName;
		public String netOnResName;
		public String netOffResName;
		public String rotateOnResName;
		public String rotateOffResName;
		public String gpsOnResName;
		public String gpsOffResName;
		public String bluetoothOnResName;
		public String bluetoothOffResName;
		public String airOnResName;
		public String airOffResName;
		public String wifiShareOnResName;
		public String wifiShareOffResName;
		public String sdOnResName;
		public String sdOffResName;
		public String massOnResName;
		public String massOffResName;
		public String syncOnResName;
		public String syncOffResName;
		public String feedbackOnResName;
		public String feedbackOffResName;
		public String lightAutoResName;
		public String lightHighResName;
		public String lightLowResName;
		public String lightMidResName;
		public String ringerOnResName;
		public String ringerOffResName;
		public String ringerVibrationResName;
		public String time15sResName;
		public String time30sResName;
		public String time1mResName;
		public String time5mResName;
		public String time10mResName;
		public String time00ResName;

		public int colorBattery;
		public String boxResName;
		public String normalPowerResName;
		public String lowPowerResName;
		public String addPowerResName;

		public String volumeRingerResName;
		public String volumeMediaResName;
		public String volumeAlarmResName;
		public String volumeNotifyResName;
		public String volumeTipResName;
		public String volumeSelectedResName;
		public String volumeUnselectedResName;
		public String volumeProgressResName;
		public String volumeBackgroundResName;
		public boolean volumeIsRotate;
		public int volumeCircleCount;
	}

	/**
	 * Text colours, the update button and the weather icons of the weather panel.
	 */
	public static class Style {
		public int cityTextColor;
		public int weatherTextColor;
		public int tempTextColor;
		/** the weekday line of the forecast */
		public int topTextColor;
		/** the highest temperature of the forecast */
		public int middleTextColor;
		/** the lowest temperature of the forecast */
		public int bottomTextColor;
		public String backgroundImage;
		public String unknownIcon;
		public String clearIcon;
		public String mostlyCloudyIcon;
		public String cloudyIcon;
		public String snowIcon;
		public String fogIcon;
		public String rainIcon;
		public String thunderstormIcon;
		public SizeElement textViewStroke = new SizeElement();
	}
}
