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
	public ThemeIconConfig iconConfig = new ThemeIconConfig();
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
		public String wifiOn;
		public String wifiOff;
		public String gprsOn;
		public String gprsOff;
		public String rotateOn;
		public String rotateOff;
		public String gpsOn;
		public String gpsOff;
		public String bluetoothOn;
		public String bluetoothOff;
		public String airPlaneOn;
		public String airPlaneOff;
		public String wifiApOn;
		public String wifiApOff;
		public String sdVolumeOn;
		public String sdVolumeOff;
		public String sdMassOn;
		public String sdMassOff;
		public String syncOn;
		public String syncOff;
		public String vibratorOn;
		public String vibratorOff;
		public String brightnessAuto;
		public String brightnessHigh;
		public String brightnessLow;
		public String brightnessMiddle;
		public String ringerOn;
		public String ringerOff;
		public String ringerVibrate;
		public String timeout15;
		public String timeout30;
		public String timeout60;
		public String timeout300;
		public String timeout600;
		public String timeoutNever;

		public int batteryTextColor;
		public String batteryBackground;
		public String batteryHighLevel;
		public String batteryLowLevel;
		public String batteryCharging;

		public String ringerIcon;
		public String mediaIcon;
		public String alarmIcon;
		public String notifyIcon;
		public String backIcon;
		public String thumbSelected;
		public String thumbUnselected;
		public String lightIcon;
		public String seekbarBackground;
		public boolean rotate;
		public int circleCount;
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
