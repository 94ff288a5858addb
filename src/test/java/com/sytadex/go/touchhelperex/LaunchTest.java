/*
 * Checks the three ways the point service comes up. The first tap on the launcher icon finishes
 * setup, opens the settings screen and shows the point with the panel hidden. A later launch
 * finishes its activity and asks the service to show the panel. The boot broadcast starts the
 * service only while the auto-launch flag is on. Each test builds its own AppHost and runs start
 * requests by hand through awaitServiceStart, nextServiceStart and startService. Native graphics
 * mode gives decoded bitmaps real pixels, so sameAs really compares the point's image with
 * default_point_1.
 */
package com.sytadex.go.touchhelperex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A tap on the launcher icon: the first one sets up, later ones bring up the panel; the device's
 * start brings up the point when the settings ask for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void firstLaunchOpensTheSettingsAndStartsThePoint() {
		AppHost host = new AppHost();
		// A new host starts with setup not done, so the icon tap takes the first-launch path.
		assertFalse(SettingsManager.getInstance(host.app).isSettingsDone());

		host.tapIcon();

		assertTrue(SettingsManager.getInstance(host.app).isSettingsDone());
		assertTrue(host.activity instanceof TouchHelperSettingActivity);
		// The first launch also stores the ui3 theme as the current one.
		assertEquals("com.sytadex.go.touchhelperex.theme.ui3",
				SettingsManager.getInstance(host.app).getCurrentTheme());
		THImageView point = host.window(THImageView.class);
		assertEquals(View.VISIBLE, point.getVisibility());
		assertTrue(((BitmapDrawable) point.getDrawable()).getBitmap().sameAs(
				BitmapFactory.decodeResource(host.app.getResources(), R.drawable.default_point_1)));
		// The panel already exists as a window but is GONE.
		assertEquals(View.GONE, host.window(SuspendedContainer.class).getVisibility());
	}

	@Test
	public void laterLaunchStartsThePointWithThePanelOpenEvenBeforeTheThemeIsApplied() throws Exception {
		AppHost host = new AppHost();
		SettingsManager.getInstance(host.app).setSettingsDone(true);
		// With setup already marked done, the launch activity only hands over to the service and
		// then finishes.
		Activity launcher = host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		// The start request is returned without being run, so the theme lock can be taken before
		// the service handles it.
		Intent start = host.awaitServiceStart();
		assertTrue(launcher.isFinishing());
		assertTrue(start.getBooleanExtra("need_show_default_view", false));

		// A slow theme scan: the service's theme thread waits while the start is handed over.
		final ThemeManager themes = ThemeManager.getInstance();
		// The latch holds the main thread until the other thread really owns the ThemeManager
		// monitor; without it, startService could run before any contention and the check would
		// prove nothing.
		final CountDownLatch held = new CountDownLatch(1);
		new Thread() {
			@Override
			public void run() {
				synchronized (themes) {
					held.countDown();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						// let go at once
					}
				}
			}
		}.start();
		held.await();
		host.startService(start);

		// Right after startService the panel is VISIBLE and the point INVISIBLE, even though the
		// monitor may still be held for up to 300 ms.
		assertEquals(View.VISIBLE, host.window(SuspendedContainer.class).getVisibility());
		assertEquals(View.INVISIBLE, host.window(THImageView.class).getVisibility());
	}

	@Test
	public void launchWhileThePointRunsOpensThePanel() {
		// launch returns a host whose service is already running.
		AppHost host = AppHost.launch();
		SuspendedService running = host.service;

		host.tapIcon();

		// The same service object handles the second tap, and there is still only one panel
		// window.
		assertSame(running, host.service);
		assertEquals(1, count(host, SuspendedContainer.class));
		assertEquals(View.VISIBLE, host.window(SuspendedContainer.class).getVisibility());
	}

	@Test
	public void theDevicesStartStartsThePointOnlyWithTheAutoLaunchRowOn() {
		AppHost host = new AppHost();
		SettingsManager settings = SettingsManager.getInstance(host.app);
		settings.setSettingsDone(true);
		// isWeatherEnabled is the flag that the auto-launch row toggles in SettingsScreenTest;
		// while it is off, the boot broadcast starts nothing.
		settings.setWeatherEnabled(false);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the receiver so that any start request it makes would already be queued.
		ShadowLooper.idleMainLooper();
		assertNull(host.nextServiceStart());

		settings.setWeatherEnabled(true);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With the flag on, the boot start request is run and the point shows.
		host.startService(host.awaitServiceStart());

		assertEquals(View.VISIBLE, host.window(THImageView.class).getVisibility());
	}

	/**
	 * Counts how many of the host's overlay windows are of the given type, to catch a second
	 * panel.
	 */
	private static int count(AppHost host, Class<?> type) {
		int n = 0;
		for (View window : host.windows()) {
			n += type.isInstance(window) ? 1 : 0;
		}
		return n;
	}
}
