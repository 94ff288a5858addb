/*
 * Launches the app to its settings screen and checks the rows locked behind prime.
 * bootToTheSettingsScreen keeps the application and the settings activity and empties the queue of
 * started activities. Because of that, clickRow, which clicks a row and then lets 300 ms of looper
 * time pass, returns only what that click started. The unpaid test follows the sidebar row into
 * PayActivity and presses its buy button. The paid test calls activateStats first, then follows
 * the premium row to the prime settings screen and its unread row.
 */
package com.sytadex.go.touchhelperex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytadex.go.toucher.prime.PayActivity;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.prime.advancedpay.view.AdvancedPayViewContainer;
import com.sytadex.go.toucher.prime.advancedpay.view.SidebarPayView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.setting.PrimeSettingActivity;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.utils.components.dialog.UpdateDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prime gates of the settings screen, reached from the app's start: unpaid they open the pay
 * screen (whose purchase, through the billing stand-in, leaves the app unpaid); paid, prime
 * settings open and their rows act.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeGatesTest {

	/**
	 * Taken from the host built before each test; the tests need only these two.
	 */
	private Application app;
	private Activity settings;

	@Before
	public void bootToTheSettingsScreen() {
		AppHost host = AppHost.launch();
		app = host.app;
		settings = host.activity;
		// Drains the activities that the launch started.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Clicks a settings row; the screen handles clicks 250 ms later. */
	private Intent clickRow(int id) {
		settings.findViewById(id).performClick();
		// 300 ms of looper time covers the 250 ms delay before the screen acts on the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void unpaidTheSidebarRowOpensItsPayPageAndBuyingLeavesTheAppUnpaid() {
		// While unpaid, the lock over the prime rows is shown.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.charge_lock_layout).getVisibility());

		Intent pay = clickRow(R.id.sidebar_layout);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The intent carries page index 3 and entrance "106" for the pay screen to open with.
		assertEquals(3, pay.getIntExtra("current_index", -1));
		assertEquals("106", pay.getStringExtra("entrance_id"));

		PayActivity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// The content view's first child holds the pay view container at index 0 and the buy
		// button at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((AdvancedPayViewContainer) root.getChildAt(0)).getAdvancedPayView() instanceof SidebarPayView);
		((Button) root.getChildAt(1)).performClick();

		// After the buy button, the app is still not purchased, no further activity has started,
		// and "106" is stored under key_for_prime_entrance; the read's default is "101", so "106"
		// proves it was written.
		assertFalse(ProKeyChecker.isPurchased(app));
		assertEquals("106", StatisticsUtils.getProStatistic(app, "key_for_prime_entrance", "101"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void paidPrimeSettingsOpenAndTheUnreadRowWithoutAnUnlockedKeyAsksForTheKey() {
		// Switches the app to paid before the click, so the premium row opens PrimeSettingActivity
		// rather than the pay screen.
		TouchHelperApplication.getInstance().activateStats(true);

		Intent prime = clickRow(R.id.premium_feature_layout);
		assertEquals(PrimeSettingActivity.class.getName(), prime.getComponent().getClassName());

		PrimeSettingActivity screen = Robolectric.buildActivity(PrimeSettingActivity.class, prime).setup().get();
		SettingItemView unread = (SettingItemView) screen.findViewById(R.id.unread_layout);
		unread.performClick();

		// Without an unlocked key, the unread row starts UpdateDialog with type 2 and entrance
		// "113", and stays unchecked itself.
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(2, dialog.getIntExtra("dialog_type", 0));
		assertEquals("113", dialog.getStringExtra("entrance_id"));
		assertFalse(unread.isChecked());
	}
}
