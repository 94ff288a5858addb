/*
 * Checks what two switch handlers from SwitchHandlerFactory do when the device lacks what the
 * switch needs. Handler 13 falls back to a screen light, and handler 9 falls back to a message and
 * a store link while no admin is active. tearDown releases every handler, because the factory is a
 * singleton shared across tests.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.toucherpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The switches' own ways out where the device lacks what the switch needs. */
@RunWith(RobolectricTestRunner.class)
public class SwitchFallbacksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SwitchHandlerFactory.getInstance().releaseAll();
	}

	@Test
	public void withoutACameraFlashTheTorchSwitchLightsTheScreenInstead() {
		// The test device has no camera flash, so toggling starts LightActivity instead.
		SwitchHandlerFactory.getInstance().getHandler(app, 13, true).toggle();

		assertEquals(LightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLockSwitchLocksThroughItsDeviceAdminAndWithoutOneSendsToTheLockPlugin() {
		// The same handler is toggled twice, first without and then with an active admin, so its
		// second toggle must see the admin state anew.
		SwitchHandler lock = SwitchHandlerFactory.getInstance().getHandler(app, 9, true);

		lock.toggle();

		// Without an admin, a toast appears and a market details link to the lock plugin is
		// opened.
		assertEquals(app.getString(R.string.plugin_lockscreen_update_tip), ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id=com.evrotia.goscreenlock.plugin.lockscreen"));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Once the admin is active, the toggle starts LockScreenActivity, and the null that
		// follows shows it started nothing else.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, LockScreenReceiver.class));
		lock.toggle();

		assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
