/*
 * Drives NetworkMonitor with fake connectivity broadcasts and records the listener callbacks it
 * makes as a string of event names. The monitor is a process-wide singleton held in a private
 * static field, so the test clears that field before taking an instance and again afterwards. That
 * gives each run a monitor with no earlier state or listeners. Each step sets Robolectric's active
 * network, broadcasts the change and runs the main looper before asserting.
 */
package com.sytadex.go.toucher.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorTest {

	/**
	 * Callbacks append their names in call order, so one string check covers both which events
	 * fired and in what sequence.
	 */
	private final StringBuilder events = new StringBuilder();

	@After
	public void forgetMonitor() throws Exception {
		java.lang.reflect.Field instance = NetworkMonitor.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void wifiThatConnectsAfterConnectingIsReportedAndADropOnlyOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field instance = NetworkMonitor.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NetworkMonitor monitor = NetworkMonitor.getInstance(app);
		monitor.addListener(new NetworkMonitor.NetworkListener() {
			public void onWifiConnected() { events.append("wifi "); }
			public void onMobileConnected() { events.append("mobile "); }
			public void onNetworkAvailable() { events.append("available "); }
			public void onNetworkLost() { events.append("lost "); }
		});

		// A network that is still connecting must produce no callback at all.
		send(app, NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
		assertEquals("", events.toString());

		send(app, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		// Reaching CONNECTED yields onNetworkAvailable first and onWifiConnected second.
		assertEquals("available wifi ", events.toString());

		// Two broadcasts arrive with no active network, but the loss is reported only once, so the
		// repeated drop adds nothing.
		send(app, null, null);
		send(app, null, null);
		assertEquals("available wifi lost ", events.toString());
	}

	private void send(Application app, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null state stands for no active network; otherwise the active network is wifi, with
		// subtype 0 and marked available.
		shadowOf(cm).setActiveNetworkInfo(detailed == null ? null
				: ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to the monitor's receiver before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
