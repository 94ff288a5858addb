/*
 * Queues HTTP requests on the ThemeDownloadManager singleton through applyTheme and checks the
 * outcome that reaches a NetCallback, using a LocalServer started before each test. The callback
 * puts each outcome into a blocking queue that the test thread polls, because the request runs off
 * that thread. The cases are a JSON detail lookup that finds or misses a theme, a failing endpoint
 * that is retried and then reported, and a reply slower than the socket timeout.
 */
package com.sytadex.go.touchhelperex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sytadex.go.touchhelperex.themescan.recommend.JsonResponseOperator;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shared request queue (applyTheme) running requests against the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeDownloadManagerTest {

	private LocalServer server;
	/**
	 * The server's content; tests add themes here before queueing a request.
	 */
	private final LocalServer.Data data = new LocalServer.Data();
	/** Each callback's outcome: a NetResult, or the Integer state of onException. */
	private final BlockingQueue<Object> outcomes = new ArrayBlockingQueue<Object>(10);

	@Before
	public void startServer() throws Exception {
		server = LocalServer.start(data);
		// The request URLs name other hosts. The tests rely on this property, set before any
		// request and cleared after, to bring those requests to the local server.
		System.setProperty("toucher.server", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("toucher.server");
		server.stop();
	}

	private final NetCallback callback = new NetCallback() {
		public void onStart(HttpRequest request) {
		}

		public void onFinish(HttpRequest request, NetResult result) {
			// A null result is stored as a string, so the poll in queue still receives something
			// and fails an assertion instead of timing out.
			outcomes.add(result == null ? "null result" : result);
		}

		public void onException(HttpRequest request, int state) {
			outcomes.add(state);
		}
	};

	/**
	 * applyTheme must return 0 for the request to be accepted. The test then waits up to 10
	 * seconds for one callback and returns what it delivered.
	 */
	private Object queue(final HttpRequest request) throws Exception {
		int ret = ThemeDownloadManager.getInstance(RuntimeEnvironment.getApplication()).applyTheme(
				new ThemeDownloadManager.ResourceProvider() {
					public HttpRequest obtainResource(Context context) {
						return request;
					}
				});
		assertEquals(0, ret);
		Object outcome = outcomes.poll(10, TimeUnit.SECONDS);
		assertTrue("no callback", outcome != null);
		return outcome;
	}

	private HttpRequest detailRequest(int appId) throws Exception {
		// The body is the JSON text carrying the theme's appid, sent as raw bytes with an
		// octet-stream type and read back by JsonResponseOperator.
		HttpRequest request = new HttpRequest("http://apps.example/recommendedapp/common.do?funid=2",
				new JSONObject().put("appid", appId).toString().getBytes(), callback);
		request.addHeader("Content-Type", "application/octet-stream");
		request.setOperator(new JsonResponseOperator());
		return request;
	}

	@Test
	public void gzippedDetailIsParsedAndAFailedStatusGivesNoJson() throws Exception {
		data.themes.add(new JSONObject().put("mapid", 7).put("name", "Blue glass").put("pkgname", "com.example.blue"));

		NetResult found = (NetResult) queue(detailRequest(7));
		assertEquals(2, found.getCode());
		assertEquals("Blue glass", ((JSONObject) found.getData()).getJSONObject("appinfo").getString("name"));

		// Appid 8 matches no listed theme: the code is still 2, but the data is null.
		NetResult missing = (NetResult) queue(detailRequest(8));
		assertEquals(2, missing.getCode());
		assertNull(missing.getData());
	}

	@Test
	public void failedRepliesAreRetriedThenReported() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		server.route("/busy", new LocalServer.Endpoint() {
			public void answer(LocalServer.Call call) throws Exception {
				call.reply(503, "busy " + hits.incrementAndGet(), false);
			}
		});
		HttpRequest request = new HttpRequest("http://abtest.example/busy", callback);
		// Two retries mean three attempts in all, which is why the endpoint counts 3 hits. The
		// state reported is the 503 status itself.
		request.setRetryTime(2);
		request.setOperator(new StringResponseHandler());

		assertEquals(503, queue(request));
		assertEquals(3, hits.get());
	}

	@Test
	public void aReplySlowerThanTheSocketTimeoutGivesException() throws Exception {
		server.route("/slow", new LocalServer.Endpoint() {
			public void answer(LocalServer.Call call) throws Exception {
				Thread.sleep(1500);
				call.reply(200, "late", false);
			}
		});
		HttpRequest request = new HttpRequest("http://abtest.example/slow", callback);
		// The endpoint waits 1500 ms before replying, well past the 200 ms socket timeout, and the
		// state reported for the timeout is -1.
		request.setSocketTimeoutValue(200);
		request.setOperator(new StringResponseHandler());

		assertEquals(-1, queue(request));
	}
}
