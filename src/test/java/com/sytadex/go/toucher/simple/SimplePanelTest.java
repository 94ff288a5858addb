/*
 * Opens the point with the default theme and checks that each function item opens its page, then
 * closes the panel with back before trying the next item. Each loop round ends in the starting
 * state: the panel is gone, and a tap on the point reopens it with the functions page showing.
 */
package com.sytadex.go.toucher.simple;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the default theme the point opens the simple panel and its pages. */
@RunWith(RobolectricTestRunner.class)
public class SimplePanelTest {

	@Test
	public void theDefaultThemeOpensTheSimplePanelWithItsPages() {
		AppHost host = new AppHost();
		SettingsManager.getInstance(host.app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		host.tapIcon();
		// Before any tap, no window, subclasses included, is a SuspendedContainer; the simple
		// panel is found separately below.
		assertEquals(0, count(host, SuspendedContainer.class));
		THImageView point = host.window(THImageView.class);
		SimpleSuspendedContainer panel = host.window(SimpleSuspendedContainer.class);

		host.tap(point);

		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, AppHost.find(panel, MainContainer.class).getVisibility());
		// The functions page's items: 3 the favourite apps, 4 the switches, 5 the settings page.
		Class<?>[] pages = { THAppsContainer.class, THSwitcherContainer.class, THSettingContainer.class };
		for (int feature = 3; feature <= 5; feature++) {
			host.tap(item(AppHost.find(panel, MainContainer.class), feature));
			// The page's class name is the failure message, so a failure tells which page stayed
			// hidden.
			assertEquals(pages[feature - 3].getSimpleName(), View.VISIBLE,
					AppHost.find(panel, pages[feature - 3].asSubclass(View.class)).getVisibility());
			// While a page is open, the functions page is hidden but not removed.
			assertEquals(View.INVISIBLE, AppHost.find(panel, MainContainer.class).getVisibility());
			// Settling lets the page finish opening before back is pressed.
			host.settle(1000);
			host.back(panel);
			assertEquals(View.GONE, panel.getVisibility());
			host.tap(point);
		}
	}

	private static ItemView item(ViewGroup functions, int feature) {
		// Every child is cast to ItemView, so a child of another type fails with
		// ClassCastException; children without info are skipped.
		for (int i = 0; i < functions.getChildCount(); i++) {
			ItemView item = (ItemView) functions.getChildAt(i);
			if (item.getInfo() != null && item.getInfo().getFeatureId() == feature) {
				return item;
			}
		}
		// If no item matches, the test fails and names the feature id.
		throw new AssertionError("no item " + feature);
	}

	private static int count(AppHost host, Class<?> type) {
		int n = 0;
		for (View window : host.windows()) {
			n += type.isInstance(window) ? 1 : 0;
		}
		return n;
	}
}
