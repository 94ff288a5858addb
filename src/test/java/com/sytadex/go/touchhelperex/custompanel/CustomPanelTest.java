/*
 * Walks the custom panel editor opened from the settings screen. The test taps slot 0, picks
 * feature 6 in the chooser, and hands the chooser's result back to the editor by hand. It then
 * checks the editor slot, the items saved in PanelItemRepository for page 0, slot 0 of the
 * floating simple panel, and that a tap there starts RecentAppActivity. The theme is set before
 * tapIcon, so the default theme is in place when the app starts.
 */
package com.sytadex.go.touchhelperex.custompanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sytadex.go.toucher.simple.MainContainer;
import com.sytadex.go.toucher.simple.SimpleSuspendedContainer;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.RecentAppActivity;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The custom panel editor of the simple panel (default theme), opened from the settings screen:
 * a slot tapped, a feature chosen for it; the slot and the simple panel's functions page show the
 * feature, and a tap on the panel runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPanelTest {

	@Test
	public void aFeatureChosenForASlotShowsThereAndOnThePanelWhereATapRunsIt() {
		AppHost host = new AppHost();
		SettingsManager.getInstance(host.app).setCurrentTheme("com.sytadex.go.touchhelperex.theme.default");
		host.tapIcon();
		host.activity.findViewById(R.id.custom_layout).performClick();
		// The settings screen handles a click 250 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Activity editor = host.start(shadowOf(host.app).getNextStartedActivity());
		assertEquals(CustomPanelActivity.class, editor.getClass());
		// Slots are found by a view id equal to their index, so id 0 is the first slot, and it is
		// empty before the choice.
		ItemView slot = (ItemView) editor.findViewById(R.id.main_container).findViewById(0);
		assertNull(slot.getInfo());

		host.tap(slot);
		// The editor starts the chooser for a result, and Robolectric does not deliver that result
		// by itself, so the intent is kept for receiveResult below.
		ShadowActivity.IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
		Activity chooser = host.start(choose.intent);
		ViewGroup pages = (ViewGroup) chooser.findViewById(R.id.multi_check_viewgroup);
		// Waits up to 500 steps of 16 ms (8 s) for the pages to become visible.
		for (int i = 0; i < 500 && pages.getVisibility() != View.VISIBLE; i++) {
			host.settle(16);
		}
		// Only the first page is searched; if feature 6 were not on it, nothing would be tapped
		// and the assert on the slot would fail.
		GridView page = (GridView) pages.getChildAt(0);
		for (int i = 0; i < page.getCount(); i++) {
			// The recent apps feature.
			if (((PanelItem) page.getItemAtPosition(i)).getFeatureId() == 6) {
				host.tap(page.getChildAt(i));
			}
		}
		// Passes back the chooser's result code with null data, so the slot update below cannot
		// come from result data.
		shadowOf(editor).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), null);

		assertEquals(6, slot.getInfo().getFeatureId());
		int saved = -1;
		// Keeps the feature id of the item at index 0; saved stays -1 if there is none.
		for (Object item : new PanelItemRepository(host.app).loadItems(0)) {
			if (((PanelItem) item).getIndex() == 0) {
				saved = ((PanelItem) item).getFeatureId();
			}
		}
		assertEquals(6, saved);

		// Tapping the point opens the simple panel, whose MainContainer holds the same slots by
		// index.
		host.tap(host.window(THImageView.class));
		SimpleSuspendedContainer panel = host.window(SimpleSuspendedContainer.class);
		ItemView onPanel = (ItemView) AppHost.find(panel, MainContainer.class).findViewById(0);
		assertEquals(6, onPanel.getInfo().getFeatureId());

		host.tap(onPanel);
		// The feature is launched after a delay, so a second is run before the started activity is
		// read.
		host.settle(1000);

		assertEquals(RecentAppActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}
}
