/*
 * Drives WifiHandler, RingerHandler and AutoRotateSwitch against Robolectric's system services.
 * Each test checks both the changed setting and the STATUS extra of the last broadcast sent for
 * that handler's action. The wifi and ringer handlers report only when broadcastStatus is called
 * after toggle. The rotation handler reports through its settings observer once the main looper
 * runs, and every test releases its handler at the end.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The switch handlers change the system setting that the switch stands for, and report it as a
 * "touch_helper_*_change" broadcast with the STATUS extra that the panels show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchHandlersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Walks the recorded broadcasts from newest to oldest, so the status of the latest matching
	 * one is returned. A result of -99 means that broadcast had no STATUS extra, and -100 means
	 * none with the action was sent; both differ from the 0, 1 and 2 the tests assert.
	 */
	private int lastStatus(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("STATUS", -99);
			}
		}
		return -100;
	}

	@Test
	public void wifiToggleTurnsWifiOnAndReportsOn() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Starting from off makes the single toggle observable as a change to on.
		wifi.setWifiEnabled(false);
		WifiHandler handler = new WifiHandler(app);

		handler.toggle();
		handler.broadcastStatus();

		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, lastStatus("touch_helper_switch_wifi_change"));
		handler.release();
	}

	@Test
	public void ringerCyclesNormalVibrateSilentAndReportsEachMode() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		RingerHandler handler = new RingerHandler(app);

		// The cycle traced here is normal to vibrate (status 2), vibrate to silent (1), then
		// silent back to normal (0). Each step reads the broadcast sent right after it.
		handler.toggle();
		handler.broadcastStatus();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(2, lastStatus("touch_helper_switch_ringer_change"));

		handler.toggle();
		handler.broadcastStatus();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(1, lastStatus("touch_helper_switch_ringer_change"));

		handler.toggle();
		handler.broadcastStatus();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(0, lastStatus("touch_helper_switch_ringer_change"));
		handler.release();
	}

	@Test
	public void autoRotateToggleWritesTheSettingAndItsObserverReportsIt() {
		Settings.System.putString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
		AutoRotateSwitch handler = new AutoRotateSwitch(app);

		handler.toggle();
		// No broadcastStatus call here: the report arrives only after the main looper runs the
		// observer's change callback for the written setting.
		ShadowLooper.idleMainLooper();

		assertEquals("1", Settings.System.getString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(1, lastStatus("touch_helper_switch_auto_rotate_change"));
		handler.release();
	}
}
