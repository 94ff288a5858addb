/*
 * Keeps one process-wide holder for the side strip's settings and its touch area. Building it
 * reads the edge, side and vibration flags from SettingsManager once, then loads the area for the
 * chosen side from the "side_dock" preferences. The save methods write an area back and make it
 * the current one. All four area values are fractions of the screen, and defaults fill in for
 * values that were never saved.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.content.Context;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;

/**
 * dock管理类
 */
public class SidebarManager {

	private static SidebarManager instance = null;
	/**
	 * Listener stored for other code to fetch; nothing in this class calls it.
	 */
	private SideViewListener switchActions;
	/**
	 * 属性变量
	 */
	private PrefsHelper prefs = null;
	/**
	 * Current area. Each load or save method replaces it, so it holds the last side loaded or
	 * saved.
	 */
	public AreaInfo areaInfo = null;
	private Context context = null;
	
	//是否开启左边侧栏
	public boolean hasLeftDock;
	// Whether a touch on the strip vibrates
	public boolean vibrationEnabled;
	
	/**
	 * Snapshot taken in loadState; nothing here reads the setting again after construction.
	 */
	public int dockSide = -1;
	public boolean autoHide;

	private SidebarManager() {

		// The context is set first because both the preferences and loadState need it.
		context = TouchHelperApplication.getAppContext();
		prefs = new PrefsHelper(context, "side_dock",0);
		loadState();

	}

	// 读取设置状态，并按所在侧加载有效范围
	private void loadState() {

		// The side is read from the setting getDockPosition() returns; 0 selects the left area,
		// and every other value, including an unset -1, loads the right area.
		hasLeftDock = SettingsManager.getInstance(context).isEdgeEnabled();
		dockSide = SettingsManager.getInstance(context).getDockPosition();
		vibrationEnabled = SettingsManager.getInstance(context).isSidebarVibrationEnabled();
		if (dockSide == 0) {
			areaInfo = loadLeftArea();
		} else {
			areaInfo = loadRightArea();
		}

	}

	// 使用单例模式
	public static synchronized SidebarManager getInstance() {

		// The method is synchronized, so concurrent first calls still build a single instance.
		if (instance == null) {
			instance = new SidebarManager();

		}

		return instance;
	}

	/** ---------------------------dock左侧有效范围变量------------------------- * */
	public AreaInfo loadLeftArea() {

		areaInfo = new AreaInfo();
		// With the defaults, x 0 puts the area against the left edge, and top .08 with height .84
		// spans 8% to 92% of the height, leaving equal margins.
		areaInfo.setLeftRatio(prefs.getFloat("leftareainfoleftareax", 0));
		areaInfo.setTopRatio(prefs.getFloat("leftareainfoleftareay", .08f));
		areaInfo.setWidthRatio(prefs.getFloat("leftareainfoleftareaw", DeviceHelper.getBrandRatio(context)));
		areaInfo.setHeightRatio(prefs.getFloat("leftareainfoleftareah", .84f));
		return areaInfo;
	}

	public void saveLeftArea(AreaInfo areaInfo) {

		// Also becomes the current area, whichever side dockSide names.
		this.areaInfo = areaInfo;
		prefs.putFloat("leftareainfoleftareax", areaInfo.getLeftRatio());
		prefs.putFloat("leftareainfoleftareay", areaInfo.getTopRatio());
		prefs.putFloat("leftareainfoleftareaw", areaInfo.getWidthRatio());
		prefs.putFloat("leftareainfoleftareah", areaInfo.getHeightRatio());
		prefs.commit2();
	}

	/** ---------------------------dock右侧有效范围变量------------------------- * */

	public AreaInfo loadRightArea() {

		areaInfo = new AreaInfo();
		// Defaulting x to 1 minus the width puts the area's right edge at the screen edge; a brand
		// ratio of 0.05 gives an area from 0.95 to 1.0.
		areaInfo.setLeftRatio(prefs.getFloat("rightareainforightareax", 1 - DeviceHelper.getBrandRatio(context)));
		areaInfo.setTopRatio(prefs.getFloat("rightareainforightareay", .08f));
		areaInfo.setWidthRatio(prefs.getFloat("rightareainforightareaw", DeviceHelper.getBrandRatio(context)));
		areaInfo.setHeightRatio(prefs.getFloat("rightareainforightareah", .84f));
		return areaInfo;
	}

	/**
	 * Writes the area under the right-side keys.
	 */
	public void saveRightArea(AreaInfo areaInfo) {

		this.areaInfo = areaInfo;
		prefs.putFloat("rightareainforightareax", areaInfo.getLeftRatio());
		prefs.putFloat("rightareainforightareay", areaInfo.getTopRatio());
		prefs.putFloat("rightareainforightareaw", areaInfo.getWidthRatio());
		prefs.putFloat("rightareainforightareah", areaInfo.getHeightRatio());
		prefs.commit2();
	}

	public void setSwitchActions(SideViewListener switchActions) {
		this.switchActions = switchActions;
	}

	public SideViewListener getSwitchActions() {
		return switchActions;
	}

}
