/*
 * Follows a lock request from its broadcast to the lock itself. LockScreenActivity asks for device
 * admin for LockScreenReceiver, shows a tip once the admin is granted, and locks only when the
 * tip's OK is tapped. The uninstall request then gives the admin up and answers with a broadcast
 * that allows uninstalling.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.toucherpro.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Lock screen: asked for by broadcast, it gets its device admin from the user, then locks. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aLockRequestAsksForTheDeviceAdminThenLocksAndTheUninstallRequestGivesTheAdminUp() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// The admin component the activity must request, and later the one whose state is checked.
		ComponentName admin = new ComponentName(app, LockScreenReceiver.class);

		app.sendBroadcast(new Intent("com.sytadex.go.touchhelperex.theme.toucher.theme.request.lock.action"));
		// The receiver runs on the main looper, so it is drained before the started list is read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();

		ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
		assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// The user activates the admin in the system's screen.
		shadowOf(dpm).setActiveAdmin(admin);
		// The admin is already active when the OK result comes back, as it would be after the
		// user's approval in the system screen.
		shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
		// The tip appears while the device is still unlocked, so the lock waits for the tip's OK.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertFalse(keyguard.isDeviceLocked());

		tip.findViewById(R.id.desk_setting_default_dialog_ok_btn).performClick();

		assertTrue(keyguard.isDeviceLocked());
		assertTrue(screen.isFinishing());

		// Asks to uninstall; once drained, the admin is inactive and the last broadcast sent
		// answers with can_uninstall true.
		app.sendBroadcast(new Intent("com.sytadex.gowidget_uninstall_gowidget_on_off"));
		ShadowLooper.idleMainLooper();

		assertFalse(dpm.isAdminActive(admin));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("com.sytadex.gowidget_can_uninstall_gowidget_on_off", answer.getAction());
		assertTrue(answer.getBooleanExtra("can_uninstall", false));
	}
}
