/*
 * Walks favourites slots through their life on the simple panel. Default slot 1 shows Phone;
 * tapping empty slot 2 starts the picker, and the picked app fills the slot and is stored. A later
 * tap on slot 2 launches that app, and a long press on slot 1 removes Phone. Each step checks both
 * the slot view and TouchPointDataHandler's stored list for point 1, so the screen and the saved
 * data are compared throughout. openFavourites runs before each action because it works whether
 * the previous action left the panel open or closed.
 */
package com.sytadex.go.toucher.simple;

import static com.sytadex.go.toucherpro.host.AppsHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourites page of the simple panel (the default theme): eight app slots around the centre,
 * the default ones from CommonAPP.xml; an empty slot opens the app picker for itself, a filled one
 * launches its app, a long press empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesPageTest {

	@Test
	public void anEmptySlotTakesThePickedAppWhichATapLaunchesAndALongPressRemovesAnother() {
		// Phone and Notes are installed first, so the default slot and the picker have these apps
		// to show.
		AppsHost.install("com.android.dialer", "Phone");
		AppsHost.install("com.example.notes", "Notes");
		AppHost host = new AppHost();
		// The theme that the user chose earlier.
		SettingsManager.getInstance(host.app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		host.tapIcon();
		THAppsContainer page = openFavourites(host);
		assertEquals("Phone", slot(page, 1));

		host.tap(page.findViewById(2));
		Intent picker = shadowOf(host.app).getNextStartedActivity();
		// The picker intent carries the index of the slot that asked for it, here 2.
		assertEquals(2, picker.getIntExtra("th_app_view_index", -1));
		AppsHost.pick(host, picker, "Notes");

		assertEquals("Notes", slot(page, 2));
		// The stored list keeps slot order: Phone from slot 1, then Notes.
		assertEquals(Arrays.asList("Phone", "Notes"), titles(new TouchPointDataHandler(host.app).getPointApps(1)));

		openFavourites(host);
		host.tap(page.findViewById(2));
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
				shadowOf(host.app).getNextStartedActivity().getComponent());

		openFavourites(host);
		// A press held for 1000 ms acts as the long press that empties the slot.
		host.press(page.findViewById(1), 1000);

		assertNull(slot(page, 1));
		// Only Notes remains stored after slot 1 is emptied.
		assertEquals(Arrays.asList("Notes"), titles(new TouchPointDataHandler(host.app).getPointApps(1)));
	}

	/** Opens the panel, if closed, and its favourites page, through the functions page's slot. */
	private static THAppsContainer openFavourites(AppHost host) {
		SimpleSuspendedContainer panel = host.window(SimpleSuspendedContainer.class);
		if (!panel.isShown()) {
			host.tap(host.window(THImageView.class));
		}
		// Each page is brought up only on demand: if it is hidden, item 3 of the functions page
		// shows it.
		THAppsContainer page = AppHost.find(panel, THAppsContainer.class);
		if (!page.isShown()) {
			host.tap(AppHost.find(panel, MainContainer.class).findViewById(3));
		}
		return page;
	}

	private static String slot(THAppsContainer page, int id) {
		APPsItemView slot = (APPsItemView) page.findViewById(id);
		// An empty slot has no AppItem, and that is reported as null.
		return slot.getAppItem() == null ? null : slot.getAppItem().title;
	}
}
