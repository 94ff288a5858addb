/*
 * Checks how AdAbTestConfig for module 3168 decides whether to show an ad, with the A/B config
 * served by a LocalServer that the test fills before it fetches. Before each test the
 * NetworkMonitor and ThemeDownloadManager singletons are cleared, the server is started, and the
 * app is pointed at it through the toucher.server system property. Teardown clears that property
 * so no later test reaches a stopped server. The test asks once before any config exists, then
 * serves one config, fetches it, polls until the switch arrives, and steps through the request
 * counts.
 */
package com.sytadex.go.touchhelperex.abtest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.touchhelperex.core.ServerAbTestManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;

import java.lang.reflect.Field;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ad switches of the install-dialog slot (3168, position 3) from the A/B stand-in: no ad until
 * the server turns the slot on, then only from the configured request count and up to the daily
 * show limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TouchHelperApplication.class)
public class AdAbTestConfigTest {

	private LocalServer server;
	/**
	 * The server and the test share this object, so entries put into it after start are served on
	 * the next fetch.
	 */
	private final LocalServer.Data data = new LocalServer.Data();

	@Before
	public void startServer() throws Exception {
		// The request queue and the network monitor are process singletons that keep the context
		// of the test that made them: this test starts them afresh.
		forget(NetworkMonitor.class);
		forget(ThemeDownloadManager.class);
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	/**
	 * Sets the static field named instance to null by reflection, so the next getInstance builds a
	 * fresh object; a class without such a field throws NoSuchFieldException.
	 */
	private static void forget(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void slotShowsFromTheFirstShowCountUpToTheDailyLimit() throws Exception {
		AdAbTestConfig config = ServerAbTestManager.getInstance().getAbTestConfig(3168);
		assertFalse("an ad without server config", config.shouldShowAd(false));

		// With ad_show_first 2 and ad_show_toplimit 1, the first and second requests are refused
		// and the third is allowed; after one recorded show the limit of 1 is reached, as the
		// asserts below trace.
		JSONObject cfg = new JSONObject().put("cfg_id", 1).put("cfg_tb_id", 3168).put("ad_position", 3)
				.put("ad_switch", 1).put("ad_layout", 1).put("ad_show_first", 2).put("ad_show_toplimit", 1)
				.put("ad_trigger_type", 1).put("ad_interval_time", -1).put("check_first", -1);
		data.abTests.put("95", new JSONObject().put("abtest_id", 9).put("cfgs", new JSONArray().put(cfg)));
		config.fetchConfig();
		// fetchConfig returns before the answer is in, so this polls up to 100 times at 100 ms
		// (about ten seconds) and stops as soon as the switch is on.
		for (int i = 0; i < 100 && !config.isAdEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the server's switch did not arrive", config.isAdEnabled());

		assertFalse("before the first-show count", config.shouldShowAd(true));
		assertFalse("before the first-show count", config.shouldShowAd(true));
		assertTrue(config.shouldShowAd(true));
		// Only this recorded show brings the count to the limit of 1, which makes the next request
		// refused.
		config.recordShow();
		assertFalse("over the daily limit", config.shouldShowAd(true));
	}
}
