/*
 * Keeps the time of the last successful message fetch in its own preferences file, and sends a
 * message's click URL as a GET whose result is ignored. The requester is built lazily from
 * ContextHolder's application context, so that context must be set before the first sendWithRetry.
 * setLastGetTime is package-private, so only code in this package can stamp the time, such as
 * MessageClient after a reply parses.
 */
package com.sytadex.go.touchhelperex.mc.message.net;

import android.content.Context;

import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;
import com.sytadex.go.touchhelperex.messagecenter.ContextHolder;
import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

import java.net.URISyntaxException;

/**
 * The message centre's small server calls: when messages were last fetched, and the click
 * callback of a message.
 */
public class ServerApi {

	private static final String PREFS_NAME = "gomarketsdkmsgspname";
	private static final String KEY_LAST_GET_TIME = "lastgettime";

	/**
	 * Shared by every sendWithRetry call and built on first use.
	 */
	private static HttpRequester requester;

	/**
	 * @return the time of the last successful fetch, 0 when there was none (or no context).
	 */
	public static long getLastGetTime(Context context) {
		// A null context gives 0, the same value as never having fetched.
		if (context == null) {
			return 0L;
		}
		return new PrefsHelper(context, PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_GET_TIME, 0L);
	}

	static void setLastGetTime(Context context, long time) {
		PrefsHelper prefs = new PrefsHelper(context, PREFS_NAME, Context.MODE_PRIVATE);
		prefs.putLong(KEY_LAST_GET_TIME, time);
		prefs.commit2();
	}

	/**
	 * Sends a GET to the message's click URL, tried up to four times.
	 */
	public static void sendWithRetry(String url) {
		try {
			// If the constructor rejects the URL, the catch logs it and nothing is sent.
			HttpRequest request = new HttpRequest(url, new NetCallback() {
				@Override
				public void onStart(HttpRequest request) {
				}

				@Override
				public void onFinish(HttpRequest request, NetResult result) {
				}

				@Override
				public void onException(HttpRequest request, int state) {
				}
			});
			request.setRetryTime(3);
			getRequester().addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized so two threads calling sendWithRetry at once still share a single requester.
	 */
	private static synchronized HttpRequester getRequester() {
		if (requester == null) {
			requester = new HttpRequester(ContextHolder.getAppContext());
		}
		return requester;
	}
}
