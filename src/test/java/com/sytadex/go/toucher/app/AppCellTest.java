/*
 * Installs three apps, launches the app and opens the apps cell. In the titles list, the last
 * entry is null: the untitled slot the tests tap to add an app. One test adds an app through the
 * add menu and the picker, checks both the cell and the stored point apps, then launches the app
 * with a tap. The other reorders and deletes in edit mode and checks what is stored after the done
 * tap.
 */
package com.sytadex.go.toucher.app;

import static com.sytadex.go.toucherpro.host.AppsHost.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sytadex.go.toucher.titlecontainer.AppsDelModelLayout;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The panel's apps cell (ui3 theme): the default favourites of CommonAPP.xml that are installed,
 * an app added through the add menu and the app picker, a tap that launches it, and the edit mode
 * of a long press (drag to reorder, delete badge, done).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCellTest {
	private AppHost host;
	private AppCellView cell;

	@Before
	public void openTheAppsCell() {
		// Two of CommonAPP.xml's defaults, and one app that is none.
		AppsHost.install("com.android.dialer", "Phone");
		AppsHost.install("com.android.chrome", "Chrome");
		AppsHost.install("com.example.notes", "Notes");
		host = AppHost.launch();
		cell = AppsHost.openAppsCell(host);
	}

	@Test
	public void anAppPickedFromTheAddMenuShowsAfterTheDefaultsAndATapLaunchesIt() {
		// Notes is installed but shows only after it is picked, and index 2 is the untitled slot
		// tapped next.
		assertEquals(Arrays.asList("Phone", "Chrome", null), titles(cell));

		host.tap(cell.getChildAt(2));
		AppsHost.menu(host, 301);
		AppsHost.pick(host, shadowOf(host.app).getNextStartedActivity(), "Notes");

		assertEquals(Arrays.asList("Phone", "Chrome", "Notes", null), titles(cell));
		// getPointApps(2) reads the stored list, so this checks that the addition was persisted,
		// not only shown.
		assertEquals(Arrays.asList("Phone", "Chrome", "Notes"),
				titles(new TouchPointDataHandler(host.app).getPointApps(2)));

		// Index 2 now holds Notes, so this tap launches it; its component is the package plus
		// ".Main".
		host.tap(cell.getChildAt(2));

		Intent launched = shadowOf(host.app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
	}

	@Test
	public void inEditModeADraggedAppTakesItsDropSlotAndADeleteBadgeRemovesOne() {
		// Dragging index 0 onto index 1 swaps Phone and Chrome.
		AppsHost.longPressAndDrag(host, cell.getChildAt(0), cell.getChildAt(1));

		assertEquals(Arrays.asList("Chrome", "Phone", null), titles(cell));

		// Index 0 is Chrome after the swap, so only Phone and the untitled slot remain.
		AppsHost.tapDeleteBadge(host, cell.getChildAt(0));
		assertEquals(Arrays.asList("Phone", null), titles(cell));

		host.tap(AppHost.find(host.window(SuspendedContainer.class), AppsDelModelLayout.class));

		// Read after the done tap, so it shows that both the swap and the deletion were stored.
		assertEquals(Arrays.asList("Phone"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));
	}
}
