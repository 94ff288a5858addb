/*
 * Runs the recent apps screen end to end. Three packages get usage records of different ages, a
 * double tap on the point starts an activity, and the dialog it shows lists the apps in a grid.
 * The test checks the order by last use and that this app's own package is left out. It also
 * checks that tapping a cell launches that app and closes both the dialog and the activity.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The recent apps screen that a double tap on the point opens: the apps used in the last two
 * hours, newest first, this app left out; a tap launches one and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsTest {

	@Test
	public void aDoubleTapListsTheRecentlyUsedAppsNewestFirstAndATapLaunchesOne() {
		AppsHost.install("com.android.dialer", "Phone");
		AppsHost.install("com.example.notes", "Notes");
		AppHost host = AppHost.launch();
		UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Ten minutes, one minute and one second ago all fall inside two hours. Notes was used
		// later than the dialer, so Notes must take the first cell.
		used(usage, "com.android.dialer", now - 600000);
		used(usage, "com.example.notes", now - 60000);
		// This app's own record is the newest of all, so if it were listed it would take the first
		// cell and the count would be 3.
		used(usage, host.app.getPackageName(), now - 1000);

		host.doubleTap(host.window(THImageView.class));
		Activity screen = host.start(shadowOf(host.app).getNextStartedActivity());

		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.recent_app_gridview);
		// The cells are counted only after settle, which gives the grid's pending work a chance to
		// lay them out.
		host.settle(100);
		assertEquals(2, grid.getChildCount());
		assertEquals("Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Phone", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());

		host.tap(grid.getChildAt(0));

		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
				shadowOf(host.app).getNextStartedActivity().getComponent());
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Records one entry in the daily interval whose first, last and last-used times are the same
	 * instant.
	 */
	private static void used(UsageStatsManager usage, String packageName, long time) {
		shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
						.setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
	}
}
