/*
 * Covers two system hand-offs. A screenshot first requests the media-projection grant through
 * MediaProjectionActivity, keeps the result code in shared preferences and uses the token to open
 * a named virtual display. After a simulated restart the kept code alone is not enough, and the
 * grant is asked for again. A second test connects the accessibility service by hand and checks
 * that panel actions reach it as global actions.
 */
package com.sytadex.go.touchhelperex.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.Display;

import com.sytadex.go.touchhelperex.custompanel.ActionHandler;
import com.sytadex.go.touchhelperex.global.GlobalService;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.MediaProjectionActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Screenshots with the media-projection grant, and back and home through the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
	/**
	 * The cast holds only when the test runs with the app's own application class, whose
	 * media-projection getters and setters the first test calls.
	 */
	private final TouchHelperApplication app = (TouchHelperApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		// Clears the static instance that the connected accessibility service leaves behind, so a
		// later test does not find a service from this one.
		Field instance = GlobalService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void aScreenshotAsksForTheGrantOnceThenCapturesWithItAndAfterARestartAsksAgain() {
		// With no grant stored, the screenshot call can only start the consent screen.
		ScreenshotManager.getInstance().takeScreenshot(app);
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaProjectionActivity.class.getName(), asked.getComponent().getClassName());
		MediaProjectionActivity consent = Robolectric.buildActivity(MediaProjectionActivity.class, asked).setup().get();
		ShadowActivity.IntentForResult prompt = shadowOf(consent).getNextStartedActivityForResult();
		MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		assertEquals(projections.createScreenCaptureIntent().getComponent(), prompt.intent.getComponent());
		// The consent screen's request for result also lands in the application's started list, so
		// that list is emptied before the checks below.
		assertEquals(prompt.intent, shadowOf(app).getNextStartedActivity());

		// The user allows the capture: the system hands over its projection token.
		shadowOf(consent).receiveResult(prompt.intent, Activity.RESULT_OK,
				new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder()));

		// After RESULT_OK the consent screen finishes without starting anything else, and a
		// virtual display named toucher_screenshot is added last.
		assertTrue(consent.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		Display[] displays = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
		assertEquals("toucher_screenshot", displays[displays.length - 1].getName());
		assertEquals(Activity.RESULT_OK, app.getSharedPreferences("config_file", Context.MODE_PRIVATE).getInt("mediaprojectionResult", 0));

		// A new process has only what was stored: the token does not outlive the process.
		app.setMediaProjectionResult(0);
		// The in-memory result is set to 0 and the token to null. The getter still answers
		// RESULT_OK, so it falls back to the stored value, while the token is simply gone.
		app.setMediaProjectionIntent(null);
		assertEquals(Activity.RESULT_OK, app.getMediaProjectionResult());
		assertNull(app.getMediaProjectionIntent());
		// A stored result without a token is not enough, so the consent screen is started again.
		ScreenshotManager.getInstance().takeScreenshot(app);

		assertEquals(MediaProjectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAccessibilityServicePressesBackAndHomeForThePanel() throws Exception {
		GlobalService service = Robolectric.buildService(GlobalService.class).create().get();
		// onServiceConnected is not callable from outside, so reflection stands in for the system
		// binding the service.
		Method connected = GlobalService.class.getDeclaredMethod("onServiceConnected");
		connected.setAccessible(true);
		connected.invoke(service);
		ActionHandler actions = new ActionHandler(app, null);

		// The assertion below expects these two codes to reach the service, in call order, as back
		// and then home.
		actions.performAction(9);
		actions.performAction(2);
		// The actions are posted to the main looper, so it is drained before the service's record
		// is read.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
				shadowOf(service).getGlobalActionsPerformed());
		// No activity is started, so the actions go only through the accessibility service.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
