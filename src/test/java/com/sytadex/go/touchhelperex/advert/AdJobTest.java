/*
 * Runs the whole app through AppHost and checks which ads modules 3070 and 3168 show. One static
 * LocalServer serves the A/B config to every test in the class: the static block switches the
 * three slots on before the first test, and the test that switches them off restores them in a
 * finally block. Each test puts a native ad with local PNG images into AdSdkApi.fillAd, then
 * triggers a screen off and on or a package install, and reads the started activity and
 * AdSdkApi.records. After each test the background singletons, the fill and the records are reset,
 * so one test's ad or log cannot satisfy another test's assert.
 */
package com.sytadex.go.touchhelperex.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.BackgroundHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.utils.components.dialog.InstallAppDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Ads from the app's start, with the A/B switches (sid 95) from the local stand-in: the screen-off
 * load and screen-on show of module 3070 (the exit ad) and the install dialog's ad (3168) show an ad
 * that the ad stand-in was given, and nothing without one, when the server switches the slot off,
 * or for a paid app.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobTest {

	private static LocalServer server;
	/**
	 * Static because the static block and every test share it; switchSlots changes what later
	 * fetches return.
	 */
	private static final LocalServer.Data data = new LocalServer.Data();
	private AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		BackgroundHost.forget();
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	@After
	public void forget() {
		BackgroundHost.forget();
		AdSdkApi.fillAd = null;
		AdSdkApi.records.clear();
	}

	/** The server's switches: every slot on, at any hour, from the first request, without limits. */
	private static void switchSlots(int adSwitch) throws Exception {
		// Builds one config each for 3068, 3070 and 3168, with cfg_id and ad_position 1 to 3, and
		// replaces the whole "95" entry; adSwitch is written as given, so 0 gives the same three
		// configs switched off.
		JSONArray cfgs = new JSONArray();
		int[] modules = { 3068, 3070, 3168 };
		for (int i = 0; i < modules.length; i++) {
			cfgs.put(new JSONObject().put("cfg_id", i + 1).put("cfg_tb_id", modules[i]).put("ad_position", i + 1)
					.put("ad_switch", adSwitch).put("ad_layout", 1).put("ad_show_first", 0).put("ad_show_toplimit", -1)
					.put("ad_trigger_type", 1).put("ad_interval_time", -1).put("check_first", -1)
					.put("ad_time_start_1", -1).put("ad_time_end_1", 25));
		}
		data.abTests.put("95", new JSONObject().put("abtest_id", 9).put("cfgs", cfgs));
	}

	static {
		// Runs at class load, before @BeforeClass starts the server, so the first fetch already
		// sees the slots on; a static initializer cannot throw checked exceptions from
		// JSONObject.put, so they become an AssertionError.
		try {
			switchSlots(1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A native ad with its icon and cover on this device, handed to the ad stand-in. */
	private void fillAd(String title) throws Exception {
		String[] urls = new String[2];
		// Writes two 8x8 PNG files to the cache dir and passes their file URIs as icon and cover,
		// so the images load without the network; the hasBitmaps wait in screenOffAndOn depends on
		// them.
		for (int i = 0; i < 2; i++) {
			File image = new File(host.app.getCacheDir(), "ad" + i + ".png");
			FileOutputStream out = new FileOutputStream(image);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			urls[i] = Uri.fromFile(image).toString();
		}
		NativeAd ad = new NativeAd("fb1", title, "Body", "Install", urls[0], urls[1]);
		// The ad stays set until forget clears it after the test, so every load in between gets
		// this same ad.
		AdSdkApi.fillAd = new AdModuleInfoBean(2, new BaseModuleDataItemBean(3, BaseModuleDataItemBean.SOURCE_FACEBOOK),
				new SdkAdSourceAdInfoBean(Collections.singletonList(new SdkAdSourceAdWrapper("key", ad))), null);
	}

	/** The screen goes off and on again; returns the activity then started, or null. */
	private Intent screenOffAndOn() throws Exception {
		// getNextStartedActivity removes what it returns, so the empty loop drains the queue and
		// the value returned at the end can only come from the screen-on.
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
		final AdSlot slot = AdManager2.getInstance().getModuleState(3070);
		// Waits until any load from launch is done, so the screen-off starts from an idle slot.
		BackgroundHost.await(() -> !slot.isLoading());
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.settle(0);
		// After screen-off the slot loads; this waits until it is idle and holds either no ad or
		// one with decoded images, so screen-on has a complete ad or none to show.
		BackgroundHost.await(() -> !slot.isLoading() && (slot.getPendingAd() == null || slot.getPendingAd().hasBitmaps()));
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.settle(100);
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void theExitAdShowsOnlyAnAdThatTheStandInGives() throws Exception {
		host = AppHost.launch();
		// fillAd has not been called yet, so there is nothing to load and nothing should start.
		assertNull("an exit ad without an ad", screenOffAndOn());

		fillAd("Exit game");
		Intent exit = screenOffAndOn();
		assertNotNull("no exit ad", exit);
		Activity shown = host.start(exit);
		assertEquals(ExitFakeAdActivity.class, shown.getClass());
		assertEquals("Exit game", ((TextView) shown.findViewById(R.id.ad_title)).getText().toString());
		assertTrue(AdSdkApi.records.contains("show||3070"));
	}

	@Test
	public void theInstallDialogShowsTheGivenAd() throws Exception {
		host = AppHost.launch();
		fillAd("Install game");
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
		// The dialog starts from background work, so the await peeks without removing until it
		// appears; getNextStartedActivity then takes it.
		assertTrue("no install dialog", BackgroundHost.await(() -> {
			Intent next = shadowOf(host.app).peekNextStartedActivity();
			return next != null && InstallAppDialogActivity.class.getName().equals(next.getComponent().getClassName());
		}));
		Activity dialog = host.start(shadowOf(host.app).getNextStartedActivity());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_install_ad_layout).getVisibility());
		assertEquals("Install game", ((TextView) dialog.findViewById(R.id.app_install_ad_app)).getText().toString());
		assertTrue(AdSdkApi.records.contains("show||3168"));
	}

	@Test
	public void whenTheServerSwitchesTheSlotOffNoAdIsLoaded() throws Exception {
		host = AppHost.launch();
		// Only the server data changes here; the app keeps the old config until the poll below
		// fetches again.
		switchSlots(0);
		try {
			// The 8-hour poll of the A/B config (AlarmScheduler id 2) comes round.
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
					(AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				// Fires only the alarm whose intent carries requestId 2, by sending its
				// PendingIntent now instead of advancing the clock; the other alarms stay
				// scheduled.
				if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestId", -1) == 2) {
					alarm.operation.send();
				}
			}
			assertTrue("the switch did not arrive",
					BackgroundHost.await(() -> !AdManager2.getInstance().checkModuleAvailable(3070, false)));
			fillAd("Exit game");
			assertNull(screenOffAndOn());
			assertNull(AdManager2.getInstance().getModuleState(3070).getPendingAd());
		} finally {
			// The data is static, so the slots are switched back on even when an assert fails, and
			// later tests start from the on state.
			switchSlots(1);
		}
	}

	@Test
	public void aPaidAppLoadsAndShowsNoAd() throws Exception {
		// Built without launch so that activateStats(true) is set before the icon tap starts the
		// app; this is the state the test name calls paid.
		host = new AppHost();
		TouchHelperApplication.getInstance().activateStats(true);
		host.tapIcon();
		fillAd("Exit game");
		assertNull(screenOffAndOn());
		assertNull(AdManager2.getInstance().getModuleState(3070).getPendingAd());

		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
		host.settle(100);
		Activity dialog = host.start(shadowOf(host.app).getNextStartedActivity());
		assertEquals(View.GONE, dialog.findViewById(R.id.app_install_ad_layout).getVisibility());
		// An empty log shows that no load and no show reached AdSdkApi for either module.
		assertTrue(AdSdkApi.records.isEmpty());
	}
}
