/*
 * HttpRequester calls this only for 2xx replies, and any exception thrown here makes that try
 * fail.
 */
package com.sytadex.utils.net.response;

import java.io.IOException;

import org.apache.http.HttpResponse;

import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

/**
 * Turns a successful HTTP response into the result handed to NetCallback.onFinish.
 */
public interface ResponseHandler {
	public NetResult operateHttpResponse(HttpRequest request, HttpResponse response) throws IllegalStateException,
			IOException;
}
