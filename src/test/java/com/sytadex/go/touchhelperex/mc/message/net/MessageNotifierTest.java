/*
 * Checks MessageNotifier.flush against a LocalServer that serves three messages and records the
 * reports posted back. The filter package of the first message is installed and that of the second
 * is not, while the third names another app's package. Only the second may be kept, and the first
 * must be reported with reason 1. The second test gives MessageList a list that starts with a JSON
 * null, so the parser has to skip it rather than stop. Setup clears the notifier singleton and
 * sets toucher.server, and teardown clears the property and stops the server.
 */
package com.sytadex.go.touchhelperex.mc.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;

import java.lang.reflect.Field;
import java.util.Vector;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The message centre's fetch (MessageNotifier.flush) against the local stand-in server: the parsed
 * messages are kept, except those whose filter package is installed, which are reported instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageNotifierTest {

	private LocalServer server;
	private final LocalServer.Data data = new LocalServer.Data();

	@Before
	public void startServer() throws Exception {
		// The notifier is a process singleton that keeps the context of the test that made it.
		Field instance = MessageNotifier.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	/**
	 * Builds one server message whose title and icon are derived from id, with a single filter
	 * package.
	 */
	private static JSONObject message(String id, String packageName, String filterPackage) throws Exception {
		return new JSONObject().put("id", id).put("title", "Message " + id).put("type", 1).put("viewtype", 2)
				.put("time", "2024-01-01").put("icon", "http://icons.example/" + id + ".png")
				.put("packagename", packageName).put("filter_pkgs", new JSONArray().put(filterPackage));
	}

	@Test
	public void messagesWhoseFilterPackageIsInstalledAreDroppedAndReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// Installing this package makes the package manager report it, which is what drops message
		// 1.
		shadowOf(app.getPackageManager()).installPackage(installed);
		data.messages.add(message("1", app.getPackageName(), "com.example.installed"));
		data.messages.add(message("2", app.getPackageName(), "com.example.absent"));
		data.messages.add(message("3", "com.example.other", "com.example.absent"));

		MessageNotifier notifier = MessageNotifier.getInstance(app);
		// flush works in the background; the loop polls up to 100 times at 100 ms for a posted
		// report with ids and ignores other posts.
		notifier.flush(1);

		JSONObject report = null;
		for (int i = 0; i < 100 && report == null; i++) {
			Thread.sleep(100);
			for (JSONObject posted : data.messageReports) {
				if (posted.has("ids")) {
					report = posted;
				}
			}
		}
		assertNotNull("no report of the dropped message", report);
		// Only message 1 is reported, because only its filter package is installed; message 3
		// appears in neither the report nor the kept list.
		assertEquals("[\"1\"]", report.getJSONArray("ids").toString());
		assertEquals(1, report.getInt("reason"));

		Vector messages = notifier.getMessages();
		assertEquals(1, messages.size());
		MessageList.MessageItem kept = (MessageList.MessageItem) messages.get(0);
		assertEquals("2", kept.id);
		assertEquals("http://icons.example/2.png", kept.icon);
		// Each filter package is stored followed by a comma, so a single package ends with a
		// trailing comma.
		assertEquals("com.example.absent,", kept.filterPkgs);
		// A successful fetch also stores a last-get time above zero.
		assertTrue(ServerApi.getLastGetTime(app) > 0);
	}

	@Test
	public void aNullEntryInTheServersListIsSkippedAndTheRestParsed() throws Exception {
		MessageList list = new MessageList();
		// JSONObject.NULL is how org.json holds a JSON null inside an array; the message after it
		// must still be parsed.
		list.parseMessages(new JSONArray().put(JSONObject.NULL).put(message("3", "com.example.app", "com.example.absent")));
		assertEquals(1, list.getMessages().size());
	}
}
