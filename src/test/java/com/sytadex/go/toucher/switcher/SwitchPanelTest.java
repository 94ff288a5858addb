/*
 * Two tests on the switch tiles. The first sets known system values, opens the tabbed panel's
 * switch grid and taps every tile once. It then checks the new system values, each tile's shown
 * state, and the screens opened where a switch cannot change its setting directly. The second
 * fills an empty switch slot of the simple panel through ChooseSwitchActivity, and checks that the
 * choice is stored, shown and working. Tiles are told apart by their handler's type number, read
 * from a private field, and shown reads the state a tile displays from its icon.
 */
package com.sytadex.go.toucher.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.sytadex.go.toucher.simple.MainContainer;
import com.sytadex.go.toucher.simple.NewSwitchDetailItem;
import com.sytadex.go.toucher.simple.SimpleSuspendedContainer;
import com.sytadex.go.toucher.simple.THSwitcherContainer;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.switcher.BatteryView;
import com.sytadex.go.touchhelperex.switcher.SwitchDetailItem;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.switcher.handler.LedFlashActivity;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandler;
import com.sytadex.go.touchhelperex.touchPoint.ChooseSwitchActivity;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.touchhelperex.touchPoint.data.SwitchDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The switches of both panels: a tap changes the system setting and the tile shows the new state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchPanelTest {

	@Test
	public void eachTileOfTheSwitchesCellChangesItsSettingOrOpensItsScreenAndShowsTheNewState() {
		AppHost host = new AppHost();
		ContentResolver settings = host.app.getContentResolver();
		// Every setting a tile reads gets a known starting value, so each tap has exactly one
		// expected result.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		Settings.System.putString(settings, Settings.System.ACCELEROMETER_ROTATION, "0");
		Settings.System.putInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		ContentResolver.setMasterSyncAutomatically(false);
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.isWifiEnabled());
		// A sticky broadcast also reaches a receiver registered later, so the battery tile can
		// read level 57 of 100 when the panel opens.
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
		host.tapIcon();
		host.tap(host.window(THImageView.class));
		SuspendedContainer panel = host.window(SuspendedContainer.class);
		// The third tab of the tabbed panel holds the switch grid.
		host.tap(AppHost.find(panel, TabView.class).getChildAt(2));
		SwitchView grid = AppHost.find(panel, SwitchView.class);
		Map<Integer, SwitchDetailItem> tiles = new HashMap<Integer, SwitchDetailItem>();
		BatteryView battery = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof BatteryView) {
				battery = (BatteryView) child;
			} else {
				// The grid's children are the BatteryView plus one SwitchDetailItem per switch,
				// keyed by the type of the handler in its private switcher field.
				tiles.put(((SwitchHandler) AppHost.get(child, "switcher")).getType(), (SwitchDetailItem) child);
			}
		}
		assertEquals(57, battery.getBatteryLevel());
		// Before any tap, switch 21 shows state 1 and switch 18 shows state 0.
		assertEquals(1, shown(tiles.get(21)));
		assertEquals(0, shown(tiles.get(18)));
		// The system's slider sets 140, below the switch's middle step (150): the tile shows "low".
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 140);
		// Settling lets the tile pick up a brightness change made outside it.
		host.settle(100);
		assertEquals(1, shown(tiles.get(14)));

		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each tile, the battery included, is tapped exactly once in grid order; the following
			// settle lets delayed switches and their state icons finish.
			host.tap(grid.getChildAt(i));
		}
		host.settle(5000);

		assertFalse(wifi.isWifiEnabled());
		// From 140, shown as low, one tap moves brightness to the middle step, 150.
		assertEquals(150, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals("1", Settings.System.getString(settings, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// One tap moves the screen timeout from 15000 ms to 30000 ms.
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		assertEquals(1, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertFalse(((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
		assertEquals(0, Settings.Global.getInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0));
		// Each pair is a switch type and the state index its tile must show after the taps.
		int[][] expected = { { 21, 0 }, { 20, 0 }, { 14, 2 }, { 18, 1 }, { 5, 2 }, { 15, 1 }, { 11, 1 },
				{ 2, 1 }, { 10, 1 }, { 1, 0 }, { 3, 0 }, { 4, 0 }, { 17, 1 } };
		for (int[] tile : expected) {
			assertEquals("switch " + tile[0], tile[1], shown(tiles.get(tile[0])));
		}
		// Where the system keeps the setting to itself or the app, its screen opens, with a tip.
		List<String> opened = new ArrayList<String>();
		// Drains the queue of started activities. Each is recorded as its short class name plus
		// the stringId extra's resource name, or as its action when no component is set.
		for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null;) {
			// getShortClassName drops the package prefix when the class lies inside the
			// component's package, which gives names like .TetherSettings.
			opened.add(next.getComponent() != null ? next.getComponent().getShortClassName()
					+ (next.hasExtra("stringId") ? ":" + host.app.getResources().getResourceEntryName(next.getIntExtra("stringId", 0)) : "")
					: next.getAction());
		}
		// containsAll allows other starts as well; the list text serves as the failure message.
		assertTrue(opened.toString(), opened.containsAll(java.util.Arrays.asList(
				"com.sytadex.go.touchhelperex.switcher.handler.BrightnessSettingActivity",
				Settings.ACTION_DATA_ROAMING_SETTINGS, "com.sytadex.go.touchhelperex.switcher.handler.ToastActivity:gprs_internal_error",
				Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS, ".fuelgauge.PowerUsageSummary",
				".TetherSettings", "com.sytadex.go.touchhelperex.switcher.handler.ToastActivity:wifiap_internal_error",
				"com.sytadex.go.touchhelperex.switcher.handler.ToastActivity:not_connect_not_support")));
	}

	@Test
	public void aSwitchChosenForAnEmptySlotOfTheSimplePanelIsSavedShownAndWorks() {
		AppHost host = new AppHost();
		SettingsManager.getInstance(host.app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		// Slot 2 is expected to start LedFlashActivity at the end, so the camera flash feature is
		// declared before the panel is built.
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		host.tapIcon();
		host.tap(host.window(THImageView.class));
		MainContainer main = AppHost.find(host.window(SimpleSuspendedContainer.class), MainContainer.class);
		// Tapping function item 4 opens the switches page.
		for (int i = 0; i < main.getChildCount(); i++) {
			ItemView item = (ItemView) main.getChildAt(i);
			if (item.getInfo() != null && item.getInfo().getFeatureId() == 4) {
				host.tap(item);
			}
		}
		THSwitcherContainer page = AppHost.find(host.window(SimpleSuspendedContainer.class), THSwitcherContainer.class);
		assertTrue(page.isShown());

		host.tap(page.findViewById(3));
		// The wait lets the tap's delayed work start the chooser.
		host.settle(600);
		Intent choose = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ChooseSwitchActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = host.start(choose);
		GridView choices = AppHost.find(chooser.getWindow().getDecorView(), GridView.class);
		// Waits up to 300 rounds of 16 ms for the chooser's grid to lay out its first children.
		for (int i = 0; i < 300 && choices.getChildCount() == 0; i++) {
			host.settle(16);
		}
		// Choice i is tapped as grid child i, so the choices are expected to be laid out starting
		// from the first; the one with value 6 is tapped.
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (((SwitchState) choices.getAdapter().getItem(i)).value == 6) {
				host.tap(choices.getChildAt(i));
			}
		}
		// Picking a choice closes the chooser.
		assertTrue(chooser.isFinishing());

		NewSwitchDetailItem vibrate = (NewSwitchDetailItem) page.findViewById(3);
		assertTrue(vibrate.isShown());
		// Slot 3 now holds a NewSwitchDetailItem whose handler, kept in its private switchable
		// field, has type 6.
		assertEquals(6, ((SwitchHandler) AppHost.get(vibrate, "switchable")).getType());
		boolean saved = false;
		for (Object state : new SwitchDataHandler(host.app).loadSwitches(1)) {
			// The stored state must pair slot key 3 with switch value 6 for point 1.
			saved |= ((SwitchState) state).key == 3 && ((SwitchState) state).value == 6;
		}
		assertTrue(saved);
		// A freshly placed tile shows state 0; the tap below must turn the ringer's vibrate
		// setting on and move the tile to state 1.
		assertEquals(0, shown(vibrate));

		host.tap(vibrate);

		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
		assertEquals(1, shown(vibrate));

		// Slot 2 is expected to start LedFlashActivity.
		host.tap(page.findViewById(2));

		assertEquals(LedFlashActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The state whose icon the tile shows at full strength; -1 while it waits for one. */
	private static int shown(ItemView tile) {
		// The tile's state icons come from its private stateDrawables field, and the shown one is
		// matched by identity against the icon view's background.
		Drawable[] states = (Drawable[]) AppHost.get(tile, "stateDrawables");
		Drawable icon = tile.getIconView().getBackground();
		for (int i = 0; i < states.length; i++) {
			if (states[i] == icon && icon != null) {
				// A matching icon that is not fully opaque means the tile is still waiting for a
				// state, so the result is -1.
				return icon.getAlpha() == 255 ? i : -1;
			}
		}
		return -1;
	}
}
