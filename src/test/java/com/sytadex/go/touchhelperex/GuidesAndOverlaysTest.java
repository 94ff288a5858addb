/*
 * Drives the app through AppHost to check the home-screen widget, the two first-run guides, the
 * rating prompt a day after install and the overlay tip screen. Each test starts from freshApp,
 * which clears the rating dialog's singleton and builds a new host. The rating tests share
 * askForRating: it ages the stored feedback time, launches the app, empties the queue of started
 * activities, then taps the point, so the only activity left is the one that tap started. Taps on
 * the point go through tapPoint, which clears the ThrottleGate singleton first so that taps close
 * together are not held back.
 */
package com.sytadex.go.touchhelperex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.sytadex.go.toucher.tabcontainer.TabView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.global.OverlayToastActivity;
import com.sytadex.go.touchhelperex.guide.FeedbackDialogActivity;
import com.sytadex.go.touchhelperex.guide.FullScreenGuideView;
import com.sytadex.go.touchhelperex.guide.GuideView;
import com.sytadex.go.touchhelperex.systemwidget.ToucherWidgetProvider;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.utils.components.dialog.RateUsDialog;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home-screen widget, the first-run guides and the overlay screens of the app. */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndOverlaysTest {

	/**
	 * A new host for each test; it gives access to the application, the overlay windows, taps and
	 * settling.
	 */
	private AppHost host;

	@Before
	public void freshApp() throws Exception {
		// Static singletons outlive a single test, so the rating dialog's instance is cleared and
		// no test sees one left by an earlier test.
		Field instance = RateUsDialog.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		host = new AppHost();
	}

	/** A tap on the point, half a second after the last one (the point lets one through each 500 ms). */
	private void tapPoint() throws Exception {
		// Clearing the gate's static instance takes the place of a real 500 ms wait, so a tap
		// right after another one still gets through.
		Field instance = ThrottleGate.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		host.tap(host.window(THImageView.class));
	}

	@Test
	public void theWidgetOpensTheLauncherScreen() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
		// The first receiver in this package for the widget update broadcast must be
		// ToucherWidgetProvider; otherwise the widget could not be placed at all.
		assertEquals(ToucherWidgetProvider.class.getName(), host.app.getPackageManager()
				.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
						.setPackage(host.app.getPackageName()), 0).get(0).activityInfo.name);
		// Builds a widget from the provider and its layout, as a launcher would, and returns the
		// id that getViewFor needs.
		int id = shadowOf(widgets).createWidget(ToucherWidgetProvider.class, R.layout.toucher_widget_layout);

		shadowOf(widgets).getViewFor(id).findViewById(R.id.launcherex_widget).performClick();

		// The widget's click must start the main activity and nothing else first.
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(TouchHelperMainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theFirstPanelsShowTheirGuidesOnceAndTheirButtonsCloseThem() throws Exception {
		// Launching the app and then tapping the point once brings up the home panel, whose
		// full-screen guide is the first to appear.
		host.tapIcon();
		tapPoint();
		host.settle(2000);
		FullScreenGuideView homeGuide = host.window(FullScreenGuideView.class);
		// the button answers once the guide has drawn itself in
		Thread.sleep(900);
		host.settle(100);
		AppHost.find(homeGuide, Button.class).performClick();
		host.settle(300);
		// Once its button is clicked, the guide is no longer among the overlay windows.
		assertFalse(host.windows().contains(homeGuide));

		// The second tab opens the favourites page, which shows its own guide as a GuideView
		// rather than a full-screen one.
		TabView tabs = AppHost.find(host.window(SuspendedContainer.class), TabView.class);
		host.tap(tabs.getChildAt(1));
		host.settle(2000);
		GuideView favouritesGuide = host.window(GuideView.class);
		favouritesGuide.findViewById(R.id.got_it).performClick();
		host.settle(300);
		assertFalse(host.windows().contains(favouritesGuide));

		// Both reads default to true, so false proves that each guide stored that it has been
		// shown.
		SharedPreferences prefs = PrefsUtil.getConfigPrefs();
		assertFalse(prefs.getBoolean("guide_for_home", true));
		assertFalse(prefs.getBoolean("guide_for_favor_app", true));
	}

	/** A day after install, the first tap on the point: what it starts. */
	private Intent askForRating() throws Exception {
		// 25 × 3600 × 1000 = 90,000,000 ms, so the stored time lies 25 hours back, just past the
		// day the prompt waits for.
		PrefsUtil.putLong2("feedback_tip_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
		host.tapIcon();
		// Empties the queue of started activities so the value returned below can only come from
		// the tap.
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}

		tapPoint();
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void aDayAfterInstallTheFirstTapAsksForARatingAndClosesWithTheDialog() throws Exception {
		Intent ask = askForRating();
		assertEquals(FeedbackDialogActivity.class.getName(), ask.getComponent().getClassName());
		// After asking once, the stored time is -1, which the read's default of 0 cannot produce.
		assertEquals(-1, PrefsUtil.getConfigPrefs().getLong("feedback_tip_time", 0));
		Activity screen = host.start(ask);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The first dislike only changes the title to the we-will-improve text; the dialog stays
		// up.
		dialog.findViewById(R.id.button_rate_dislike).performClick();
		host.settle(300);
		assertEquals(screen.getString(R.string.rate_we_will_improve),
				((TextView) dialog.findViewById(R.id.rate_title)).getText().toString());
		// A second dislike closes the dialog, and the activity that hosts it finishes along with
		// it.
		dialog.findViewById(R.id.button_rate_dislike).performClick();
		host.settle(300);
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backOnTheRatingDialogClosesItsScreenToo() throws Exception {
		Activity screen = host.start(askForRating());
		// Back on the dialog must finish the hosting screen as well, so no empty activity stays
		// behind.
		ShadowDialog.getLatestDialog().onBackPressed();
		host.settle(300);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theOverlayTipShowsItsTextAndClosesOnItsButton() {
		// The tip text arrives in the key_text extra and must appear unchanged in tv_overlay.
		Activity tip = host.start(new Intent(host.app, OverlayToastActivity.class)
				.putExtra("key_text", host.app.getString(R.string.recent_usage_tip)));
		assertEquals(host.app.getString(R.string.recent_usage_tip),
				((TextView) tip.findViewById(R.id.tv_overlay)).getText().toString());

		// The clear button finishes the activity within the click itself; no settling is needed.
		tip.findViewById(R.id.img_accessbility_clear).performClick();
		assertTrue(tip.isFinishing());
	}
}
