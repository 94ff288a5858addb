/*
 * Sets each of the point's three gestures through GestureSettingActivity, then checks what each
 * gesture does: going home, the torch, freeing a background process, media projection,
 * accessibility settings, and the lockscreen plugin's market page. Before the app starts, it
 * resets FlashlightManager and puts that instance into GestureActions. It also gives the device a
 * camera flash and one cached process, so those actions have something to act on. Each choose call
 * opens a fresh settings screen and drains the activities started so far, so started() returns
 * only what the gesture under test opened.
 */
package com.sytadex.go.touchhelperex.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.widget.ListView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.MediaProjectionActivity;
import com.sytadex.go.touchhelperex.switcher.handler.FlashlightManager;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The point's tap, double tap and long press run the actions that the gesture settings gave them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest {
	private AppHost host;

	@Test
	public void eachGestureRunsTheActionChosenForItInTheGestureSettings() throws Exception {
		host = new AppHost();
		// Cleared first so that getInstance on the next line builds an object with this test's
		// context, and the same object is read back later as torch.
		setStatic(FlashlightManager.class, "instance", null);
		setStatic(GestureActions.class, "switchHandler", FlashlightManager.getInstance(host.app));
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// A cached process for action 7 to free; the package it kills is read back through
		// getBackgroundPackage.
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.game", 4000, new String[] { "com.example.game" });
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
		host.tapIcon();
		TouchHelperApplication.getInstance().activateStats(true);
		THImageView point = host.window(THImageView.class);

		choose(R.id.one_click, 5);
		host.tap(point);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

		choose(R.id.double_click, 6);
		host.doubleTap(point);
		FlashlightManager torch = FlashlightManager.getInstance(host.app);
		assertTrue(torch.torchOn);
		// The private camera field is read through AppHost.get to check that the flash mode really
		// is torch.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ((Camera) AppHost.get(torch, "camera")).getParameters().getFlashMode());

		choose(R.id.long_click, 7);
		host.press(point, 1000);
		// An extra second lets the freeing finish and its toast appear.
		host.settle(1000);
		assertEquals("com.example.game", shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Freed "));

		choose(R.id.one_click, 8);
		host.tap(point);
		assertEquals(MediaProjectionActivity.class.getName(), started().getComponent().getClassName());

		// Without the accessibility service running, back opens its settings to turn it on.
		choose(R.id.double_click, 9);
		host.doubleTap(point);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());

		choose(R.id.long_click, 4);
		host.press(point, 1000);
		// No lockscreen plugin is installed in this test, so action 4 shows the tip toast and
		// opens the plugin's market page.
		assertEquals(host.app.getString(R.string.plugin_lockscreen_update_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(started().getDataString().startsWith("market://details?id=com.evrotia.goscreenlock.plugin.lockscreen"));
	}

	/** In the gesture settings, the row of a gesture and then the action in its list. */
	private void choose(int row, int action) {
		// A fresh settings screen each time; the action number is a 1-based list position, so
		// action n taps child n-1, which must already be laid out or getChildAt returns null.
		GestureSettingActivity screen = (GestureSettingActivity) host.start(new Intent(host.app, GestureSettingActivity.class));
		host.tap(screen.findViewById(row));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.desk_setting_dialog_singleormulti_list);
		host.tap(list.getChildAt(action - 1));
		// Choosing an item must close the dialog; the drain that follows removes activities opened
		// by earlier gestures.
		assertFalse(dialog.isShowing());
		while (shadowOf(host.app).getNextStartedActivity() != null) {
			// what the earlier gestures opened
		}
	}

	private Intent started() {
		return shadowOf(host.app).getNextStartedActivity();
	}

	/**
	 * Sets a static field, private ones too, by reflection; a null value clears it.
	 */
	private static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
