package com.sytadex.go.touchhelperex.messagecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.syvato.notification.main.core.NotificationSdkService;
import com.sytadex.go.touchhelperex.TouchHelperMainActivity;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

import java.util.Collections;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BgProbe2Test {
	static LocalServer server;
	static LocalServer.Data data = new LocalServer.Data();

	@BeforeClass
	public static void up() throws Exception {
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		JSONObject cfg = new JSONObject().put("cfg_id", "7").put("ad_module_id", "3200").put("ad_layout", 1)
				.put("btn_style", 1)
				.put("ad_times", new JSONArray().put(new JSONObject().put("start_hour", 0).put("end_hour", 24)));
		data.abTests.put("103", new JSONObject().put("abtest_id", 1).put("show_ad_split", 60)
				.put("show_after_install", 0).put("ad_end_hour", 24).put("cfgs", new JSONArray().put(cfg)));
	}

	@AfterClass
	public static void down() {
		server.stop();
		System.clearProperty("toucher.server");
	}

	@Test
	public void probe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Activity main = Robolectric.buildActivity(TouchHelperMainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(TouchHelperSettingActivity.class, next).setup();
		Intent svc = shadowOf(app).getNextStartedService();
		SuspendedService s = Robolectric.buildService(SuspendedService.class, svc).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("PROBE started " + i + " " + i.getAction());
			if (i.getComponent() != null && i.getComponent().getClassName().endsWith("NotificationSdkService")) {
				Robolectric.buildService(NotificationSdkService.class, i).create().startCommand(0, 1);
			}
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent show = null;
		for (int k = 0; k < 100 && show == null; k++) {
			ShadowLooper.idleMainLooper(); Thread.sleep(50);
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (alarm.operation != null && "showNotification".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
					show = shadowOf(alarm.operation).getSavedIntent();
				}
			}
		}
		System.out.println("PROBE show " + show);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("PROBE alarm " + (alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent()) + " at " + alarm.getTriggerAtMs());
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(NotificationSdkService.class, show).create().startCommand(0, 1);
		for (int k = 0; k < 20; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("PROBE n666 none? " + shadowOf(nm).getNotification(666));
		AdSdkApi.fillAd = new AdModuleInfoBean(0, null, null, Collections.singletonList(new AdInfoBean(42, "Game", null, null, "detail", "Play it")));
		Robolectric.buildService(NotificationSdkService.class, show).create().startCommand(0, 1);
		for (int k = 0; k < 20; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("PROBE n666 " + shadowOf(nm).getNotification(666) + " records " + AdSdkApi.records);
		AdSdkApi.fillAd = null;
	}
}
