/*
 * Builds the config URL from BaseRequest's common parameters plus sid. It sends the request
 * through NetManager with a string response handler and two retries, and answers through
 * BaseRequest's notify helpers. A reply that fails to parse becomes failure code 1. A request
 * exception passes the network state on as the code. An error while building or sending becomes
 * code 2.
 */
package com.syvato.notification.request;

import android.content.Context;

import com.syvato.notification.callback.Callback;
import com.syvato.notification.main.config.bean.Config;
import com.syvato.notification.request.http.NetManager;
import com.syvato.notification.util.UrlBuilder;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import java.util.HashMap;

/**
 * Asks the A/B centre for the notification configuration (GET .../abtestcenter/ab with the common
 * parameters of BaseRequest and this SDK's sid) and delivers the parsed Config.
 */
public class ConfigRequest extends BaseRequest {

	/** The A/B scene of the notification configuration (the SDK's statistics module id). */
	private static final String SID = "103";

	@Override
	protected String getUrl() {
		return AbTestUrl.getBaseUrl() + "ab";
	}

	public void send(Context context, final Callback callback) {
		HashMap params = buildParams(context);
		// Added after the common parameters, so this value wins if buildParams ever sets the same
		// key.
		params.put("sid", SID);
		try {
			HttpRequest request = new HttpRequest(UrlBuilder.buildUrl(getUrl(), params), new NetCallback() {
				@Override
				public void onStart(HttpRequest request) {
				}

				@Override
				public void onFinish(HttpRequest request, NetResult result) {
					try {
						// Any exception from parsing, not only a JSON error, ends in onFailure
						// with code 1, so the caller gets exactly one answer.
						notifySuccess(callback, Config.parse(String.valueOf(result.getData())));
					} catch (Exception e) {
						notifyFailure(callback, 1, "parse fail: " + e);
					}
				}

				@Override
				public void onException(HttpRequest request, int state) {
					notifyFailure(callback, state, "request fail");
				}
			});
			// The string handler makes result.getData() the body text that Config.parse reads.
			request.setOperator(new StringResponseHandler());
			request.setRetryTime(2);
			NetManager.getInstance(context).sendRequest(request);
		} catch (Exception e) {
			notifyFailure(callback, 2, "bad request: " + e);
		}
	}
}
