/*
 * Maps the three gesture kinds (double click, one click, long press) to a chosen action id and
 * runs that action through GestureActions or a SuspendedService message. The three choices are
 * loaded from SettingsManager when the singleton is built, and each setter writes the new value
 * both to the field and back to SettingsManager, so the two stay equal. initItems builds the list
 * of selectable actions as EffectorInfo entries keyed by the same ids that performGesture switches
 * on. Some entries are dropped when the device is not rooted.
 */
package com.sytadex.go.touchhelperex.gesture;

import android.content.Context;
import android.util.SparseArray;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public class GestureConfig {
	private static GestureConfig instance;
	private int doubleClickAction;
	private int longClickAction;
	private int oneClickAction;
	private Context context;
	private SparseArray gestureItems;
	private SparseArray positionToId;
	
	public GestureConfig() {
		context = TouchHelperApplication.getAppContext();
		
		// Double click is stored as the touch mode, long press as the long-press mode and one
		// click as the click mode.
		doubleClickAction = SettingsManager.getInstance(context).getTouchMode();
		longClickAction = SettingsManager.getInstance(context).getLongPressMode();
		oneClickAction = SettingsManager.getInstance(context).getClickMode();
		
		initItems();
	}
	
	public static synchronized GestureConfig getInstance() {
		if (instance == null) {
			instance = new GestureConfig();
		}
		
		return instance;
	}
	
	public void performGesture(int gesture) {
		// 100: double click, 102: one click, 101: long press
		int action = -1;
		if (gesture == 100) {
			action = doubleClickAction;
		} else if (gesture == 102) {
			action = oneClickAction;
		} else if (gesture == 101) {
			action = longClickAction;
		}
				
		// Each case id matches an entry id in initItems. For example, gesture 101 with
		// longClickAction 6 runs toggleFlashlight, the "flashlight" entry.
		switch (action) {
		case 7:
			// clean memory
			SuspendedService.sendMessageWhat(10010);
			break;
		case 3: 
			GestureActions.toggleSuspendedService();
			break;
		case 6: 
			GestureActions.toggleFlashlight(context);
			break;
		case 5: 
			GestureActions.goHome(context);
			break;
		case 9: 
			GestureActions.pressBack(context);
			break;
		case 10: 
			GestureActions.pressMenu(context);
			break;
		case 8: 
			GestureActions.takeScreenshot(context);
			break;
		case 2: 
			GestureActions.openTouchPoint(context);
			break;
		case 4: 
			GestureActions.openLockScreenPlugin(context);
			break;
		case 1: 
			GestureActions.sendSuspendedMessage();
			break;
			
		default:
			break;
		}
	}
	
	public void setDoubleClickAction(int doubleClickAction) {
		this.doubleClickAction = doubleClickAction;
		SettingsManager.getInstance(context).setTouchMode(doubleClickAction);
	}

	public void setLongClickAction(int longClickAction) {
		this.longClickAction = longClickAction;
		SettingsManager.getInstance(context).setLongPressMode(longClickAction);
	}

	public void setOneClickAction(int oneClickAction) {
		this.oneClickAction = oneClickAction;
		SettingsManager.getInstance(context).setClickMode(oneClickAction);
	}

	public int getDoubleClickAction() {
		return doubleClickAction;
	}

	public int getOneClickAction() {
		return oneClickAction;
	}

	public int getLongClickAction() {
		return longClickAction;
	}
	
	private void initItems() {
		gestureItems = new SparseArray();
		positionToId = new SparseArray();
		// Each entry's id equals its loop index i; ids 4 to 10 are marked prime.
		for (int i = 1; i <=  10; i++) {
			EffectorInfo info = new EffectorInfo();
			switch (i) {
				case 1: {
					info.id = 1;
					info.nameRes = getStringId("open_toucher");
					break;
				}
				case 2: {
					info.id = 2;
					info.nameRes = getStringId("recent_app_title");
					break;
				}
				case 3: {
					info.id = 3;
					info.nameRes = getStringId("hide_toucher");
					break;
				}
				case 4: {
					info.id = 4;
					info.nameRes = getStringId("lockscreen");
					info.prime = true;
					break;
				}
				case 5: {
					info.id = 5;
					info.nameRes = getStringId("gesture_home");
					info.prime = true;
					break;
				}
				case 6: {
					info.id = 6;
					info.nameRes = getStringId("flashlight");
					info.prime = true;
					break;
				}
				case 7: {
					info.id = 7;
					info.nameRes = getStringId("clean_memory");
					info.prime = true;
					break;
				}
				case 8: {
					info.id = 8;
					info.nameRes = getStringId("screenshot");
					info.prime = true;
					break;
				}
				case 9: {
					info.id = 9;
					info.nameRes = getStringId("back");
					info.prime = true;
					break;
				}
				case 10: {
					info.id = 10;
					info.nameRes = getStringId("menu");
					info.prime = true;
					break;
				}
	
				default:
					break;
			}
			
			gestureItems.put(info.id, info);
			// positionToId keeps a mapping for all ten positions, including ids later removed from
			// gestureItems.
			positionToId.put(i - 1, info.id);
			
			// without root the menu action is dropped; back and screenshot depend on device support
			if (!ScreenshotManager.isRooted()) {
				gestureItems.remove(10);
				
				if (!DeviceUtils.backSupported) {
					gestureItems.remove(9);
				}
				
				if (!DeviceUtils.screenshotSupported) {
					gestureItems.remove(8);
				}
			}
		}
	}
	
	private int getStringId(String name) {
		// Looks up a string resource by name; getIdentifier returns 0 when no such resource
		// exists.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	public SparseArray getItems() {
		// The constructor already builds both arrays, so this rebuild only happens if the array is
		// null.
		if (gestureItems == null) {
			initItems();
		}
		
		return gestureItems;
	}
	
	public SparseArray getPositionToId() {
		if (positionToId == null) {
			initItems();
		}
		
		return positionToId;
	}
}
