/*
 * Starts the notification SDK on a bare Application against a LocalServer and checks when the
 * first show alarm fires. setUp clears three singletons, points toucher.server at the server and
 * calls initSdk. The test then puts an A/B config, calls start, runs the recorded service start by
 * hand and polls the AlarmManager shadow until a showNotification alarm appears. The alarm's
 * intent must carry the config's cfg_id and fire within eleven minutes after 08:00 on the next
 * day.
 */
package com.syvato.notification.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.Product;
import com.syvato.notification.main.NotificationScheduler;
import com.syvato.notification.main.config.manager.ConfigManager;
import com.syvato.notification.main.config.manager.ShowStateManager;

import java.lang.reflect.Field;
import java.util.Calendar;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The notification SDK's start: its config comes from the A/B stand-in and the next notification
 * is scheduled from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSdkServiceTest {

	private LocalServer server;
	private final LocalServer.Data data = new LocalServer.Data();
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Process singletons that keep the context of the test that made them start afresh.
		forget(NotificationScheduler.class);
		forget(ConfigManager.class);
		forget(ShowStateManager.class);
		server = LocalServer.start(data);
		// Set before initSdk and start, and cleared in @After before the server stops.
		System.setProperty("toucher.server", server.getUrl());
		app = RuntimeEnvironment.getApplication();
		// The first argument after the product puts the time three days back: 3 × 24 × 3600 × 1000
		// = 259,200,000 ms before now.
		NotificationSdk.initSdk(app, Product.GoToucher, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L, "60", "200",
				null, "organic", Integer.MIN_VALUE, false);
	}

	@After
	public void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	private static void forget(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void afterTheEndHourTheNextNotificationIsTomorrowInTheFirstSlot() throws Exception {
		JSONObject cfg = new JSONObject().put("cfg_id", "7").put("ad_module_id", "3200").put("ad_layout", 1)
				.put("btn_style", 1)
				.put("ad_times", new JSONArray().put(new JSONObject().put("start_hour", 8).put("end_hour", 12)));
		// With one slot from 8 to 12 and ad_end_hour 0, the test expects the next show on the
		// following day at 8:00, whatever the current hour.
		data.abTests.put("103", new JSONObject().put("abtest_id", 1).put("show_ad_split", 60)
				.put("show_after_install", 0).put("ad_end_hour", 0).put("cfgs", new JSONArray().put(cfg)));

		NotificationSdk.start(app);
		// start only records the service start; the next line runs it.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the SDK service was not started", started);
		Robolectric.buildService(NotificationSdkService.class, started).create().startCommand(0, 1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm show = null;
		// Polls in real time for up to 100 × 100 ms, because the alarm is set only after the
		// config comes back; alarms without an operation are skipped.
		for (int i = 0; i < 100 && show == null; i++) {
			Thread.sleep(100);
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (alarm.operation != null
						&& "showNotification".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
					show = alarm;
				}
			}
		}
		assertNotNull("no notification was scheduled", show);
		Intent intent = shadowOf(show.operation).getSavedIntent();
		assertEquals("7", new JSONObject(intent.getStringExtra("notificationConfig")).getString("cfg_id"));

		// Tomorrow at 08:00:00.000 in the default time zone.
		Calendar slot = Calendar.getInstance();
		slot.add(Calendar.DAY_OF_YEAR, 1);
		slot.set(Calendar.HOUR_OF_DAY, 8);
		slot.set(Calendar.MINUTE, 0);
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);
		long delay = show.getTriggerAtMs() - slot.getTimeInMillis();
		// The trigger may fall up to 11 × 60 × 1000 = 660,000 ms after the slot start; e.g. 08:05
		// gives 300,000 and passes, while 07:59 gives a negative delay and fails.
		assertTrue("shown at " + show.getTriggerAtMs(), delay >= 0 && delay < 11 * 60 * 1000);
	}
}
