/*
 * Robolectric tests of the floating touch point that the service adds, run with native graphics so
 * that views really draw into bitmaps. Each test launches the app and takes the point's window,
 * then acts on it through AppHost's tap, back, drag and press helpers. The tests check whether the
 * panel is shown, where the point lands after a drop, and what survives a restart of the service.
 * They also check the notification that a long press leaves and the uninstall broadcast the
 * service accepts. The drawn helper tells a rendered cell from a plain background by comparing
 * every pixel with the top-left one.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucher.home.HomeCellView;
import com.sytadex.go.toucher.switcher.SwitchCellView;
import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucher.titlecontainer.TitleView;
import com.sytadex.go.toucher.weather.WeatherCellView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.utils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The touch point of the ui3 theme: tap, back, drag and long press (a double tap: RecentAppsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchPointTest {
	private AppHost host;
	private THImageView point;

	@Before
	public void setUp() {
		host = AppHost.launch();
		// This is the point window that exists at launch; after restartService it is a different
		// view, so the restart test looks it up again.
		point = host.window(THImageView.class);
	}

	@Test
	public void aTapOpensThePanelAndATapOutsideClosesIt() {
		// The broadcast is sticky, so the title reads level 57 of scale 100 when it is drawn, and
		// it shows "57".
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));

		host.tap(point);

		SuspendedContainer panel = host.window(SuspendedContainer.class);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, point.getVisibility());
		TitleView title = AppHost.find(panel, TitleView.class);
		// The time text is read through AppHost.get by its "text" property and compared with the
		// app's own time formatting.
		assertEquals(AndroidUtils.getCurrentTime(host.app), AppHost.get(title.findViewById(R.id.title_time), "text"));
		assertEquals("57", ((TextView) title.findViewById(R.id.title_battery)).getText().toString());
		// The tab bar holds four tabs, one for each cell class checked below.
		assertEquals(4, AppHost.find(panel, TabView.class).getChildCount());
		for (Class<? extends View> cell : new Class[] { HomeCellView.class, AppCellView.class,
				SwitchCellView.class, WeatherCellView.class }) {
			assertTrue(cell.getSimpleName(), drawn(AppHost.find(panel, cell)));
		}

		// A tap at (2, 2) on the panel's window lands outside the panel's content and closes it.
		host.tap(panel, 2, 2);

		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, point.getVisibility());
	}

	@Test
	public void backClosesThePanel() {
		host.tap(point);
		SuspendedContainer panel = host.window(SuspendedContainer.class);

		host.back(panel);

		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, point.getVisibility());
	}

	@Test
	public void aDroppedPointSnapsToTheNearestEdgeAndStaysThereAfterARestart() {
		// The drag moves 40 right and 200 down; a drop this close to the left side snaps the point
		// to x 0.
		host.drag(point, 40, 200);

		WindowManager.LayoutParams dropped = (WindowManager.LayoutParams) point.getLayoutParams();
		assertEquals(0, dropped.x);
		SharedPreferences saved = host.app.getSharedPreferences("suspendedView", Context.MODE_PRIVATE);
		// The snapped position is stored as a percentage, 0 for the left edge, and the -1 default
		// fails the check if nothing was saved.
		assertEquals(0f, saved.getFloat("xMargin_percent", -1f), 0.01f);

		host.restartService();

		THImageView again = host.window(THImageView.class);
		assertNotSame(point, again);
		WindowManager.LayoutParams restarted = (WindowManager.LayoutParams) again.getLayoutParams();
		assertEquals(0, restarted.x);
		// The restored y may differ from the dropped one by one pixel.
		assertEquals(dropped.y, restarted.y, 1);
	}

	@Test
	public void aLongPressHidesThePointInTheNotificationsWhichBringsThePanelBack() {
		// A press held for 1000 ms counts as a long press, which hides the point.
		host.press(point, 1000);

		assertEquals(View.INVISIBLE, point.getVisibility());
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification hidden = shadowOf(notifications).getNotification(2183970);
		assertNotNull(hidden);

		// The system hands the notification's tap to the service.
		host.service.onStartCommand(shadowOf(hidden.contentIntent).getSavedIntent(), 0, 2);
		// The service needs a second to bring the panel back after it handles the notification's
		// intent.
		host.settle(1000);
		assertEquals(View.VISIBLE, host.window(SuspendedContainer.class).getVisibility());
	}

	@Test
	public void theServiceUninstallsTheAppOnlyForASenderHoldingTheUninstallPermission() {
		Intent uninstall = new Intent("one_key_uninstall_toucher");
		// The first broadcast is sent without the permission, so the service must ignore it.
		host.app.sendBroadcast(uninstall);
		host.settle(100);
		assertFalse(uninstallStarted());

		shadowOf(host.app).grantPermissions("com.sytadex.go.toucherpro.permission.ONE_KEY_UNINSTALL");
		host.app.sendBroadcast(uninstall);
		host.settle(100);
		assertTrue(uninstallStarted());
	}

	private boolean uninstallStarted() {
		// Started activities are drained until the first ACTION_DELETE, and the ones read are
		// consumed, so a second call only sees later starts.
		for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_DELETE.equals(started.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Drawn: the view's picture is not one flat colour. */
	private static boolean drawn(View view) {
		Bitmap picture = AppHost.draw(view);
		int first = picture.getPixel(0, 0);
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				// The first pixel that differs returns true; a picture of one colour, or of a
				// single pixel, returns false.
				if (picture.getPixel(x, y) != first) {
					return true;
				}
			}
		}
		return false;
	}
}
