/*
 * Sends an ad click's callback URL as a GET through one shared HttpRequester, held by a lazily
 * built singleton. trackClick queues the request and returns at once. The callback only logs: on
 * success it logs the package and map id, and on failure it logs the package and the failure
 * state.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;

import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

import java.net.URISyntaxException;

/**
 * Sends an ad click's callback URL to the recommendation server (a GET, retried twice).
 */
public class AdClickTracker {
	/**
	 * Built on the first getInstance call and kept for the rest of the process.
	 */
	private static AdClickTracker instance;

	private final HttpRequester requester;

	private AdClickTracker(Context context) {
		requester = new HttpRequester(context);
	}

	public static synchronized AdClickTracker getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the long-lived singleton does not keep the
			// first caller's activity alive.
			instance = new AdClickTracker(context.getApplicationContext());
		}
		return instance;
	}

	public void trackClick(final String packageName, String aid, String callbackUrl, final String mapId) {
		try {
			// If the HttpRequest constructor rejects callbackUrl with URISyntaxException, the
			// catch below logs it, nothing is queued and no callback runs.
			HttpRequest request = new HttpRequest(callbackUrl, new NetCallback() {
				@Override
				public void onStart(HttpRequest request) {
				}

				@Override
				public void onFinish(HttpRequest request, NetResult result) {
					// packageName and mapId are final parameters because this anonymous callback
					// captures them; they appear only in the log.
					LogUtil.logDebugMessage("AdClickTracker", "click sent " + packageName + " " + mapId);
				}

				@Override
				public void onException(HttpRequest request, int state) {
					LogUtil.logDebugMessage("AdClickTracker", "click not sent " + packageName + " state " + state);
				}
			});
			request.setRetryTime(2);
			requester.addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
}
