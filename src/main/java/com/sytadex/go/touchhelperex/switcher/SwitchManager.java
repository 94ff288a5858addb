/*
 * Builds a fixed set of switch items (an id, an array of state icons, an array of label string
 * ids, a title string id and a type number) and hands them out by switch id through getItem. The
 * constructor reads the current point style from ThemeManager. If that style carries a switchView
 * icon config, most icons are loaded by file name from the current theme package through
 * ThemeScanner. Otherwise every icon comes from the app's own drawables. updateTheme rebuilds all
 * items from a new config by reassigning the fields, so a SwitchItem a caller fetched earlier
 * keeps its old icons.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class SwitchManager {

	/** 固定图标排序（开关 id）
	 * */
	public static final int[] itemOrder = {
		21, 20, 15, 18, 5, 17, 
		14, 19, 11, 6, 2, 9, 16, 
		4, 3, 1, 10, 13
	};
	
	  
	/**
	 * Inner (non-static) class, so instances exist only through a SwitchManager; labels is null
	 * for several items and {-1} for lock screen and SD mass, so callers must handle both.
	 */
	public class SwitchItem {
		public int id;
		public Drawable[] icons;
		public int[] labels; 
		public int titleRes;
		public int type;
		
	    public SwitchItem(int id, Drawable[] icons, int[] labels, int titleRes, int type){
	        this.id = id;
	        this.icons = icons;
	        this.labels = labels;
	        this.titleRes = titleRes;
	        this.type = type;
	    }
	};
	
	/**
	 *  switcher items, looked up by switch id in {@link #getItem(int)}
	 * */
	private SwitchItem wifiItem;
	private SwitchItem airPlaneItem;
	private SwitchItem bluetoothItem;
	private SwitchItem gprsItem;
	private SwitchItem gpsItem;
	private SwitchItem ringerItem;
	private SwitchItem vibratorItem;
	private SwitchItem brightnessItem;
	private SwitchItem rotateItem;
	private SwitchItem syncItem;
	private SwitchItem timeoutItem;
	private SwitchItem lockScreenItem;
	private SwitchItem batteryItem;
	private SwitchItem sdMassItem;
	private SwitchItem sdVolumeItem;
	private SwitchItem wifiApItem;
	private SwitchItem hapticItem;
	private SwitchItem flashlightItem;
	
	/**
	 * Set first in the constructor because loadDrawables reads it in both the theme and default
	 * build paths; building items before this assignment would throw a NullPointerException.
	 */
	private Resources resources;
	
	/**
	 * Both build paths assign all 18 item fields, so after construction getItem returns non-null
	 * for every id in itemOrder.
	 */
	public SwitchManager(Context ctx, boolean isPowerSave)
	{
		resources = ctx.getResources();
		
		// A missing point style and a style without switchView both fall through to the built-in
		// drawables.
		ItemConfig item = ThemeManager.getInstance().getPointStyle();
		ThemeIconConfig config = null;
		if (item != null) {
			config = item.getAttributes().switchView;
		}
		
		if (config != null) {
			buildThemeItems(config);
		} else {
			loadDefaultDrawables(isPowerSave);
		}
	}
	
	/**
	 * Reassigns every item field from the theme config; three items (lock screen, flashlight,
	 * battery) still take app drawables because the config supplies no names for them.
	 */
	private void buildThemeItems(ThemeIconConfig config)
	{
		// Both the scanner and the theme package are looked up once here and passed to every
		// loadThemeDrawables call below, so all icons come from the same theme.
		ThemeScanner scanner = ThemeScanner.getInstance(SuspendedService.getAppContext());
		String themePackage = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
		
		// Off name comes first and on name second, so icons[0] is the off image and icons[1] the
		// on image; the same off/on order is used for most two-state items below.
		String[] wifiFileNames = {config.wifiOffResName, config.wifiOnResName};
		int[] wifiTitleRes = {R.string.wifi_opening, R.string.wifi_closing};
		Drawable[] icons = loadThemeDrawables(themePackage, wifiFileNames, scanner);
		wifiItem = new SwitchItem(21, icons, wifiTitleRes, 
				R.string.wifi, 1);
		
		String[] airPlaneFileNames = {config.airOffResName, config.airOnResName};
		int[] airPlaneTitle = {R.string.air_plane_opening, R.string.air_plane_closing};
		icons = loadThemeDrawables(themePackage, airPlaneFileNames, scanner);
		airPlaneItem = new SwitchItem(19, icons, airPlaneTitle, 
				R.string.air_plane, 1);
		
		
		// The third entry repeats the off name, giving three icon slots with only two distinct
		// images; the same pattern is used for network, SD mass, SD volume and Wi-Fi sharing.
		String[] blueToothFileNames = {config.bluetoothOffResName, config.bluetoothOnResName, config.bluetoothOffResName};
		int[] bluetoothTitles = {R.string.blue_tooth_opening, R.string.blue_tooth_closing};
		icons = loadThemeDrawables(themePackage, blueToothFileNames, scanner);
		
		bluetoothItem = new SwitchItem(15, icons , bluetoothTitles, 
				R.string.blue_tooth, 1);
		
		String[] gprsFileNames = {config.netOffResName, config.netOnResName, config.netOffResName};
		int[] gprsTitleRes = {R.string.gprs_opening, R.string.gprs_closing};
		icons = loadThemeDrawables(themePackage, gprsFileNames, scanner);

		gprsItem = new SwitchItem(20, icons, gprsTitleRes, 
				R.string.gprs, 1);
		 
		String[] gpsFilenames = {config.gpsOffResName, config.gpsOnResName};
		int[] gpsTitleRes = {R.string.gps_opening, R.string.gps_closing};
		icons = loadThemeDrawables(themePackage, gpsFilenames, scanner);

		gpsItem = new SwitchItem(11, icons, gpsTitleRes, 
				R.string.gps, 1);
		
		// Ringer puts the on icon first, then off, then vibration, matching the three label ids
		// below index by index.
		String[] ringerFilenames = {config.ringerOnResName, config.ringerOffResName, config.ringerVibrationResName};
		int[] ringerTitleRes = {R.string.vibrator_opened, R.string.ringer_normal, R.string.ringer_silent};
		icons = loadThemeDrawables(themePackage, ringerFilenames, scanner);

		ringerItem = new SwitchItem(5, icons, ringerTitleRes, 
				R.string.ringer, 0);


		String[] vibratorFileNames = {config.feedbackOffResName, config.feedbackOnResName};
		int[] vibratorTitleRes = {R.string.vibrator_opened, R.string.vibrator_closed};
		icons = loadThemeDrawables(themePackage, vibratorFileNames, scanner);

		vibratorItem = new SwitchItem(6, icons, vibratorTitleRes, 
				R.string.vibrator, 1);
		 
		// Four brightness icons (auto, low, middle, high) line up index by index with the four
		// label ids on the next line.
		String[] brightnessFilenames = {config.lightAutoResName, config.lightLowResName, config.lightMidResName, config.lightHighResName};
		int[] brightnesTitleRes = {R.string.brightness_auto, R.string.brightness_low, R.string.brightness_middle, R.string.brightness_high};
		icons = loadThemeDrawables(themePackage, brightnessFilenames, scanner);

		brightnessItem = new SwitchItem(14, icons, brightnesTitleRes, 
				R.string.brightness, 0);
		
		String[] rotateFileNames = {config.rotateOffResName, config.rotateOnResName};
		int[] rotateTitleRes = {R.string.rotate_opened, R.string.rotate_closed};
		icons = loadThemeDrawables(themePackage, rotateFileNames, scanner);

		rotateItem = new SwitchItem(18, icons, rotateTitleRes, 
				R.string.rotate, 1);
		
		String[] syncFileNames = {config.syncOffResName, config.syncOnResName};
		int[] syncTitleRes = {R.string.sync_opened, R.string.sync_closed};
		icons = loadThemeDrawables(themePackage, syncFileNames, scanner);

		syncItem = new SwitchItem(17, icons, syncTitleRes, 
				R.string.sync, 1);
		
		// Six timeout icons in the order 15s, 30s, 1m, 5m, 10m, then the last name.
		String[] timeoutFileNames = {config.time15sResName, config.time30sResName, config.time1mResName, config.time5mResName, config.time10mResName, config.time00ResName,};
		int[] timeoutTitleRes = {R.string.timeout_30, R.string.timeout_60, R.string.timeout_300, R.string.timeout_600, R.string.timeout_15};
		icons = loadThemeDrawables(themePackage, timeoutFileNames, scanner);

		timeoutItem = new SwitchItem(2, icons, timeoutTitleRes, 
				R.string.timeout, 0);

		// Lock screen ignores the theme and loads the app drawable twice, so both state slots show
		// the same image.
		int[] lockscreenFilenames = {R.drawable.switch_lock, R.drawable.switch_lock};
		// A single -1 entry instead of string ids; callers reading labels must treat -1 as a value
		// that is not a resource.
		int[] lockscreenTitleRes = { -1};
		icons = loadDrawables(lockscreenFilenames);
		
		lockScreenItem = new SwitchItem(9, icons, lockscreenTitleRes, 
				R.string.lock_screen, 0);
		
		String[] sdmassiconFilenames = {
				config.massOffResName, config.massOnResName, config.massOffResName
			};
		int[] sdmassTitleRes = { -1};
		icons = loadThemeDrawables(themePackage, sdmassiconFilenames, scanner);

		sdMassItem = new SwitchItem(4, icons, sdmassTitleRes, 
				R.string.sdMass, 1);

		String[] volumeiconFilenames = {config.sdOffResName, config.sdOnResName, config.sdOffResName};
		icons = loadThemeDrawables(themePackage, volumeiconFilenames, scanner);

		// Passing null labels means only titleRes is available as text for this item; the same
		// holds for Wi-Fi sharing, haptic feedback, flashlight and battery.
		sdVolumeItem = new SwitchItem(3, icons,
				null, R.string.sdVolume, 1);
		
		String[] wifiapFilenames = {config.wifiShareOffResName, config.wifiShareOnResName, config.wifiShareOffResName};
		icons = loadThemeDrawables(themePackage, wifiapFilenames, scanner);

		wifiApItem = new SwitchItem(1, icons,
				null, R.string.wifiAP, 1);
    
		// Reuses the same feedback off/on names as the vibrator item, so both items show the same
		// themed images.
		String[] hapticFilenames = {config.feedbackOffResName, config.feedbackOnResName};
		icons = loadThemeDrawables(themePackage, hapticFilenames, scanner);

		hapticItem = new SwitchItem(10, icons,
				null, R.string.hapticfeedback, 1);
		
		// Flashlight always uses the app's light_off drawable in both slots, whatever the theme.
		int[] lightFilenames = {R.drawable.light_off, R.drawable.light_off};
		icons = loadDrawables(lightFilenames);

		flashlightItem = new SwitchItem(13, icons,
				null, R.string.flashlight, 1);
				
		// Battery gets a one-element icon array, so callers must not index past icons[0] for this
		// item.
		int[] batteryFilenames = { R.drawable.battery };
		icons = loadDrawables(batteryFilenames);
		batteryItem = new SwitchItem(16, icons,
				null, R.string.battery, 0);
	}
	
	/**
	 * Rebuilds every item from packaged drawables; each isPowerSave branch below assigns the same
	 * resource ids, so the resulting icons do not depend on the flag.
	 */
	private void loadDefaultDrawables(boolean isPowerSave)
	{
		
		int[] wifiImgIds;
		if (isPowerSave) {
			wifiImgIds = new int[] {R.drawable.wifi, R.drawable.wifi_on};
		} else {
			wifiImgIds = new int[] {R.drawable.wifi, R.drawable.wifi_on};
		}
		// Label ids are shared with the theme path, so text is the same whichever source the icons
		// come from.
		int[] wifiTitleRes = {R.string.wifi_opening, R.string.wifi_closing};
		Drawable[] icons = loadDrawables(wifiImgIds);
		wifiItem = new SwitchItem(21, icons, wifiTitleRes, 
				R.string.wifi, 1);
		
		int[] airPlaneImgIds;
		if (isPowerSave) {
			airPlaneImgIds = new int[] {R.drawable.air_off, R.drawable.air_on};
		} else {
			airPlaneImgIds = new int[] {R.drawable.air_off, R.drawable.air_on};
		}
		int[] airPlaneTitle = {R.string.air_plane_opening, R.string.air_plane_closing};
		icons = loadDrawables(airPlaneImgIds);
		airPlaneItem = new SwitchItem(19, icons, airPlaneTitle, 
				R.string.air_plane, 1);
		
		int[] blueToothImgIds;
		if (isPowerSave) {
			blueToothImgIds = new int[] {R.drawable.bluetooth_off, R.drawable.bluetooth_on, R.drawable.bluetooth_off};
		} else {
			blueToothImgIds = new int[] {R.drawable.bluetooth_off, R.drawable.bluetooth_on, R.drawable.bluetooth_off};
		}
		int[] bluetoothTitles = {R.string.blue_tooth_opening, R.string.blue_tooth_closing};
		icons = loadDrawables(blueToothImgIds);

		bluetoothItem = new SwitchItem(15, icons , bluetoothTitles, 
				R.string.blue_tooth, 1);
		
		int[] gprsImgIds;
		if (isPowerSave) {
			gprsImgIds = new int[] {R.drawable.network_off, R.drawable.network_on, R.drawable.network_off};
		} else {
			gprsImgIds = new int[] {R.drawable.network_off, R.drawable.network_on, R.drawable.network_off};
		}
		int[] gprsTitleRes = {R.string.gprs_opening, R.string.gprs_closing};
		icons = loadDrawables(gprsImgIds);

		gprsItem = new SwitchItem(20, icons, gprsTitleRes, 
				R.string.gprs, 1);
		
		int[] gpsImgIds;
		if (isPowerSave) {
			gpsImgIds = new int[] {R.drawable.gps_off, R.drawable.gps_on};
		} else {
			gpsImgIds = new int[] {R.drawable.gps_off, R.drawable.gps_on};
		}
		int[] gpsTitleRes = {R.string.gps_opening, R.string.gps_closing};
		icons = loadDrawables(gpsImgIds);

		gpsItem = new SwitchItem(11, icons, gpsTitleRes, 
				R.string.gps, 1);
		
		
		int[] ringerImgIds;
		if (isPowerSave) {
			ringerImgIds = new int[] {R.drawable.ringer_on, R.drawable.ringer_off, R.drawable.vibration_on};
		} else {
			ringerImgIds = new int[] {R.drawable.ringer_on, R.drawable.ringer_off, R.drawable.vibration_on};
		}
		int[] ringerTitleRes = {R.string.vibrator_opened, R.string.ringer_normal, R.string.ringer_silent};
		icons = loadDrawables(ringerImgIds);

		ringerItem = new SwitchItem(5, icons, ringerTitleRes, 
				R.string.ringer, 0);
		
		
		int[] vibratorImgIds;
		if (isPowerSave) {
			vibratorImgIds = new int[] {R.drawable.vibration_off, R.drawable.vibration_on};
		} else {
			vibratorImgIds = new int[] {R.drawable.vibration_off, R.drawable.vibration_on};
		}
		int[] vibratorTitleRes = {R.string.vibrator_opened, R.string.vibrator_closed};
		icons = loadDrawables(vibratorImgIds);

		vibratorItem = new SwitchItem(6, icons, vibratorTitleRes, 
				R.string.vibrator, 1);
		
		int[] brightnessImgIds;
		if (isPowerSave) {
			brightnessImgIds = new int[] {R.drawable.light_auto, R.drawable.light_low, R.drawable.light_middle, R.drawable.light_hight};
		} else {
			brightnessImgIds = new int[] {R.drawable.light_auto, R.drawable.light_low, R.drawable.light_middle, R.drawable.light_hight};
		}
		int[] brightnesTitleRes = {R.string.brightness_auto, R.string.brightness_low, R.string.brightness_middle, R.string.brightness_high};
		icons = loadDrawables(brightnessImgIds);

		brightnessItem = new SwitchItem(14, icons, brightnesTitleRes, 
				R.string.brightness, 0);
		
		int[] rotateImgIds;
		if (isPowerSave) {
			rotateImgIds = new int[] {R.drawable.auto_rotation_off, R.drawable.auto_rotation_on};
		} else {
			rotateImgIds = new int[] {R.drawable.auto_rotation_off, R.drawable.auto_rotation_on};
		}
		int[] rotateTitleRes = {R.string.rotate_opened, R.string.rotate_closed};
		icons = loadDrawables(rotateImgIds);

		rotateItem = new SwitchItem(18, icons, rotateTitleRes, 
				R.string.rotate, 1);
		
		int[] syncImgIds;
		if (isPowerSave) {
			syncImgIds = new int[] {R.drawable.sync_off, R.drawable.sync_on};
		} else {
			syncImgIds = new int[] {R.drawable.sync_off, R.drawable.sync_on};
		}
		int[] syncTitleRes = {R.string.sync_opened, R.string.sync_closed};
		icons = loadDrawables(syncImgIds);

		syncItem = new SwitchItem(17, icons, syncTitleRes, 
				R.string.sync, 1);
		
		int[] timeoutImgIds;
		if (isPowerSave) {
			// Same six-entry timeout order as the theme path: 15, 30, 60, 300, 600, then
			// allthetime.
			timeoutImgIds = new int[] {R.drawable.time_15, R.drawable.time_30, R.drawable.time_60, R.drawable.time_300, R.drawable.time_600, R.drawable.allthetime};
		} else {
			timeoutImgIds = new int[] {R.drawable.time_15, R.drawable.time_30, R.drawable.time_60, R.drawable.time_300, R.drawable.time_600, R.drawable.allthetime};
		}
		int[] timeoutTitleRes = {R.string.timeout_30, R.string.timeout_60, R.string.timeout_300, R.string.timeout_600, R.string.timeout_15};
		icons = loadDrawables(timeoutImgIds);

		timeoutItem = new SwitchItem(2, icons, timeoutTitleRes, 
				R.string.timeout, 0);

		int[] lockscreenImgIds;
		if (isPowerSave) {
			lockscreenImgIds = new int[] {R.drawable.switch_lock, R.drawable.switch_lock};
		} else {
			lockscreenImgIds = new int[] {R.drawable.switch_lock, R.drawable.switch_lock};
		}
		// Same -1 placeholder as in the theme path, kept so labels has the same shape in both
		// modes.
		int[] lockscreenTitleRes = { -1};
		icons = loadDrawables(lockscreenImgIds);
		
		lockScreenItem = new SwitchItem(9, icons, lockscreenTitleRes, 
				R.string.lock_screen, 0);
		
		int[] massImgIds;
		if (isPowerSave) {
			massImgIds = new int[] {R.drawable.mass_off, R.drawable.mass_on, R.drawable.mass_off};
		} else {
			massImgIds = new int[] {R.drawable.mass_off, R.drawable.mass_on, R.drawable.mass_off};
		}
		int[] sdmassTitleRes = { -1};
		icons = loadDrawables(massImgIds);

		sdMassItem = new SwitchItem(4, icons, sdmassTitleRes, 
				R.string.sdMass, 1);
		
		int[] sdImgIds;
		if (isPowerSave) {
			sdImgIds = new int[] {R.drawable.sd_off, R.drawable.sd_on, R.drawable.sd_off};
		} else {
			sdImgIds = new int[] {R.drawable.sd_off, R.drawable.sd_on, R.drawable.sd_off};
		}
		icons = loadDrawables(sdImgIds);

		sdVolumeItem = new SwitchItem(3, icons,
				null, R.string.sdVolume, 1);
		
		int[] wifiapImgIds;
		if (isPowerSave) {
			wifiapImgIds = new int[] {R.drawable.wifishareoff, R.drawable.wifishareon, R.drawable.wifishareoff};
		} else {
			wifiapImgIds = new int[] {R.drawable.wifishareoff, R.drawable.wifishareon, R.drawable.wifishareoff};
		}
		icons = loadDrawables(wifiapImgIds);

		wifiApItem = new SwitchItem(1, icons,
				null, R.string.wifiAP, 1);
    
		int[] hapticImgIds;
		if (isPowerSave) {
			hapticImgIds = new int[] {R.drawable.haptic_feedback_off, R.drawable.haptic_feedback_on};
		} else {
			hapticImgIds = new int[] {R.drawable.haptic_feedback_off, R.drawable.haptic_feedback_on};
		}
		icons = loadDrawables(hapticImgIds);

		hapticItem = new SwitchItem(10, icons,
				null, R.string.hapticfeedback, 1);
		
		int[] flashlightImgIds = null;
		if (isPowerSave) {
			flashlightImgIds = new int[] { R.drawable.light_off, R.drawable.light_off };
		} else {
			flashlightImgIds = new int[] { R.drawable.light_off, R.drawable.light_off };
		}
		icons = loadDrawables(flashlightImgIds);

		flashlightItem = new SwitchItem(13, icons,
				null, R.string.flashlight, 1);
				
		// Battery has no isPowerSave branch and always loads the single battery drawable.
		int[] batteryImgIds;
		batteryImgIds = new int[] { R.drawable.battery };
		icons = loadDrawables(batteryImgIds);
		batteryItem = new SwitchItem(16, icons,
				null, R.string.battery, 0);
	}
	
	
	/**
	 * Linear if/else chain from switch id to item field. For example, getItem(14) returns
	 * brightnessItem, while getItem(7) or getItem(0) match no branch and return null.
	 */
	public SwitchItem getItem(int id)
	{
		SwitchItem item = null;
		if (id == 21)
			item = wifiItem;
		else if (id == 19)
			item = airPlaneItem;
		else if (id == 18)
			item = rotateItem;
		else if (id == 17)
			item = syncItem;
		else if (id == 15)
			item = bluetoothItem;
		else if (id == 20)
			item = gprsItem;
		else if (id == 11)
			item = gpsItem;
		else if (id == 5)
			item = ringerItem;
		else if (id == 6)
			item = vibratorItem;
		else if (id == 9)
			item = lockScreenItem;
		else if (id == 14)
			item = brightnessItem;
		else if (id == 2)
			item = timeoutItem;
		else if (id == 4)
			item = sdMassItem;
		else if (id == 3)
			item = sdVolumeItem;
		else if (id == 1)
			item = wifiApItem;
		else if (id == 16)
			item = batteryItem;
		else if (id == 10)
			item = hapticItem;
		else if (id == 13)
			item = flashlightItem;
		// Null here means the id is not one of the 18 known switch ids; callers must check before
		// use.
		return item;
	}

	/**
	 * Loads each resource id in order into a new array of the same length, so icons[i] comes from
	 * imgIds[i]; a resource id that does not exist makes getDrawable throw
	 * Resources.NotFoundException.
	 */
	private Drawable[] loadDrawables(int[] imgIds)
	{

		int len = imgIds.length;
		Drawable[] drawables = new Drawable[len];
		for (int i = 0; i < len; i++) {
			drawables[i] = resources.getDrawable(imgIds[i]);
		}

		return drawables;
	}
	
	/**
	 * Loads each themed file name in order into a new array of the same length through the
	 * scanner; the theme package string is passed through unchanged.
	 */
	private Drawable[] loadThemeDrawables(String themePackage, String[] fileNames, ThemeScanner scanner)
	{
		Drawable[] icons = null;
		// With a null name array or a null scanner the method returns null rather than an empty
		// array, so the item ends up with a null icons field.
		if (fileNames != null && scanner != null) {
			int len = fileNames.length;
			icons = new Drawable[len];
			for (int i = 0; i < len; i++) {
				icons[i] = scanner.loadDrawable(themePackage, fileNames[i]);
			}
		}
		return icons;
	}
	
	/**
	 * Rebuilds the items from a new theme config; a null config leaves the current items unchanged
	 * and does not fall back to the default drawables.
	 */
	public void updateTheme(ThemeIconConfig config)
	{
		if (config != null) {
			buildThemeItems(config);
		}
	}
}
