/*
 * Receives one request's progress from HttpRequester: onStart once, then exactly one of onFinish
 * or onException.
 */
package com.sytadex.utils.net;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

/**
 * Progress of one request run by HttpRequester; called on the requester's worker thread.
 */
public interface NetCallback {
	/**
	 * Runs on the worker thread before the first try, so work done here delays the sending.
	 */
	public void onStart(HttpRequest request);

	/**
	 * @param result what the request's ResponseHandler made of a 2xx reply; null without a
	 *            handler or when the handler returns null.
	 */
	public void onFinish(HttpRequest request, NetResult result);

	/**
	 * Called once every try has failed.
	 * 
	 * @param state the HTTP status of the last reply, or -1 when no usable reply came (no
	 *            connection, a timeout, or a handler that could not read the body).
	 */
	public void onException(HttpRequest request, int state);
}
