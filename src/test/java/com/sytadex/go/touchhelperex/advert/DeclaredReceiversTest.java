/*
 * Checks two receivers that only the manifest declares, without running the whole app. The first
 * test resolves the receiver for a package-added intent through the package manager, builds it by
 * reflection, calls onReceive directly, and then reads SoftManager's installed set. The second
 * sends the upload broadcast, waits for the LocalServer to record a callback, and checks its
 * parameters and the StatisticsManager record. The server and the toucher.server property last for
 * the whole class, while background singletons and recorded callbacks are cleared after each test.
 */
package com.sytadex.go.touchhelperex.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sytadex.go.gostaticsdk.SoftManager;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucherpro.host.BackgroundHost;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receivers that only the manifest declares: SoftManagerInstallReceiver hands an installed
 * package to the statistics SDK, and CleanMasterUploadReceiver records the click and calls its
 * callback, which reaches the local stand-in by the client's setting with plain parameter names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredReceiversTest {

	private static LocalServer server;
	private static final LocalServer.Data data = new LocalServer.Data();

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
		data.callbacks.clear();
	}

	@Test
	public void anInstalledPackageReachesTheSoftManager() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric registers the manifest's receivers by their actions only, so a broadcast with
		// data is handed to the receivers that the package manager resolves, as the system does.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed"));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one receiver must match, so get(0) below is that receiver; a second matching
		// declaration fails here. The receiver is created through its no-argument constructor, so
		// it must have one.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(app, added);
		assertTrue(SoftManager.getInstance(app).installed.contains("com.example.installed"));
	}

	@Test
	public void theCleanMasterUploadRecordsTheClickAndCallsBack() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared before the broadcast so that only records caused by it are searched.
		StatisticsManager.records.clear();
		app.sendBroadcast(new Intent("com.sytadex.go.touchhelperex.toucher_upload_clean_master"));
		// The callback goes out from background work, so this polls until the server holds at
		// least one.
		assertTrue("no callback", BackgroundHost.await(() -> !data.callbacks.isEmpty()));
		Map<String, String> callback = data.callbacks.get(0);
		assertEquals("2463865", callback.get("mapid"));
		assertEquals("com.cleanmaster.mguard", callback.get("pname"));
		assertEquals("236", callback.get("aid"));
		boolean recorded = false;
		for (String record : StatisticsManager.records) {
			// The flag ORs across all records, so a match in any one passes, and the failure
			// message lists every record.
			recorded |= record.contains("||com.cleanmaster.mguard||a000||1||2463865||236||3||");
		}
		assertTrue("no click record in " + StatisticsManager.records, recorded);
	}
}
