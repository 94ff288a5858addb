/*
 * Boots the app and checks its notification pushes from start to end against a LocalServer that
 * serves one A/B config to the whole class. Services the app asks to start are only recorded, so
 * runNotificationService and the tests start NotificationSdkService by hand. The show alarm the
 * service sets carries the chosen config, and running the service with that alarm's intent asks
 * AdSdkApi for an ad. The shared AdSdkApi.fillAd decides the answer: null gives a recorded failure
 * and no notification, while an ad gives notification 666 and an "advert" record. After each test
 * BackgroundHost.forget and a null fillAd leave no state for the next.
 */
package com.syvato.notification.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.syvato.notification.main.config.manager.ShowStateManager;
import com.syvato.notification.main.core.NotificationSdkService;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.BackgroundHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.util.Collections;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The notification pushes from the app's start: NotificationSdk.init (the Application) and the
 * enable of SuspendedService start NotificationSdkService, which reads the notification config
 * (A/B sid 103) from the local stand-in and sets the show alarm; at its slot the ad stand-in is
 * asked, and only an ad that it gives is posted. A paid app disables the pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPushJobTest {

	private static LocalServer server;
	/**
	 * Static because startServer fills it once and both tests read the same config.
	 */
	private static final LocalServer.Data data = new LocalServer.Data();
	private AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		BackgroundHost.forget();
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		// ad_times from 0 to 24 leaves no hour closed, so the show alarm is set whatever the
		// clock; cfg_id 7 and ad_module_id 3200 come back in the assertions.
		JSONObject cfg = new JSONObject().put("cfg_id", "7").put("ad_module_id", "3200").put("ad_layout", 1)
				.put("btn_style", 1)
				.put("ad_times", new JSONArray().put(new JSONObject().put("start_hour", 0).put("end_hour", 24)));
		data.abTests.put("103", new JSONObject().put("abtest_id", 1).put("show_ad_split", 60)
				.put("show_after_install", 0).put("cfgs", new JSONArray().put(cfg)));
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	@After
	public void forget() {
		BackgroundHost.forget();
		// With fillAd null, AdSdkApi.loadAdBean answers onAdFail again, so an ad set by one test
		// does not reach the next.
		AdSdkApi.fillAd = null;
	}

	/** Runs each start of NotificationSdkService that the app asked for. */
	private void runNotificationService() {
		// Drains the queue of started services; only NotificationSdkService starts are run, with
		// flags 0 and startId 1, and any other start is dropped.
		for (Intent started; (started = shadowOf(host.app).getNextStartedService()) != null;) {
			if (started.getComponent() != null
					&& NotificationSdkService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(NotificationSdkService.class, started).create().startCommand(0, 1);
			}
		}
	}

	/** The show alarm that is set now, or null. */
	private Intent showAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The first alarm whose saved intent has the showNotification action, or null if there
			// is none.
			if ("showNotification".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void atItsSlotOnlyAGivenAdIsPosted() throws Exception {
		host = AppHost.launch();
		runNotificationService();
		assertTrue("no show alarm", BackgroundHost.await(() -> showAlarm() != null));
		Intent show = showAlarm();
		// The notificationConfig extra is the config as JSON; cfg_id 7 ties it to the config put
		// in startServer.
		assertEquals("7", new JSONObject(show.getStringExtra("notificationConfig")).getString("cfg_id"));
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

		// fillAd is still null here, so the load fails: a fail time must be recorded and no
		// notification 666 posted.
		Robolectric.buildService(NotificationSdkService.class, show).create().startCommand(0, 1);
		assertTrue("the failed load was not recorded",
				BackgroundHost.await(() -> ShowStateManager.getInstance(host.app).getLastFailTime() > 0));
		assertNull("a notification without an ad", shadowOf(notifications).getNotification(666));

		// Cleared so the contains check below sees only this run; the module has ad type 0 and one
		// AdInfoBean.
		AdSdkApi.records.clear();
		AdSdkApi.fillAd = new AdModuleInfoBean(0, null, null,
				Collections.singletonList(new AdInfoBean(42, "Puzzle game", null, null, "detail", "Try it")));
		Robolectric.buildService(NotificationSdkService.class, show).create().startCommand(0, 1);
		assertTrue("the ad was not posted", BackgroundHost.await(() -> shadowOf(notifications).getNotification(666) != null));
		assertNotNull(shadowOf(notifications).getNotification(666).contentView);
		// showAdvert records "advert||" plus its tab, and 3200 is the config's ad_module_id.
		assertTrue(AdSdkApi.records.contains("advert||3200"));
	}

	@Test
	public void aPaidAppAsksForNoConfigAndShowsNothing() throws Exception {
		host = new AppHost();
		// activateStats(true) is called before the icon is tapped; the test then expects pushes
		// disabled and no show alarm set.
		TouchHelperApplication.getInstance().activateStats(true);
		host.tapIcon();
		runNotificationService();
		// Nothing positive can be waited for here, so a fixed sleep and settle give the background
		// work time before the absence is checked.
		Thread.sleep(500);
		host.settle(100);
		assertTrue(ShowStateManager.getInstance(host.app).isDisabled());
		assertNull(showAlarm());
	}
}
