package com.sytadex.go.touchhelperex.messagecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.TouchHelperMainActivity;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BgProbeTest {
	@Test
	public void probe() throws Exception {
		LocalServer.Data data = new LocalServer.Data();
		LocalServer server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		data.messages.add(new JSONObject().put("id", "7").put("title", "Hello").put("type", 1).put("viewtype", 2)
				.put("intro", "intro").put("actvalue", "market://id=com.example.app").put("packagename", app.getPackageName()));
		ShadowSettings.setCanDrawOverlays(true);
		Activity main = Robolectric.buildActivity(TouchHelperMainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(TouchHelperSettingActivity.class, next).setup();
		Intent svc = shadowOf(app).getNextStartedService();
		System.out.println("PROBE svc=" + svc);
		SuspendedService s = Robolectric.buildService(SuspendedService.class, svc).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("PROBE started " + i + " " + i.getAction());
			if (i.getComponent() != null && i.getComponent().getClassName().endsWith("MessageService")) {
				Robolectric.buildService(MessageService.class, i).create().startCommand(0, 1);
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int k = 0; k < 100; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("PROBE notifications " + shadowOf(nm).getAllNotifications() + " reports " + data.messageReports);
		System.out.println("PROBE n1005 " + shadowOf(nm).getNotification(1005));
		server.stop();
		System.clearProperty("toucher.server");
	}
}
