/*
 * Drives the message centre end to end against a local HTTP server that the class starts once and
 * feeds through a shared data object. Each test puts messages into that data, boots the app, and
 * runs the message service it finds among the started services. It then checks what reaches the
 * notification manager, the alarm manager, the window list and the server's callback list. Cached
 * message files are deleted before each test, and the server's lists and the background host are
 * reset after it, so every test starts from an empty store.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.BackgroundHost;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.mc.message.net.MessageNotifier;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The message centre from the app's start: the service that SuspendedService starts fetches the
 * messages from the local stand-in, notifies the app's own message once, and the notification opens
 * the message's link; an update message shows its icon when the panel opens, and MessageReceiver
 * shows a stored message of the package it is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {

	/**
	 * One server serves every test of the class; it starts in startServer and stops in stopServer.
	 */
	private static LocalServer server;
	/**
	 * Static and shared with the running server, so whatever a test adds stays visible to later
	 * tests until forget clears it.
	 */
	private static final LocalServer.Data data = new LocalServer.Data();
	private AppHost host;
	private NotificationManager notifications;

	/**
	 * Forgets the background host before starting the server, so no work from an earlier test
	 * class is still running, then publishes the server's URL as a system property, which
	 * stopServer clears again.
	 */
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

	@Before
	public void noCachedMessages() {
		// The message files live on external storage, which outlives a test.
		File[] files = new File(ExternalPaths.GoThemePaths.externalRoot + "/AppGame/Toucher/message/").listFiles();
		// listFiles returns null when the folder does not exist yet, and the loop then does
		// nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@After
	public void forget() {
		// Clears the three lists the server fills or reads after every test, because the data
		// object outlives a single test.
		BackgroundHost.forget();
		data.messages.clear();
		data.messageReports.clear();
		data.callbacks.clear();
	}

	/**
	 * Builds one message as the server would return it. The tests pass viewType 2 for the message
	 * that is notified and 1 for the update message that only shows an icon.
	 */
	private static JSONObject message(String id, int viewType) throws Exception {
		return new JSONObject().put("id", id).put("title", "Message " + id).put("type", 1).put("viewtype", viewType)
				.put("intro", "About " + id).put("packagename", "com.sytadex.go.toucherpro");
	}

	/** Boots the app and runs the message service that it starts. */
	private void bootAndRunMessageService() {
		// Launching the app queues the services it starts without running them, so the loop below
		// takes them off the queue one by one.
		host = AppHost.launch();
		notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent started;
		// Services that are not MessageService are taken off the queue and dropped, and the loop
		// stops at the first match.
		while ((started = shadowOf(host.app).getNextStartedService()) != null) {
			if (started.getComponent() != null && MessageService.class.getName().equals(started.getComponent().getClassName())) {
				// Builds the service with the very intent the app sent and delivers one start
				// command, which is what runs the fetch.
				Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
				return;
			}
		}
		// Reached only when the queue empties without a MessageService intent.
		throw new AssertionError("the message service was not started");
	}

	@Test
	public void ownMessageIsNotifiedOnceAndOpensItsLink() throws Exception {
		// The actvalue holds a market link in the short id= form. The click URL carries mapid 77,
		// which must come back in the click report.
		data.messages.add(message("7", 2).put("actvalue", "market://id=com.example.game").put("mapid", "77")
				.put("clickurl", "http://callback.example/recommendedapp/manage/appcallback.action?mapid=77"));
		bootAndRunMessageService();

		// The fetch and the notification happen on background work, so the test polls for
		// notification 1005 instead of reading it once.
		assertTrue("no message notification",
				BackgroundHost.await(() -> shadowOf(notifications).getNotification(1005) != null));
		Notification notification = shadowOf(notifications).getNotification(1005);
		assertEquals("Message 7", notification.tickerText);
		// Once notified, the message is no longer held by the notifier.
		assertTrue(MessageNotifier.getInstance(host.app).getMessages().isEmpty());
		boolean nextCheck = false;
		// Looks through every scheduled alarm for the periodic check action; one match is enough.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			nextCheck |= "com.evrotia.intent.action.AUTO_CHECK_MSG_PRO"
					.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue("no next check scheduled", nextCheck);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// First open, with no store app installed, expects the link rewritten to the store's web
		// page.
		host.start(open);
		Intent link = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", link.getDataString());
		// Installing the store package changes the outcome: the same open intent now yields a
		// market details URI aimed at that package.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(host.app.getPackageManager()).installPackage(store);
		host.start(open);
		link = shadowOf(host.app).getNextStartedActivity();
		assertEquals("market://details?id=com.example.game", link.getDataString());
		assertEquals("com.android.vending", link.getPackage());
		// The click report is sent in the background, so the test waits until the server has at
		// least one callback.
		assertTrue("the click was not reported", BackgroundHost.await(() -> !data.callbacks.isEmpty()));
		assertEquals("77", data.callbacks.get(0).get("mapid"));

		// Clears the shown notification and asks for messages to be shown again. The 500 ms sleep
		// plus settle give the background path time to run, and the absent notification proves an
		// already shown message is not shown twice.
		notifications.cancelAll();
		host.app.sendBroadcast(new Intent("android.intent.action.MSGCENTER_SHOWMSG_PRO"));
		Thread.sleep(500);
		host.settle(100);
		assertNull("shown twice", shadowOf(notifications).getNotification(1005));
	}

	@Test
	public void updateMessageShowsItsIconWhenThePanelOpensAndTheReceiverShowsIt() throws Exception {
		// A viewType 1 message is fetched and stored but must not produce notification 1005.
		data.messages.add(message("8", 1).put("msgurl", "http://example.com/new"));
		bootAndRunMessageService();
		assertTrue("not fetched", BackgroundHost.await(() -> MessageNotifier.getInstance(host.app).getMessages().size() == 1));
		assertNull(shadowOf(notifications).getNotification(1005));

		// Tapping the touch point opens the panel, which is expected to add a window whose class
		// is exactly ImageView.
		host.tap(host.window(THImageView.class));
		ImageView icon = null;
		for (View window : host.windows()) {
			// The class check is exact, so ImageView subclasses such as THImageView are skipped;
			// the last plain ImageView found wins.
			if (window.getClass() == ImageView.class) {
				icon = (ImageView) window;
			}
		}
		assertNotNull("no update icon in " + host.windows(), icon);

		// The zt extra names the package whose stored message the receiver is asked to show.
		host.app.sendBroadcast(new Intent("com.evrotia.go.gomarketsdk.MessageReceiver_GET_MESSAGE")
				.putExtra("zt", "com.sytadex.go.toucherpro"));
		assertTrue("the stored message was not shown",
				BackgroundHost.await(() -> shadowOf(notifications).getNotification(1005) != null));
		assertEquals("Message 8", shadowOf(notifications).getNotification(1005).tickerText);
	}
}
