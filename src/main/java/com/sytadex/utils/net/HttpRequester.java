/*
 * Runs each HttpRequest on a pool of daemon worker threads, so callbacks arrive off the caller's
 * thread. perform sends the request to the address from target, which may redirect it to the
 * server named in a system property, and through proxy, which adds the mobile network's HTTP proxy
 * when that is enabled. A non-2xx status, or any IOException or RuntimeException, counts as a
 * failed try and the loop moves on. The first 2xx reply goes to the request's ResponseHandler and
 * then to onFinish. The executor is the only state that requests share.
 */
package com.sytadex.utils.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import com.sytadex.utils.net.proxy.ProxyUtils;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.ResponseHandler;
import com.sytadex.utils.net.result.NetResult;

/**
 * Runs HttpRequests on a small pool of worker threads: onStart, then up to 1 + retryTime tries,
 * then onFinish with the handler's result for a 2xx reply, or onException.
 */
public class HttpRequester {
	/**
	 * System property that sends every request to another server, for instance
	 * "http://127.0.0.1:8080": scheme, host and port are replaced, path and query are kept.
	 */
	private static final String SERVER_PROPERTY = "toucher.server";

	private final Context context;
	private final ThreadPoolExecutor executor;

	public HttpRequester(Context context) {
		this.context = context;
		// At most three threads and an unbounded queue, so extra requests wait instead of being
		// rejected. Idle threads end after 30 seconds because core threads may time out.
		this.executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "HttpRequester");
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Requests beyond this count wait for a free thread.
	 */
	public void setMaxThreadCount(int count) {
		// The order keeps the core size from ever passing the maximum size, which
		// ThreadPoolExecutor rejects with IllegalArgumentException. For example, going from 3 to 5
		// raises the maximum first.
		if (count > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(count);
			executor.setCorePoolSize(count);
		} else {
			executor.setCorePoolSize(count);
			executor.setMaximumPoolSize(count);
		}
	}

	public void addRequest(final HttpRequest request) {
		if (request == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
	}

	private void perform(HttpRequest request) {
		NetCallback callback = request.getCallback();
		if (callback != null) {
			callback.onStart(request);
		}
		// Stays -1 if every try throws; otherwise it holds the status of the last reply.
		int state = -1;
		// A retryTime of 2 gives tries 0, 1 and 2, three in all. A negative retryTime makes no
		// try, and onException gets -1.
		for (int attempt = 0; attempt <= request.getRetryTime(); attempt++) {
			HttpURLConnection conn = null;
			NetResult result;
			try {
				conn = request.send(target(request.getUri()), proxy());
				state = conn.getResponseCode();
				if (state < 200 || state >= 300) {
					conn.disconnect();
					// A non-2xx reply is a failed try, and state keeps that status for
					// onException.
					continue;
				}
				ResponseHandler operator = request.getOperator();
				// The handler reads the body from the live connection; an exception it throws
				// turns this try into a failure with state -1.
				result = operator == null ? null : operator.operateHttpResponse(request, toHttpResponse(conn, state));
			} catch (IOException | RuntimeException e) {
				state = -1;
				if (conn != null) {
					conn.disconnect();
				}
				continue;
			}
			if (callback != null) {
				callback.onFinish(request, result);
			}
			// The first successful try ends the method, so onException is reached only when no try
			// succeeded.
			return;
		}
		if (callback != null) {
			callback.onException(request, state);
		}
	}

	/**
	 * The one place where the setting applies: each request passes here (and the theme icon
	 * downloads of ThemeScanManager).
	 */
	public static URL target(URI uri) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return uri.toURL();
		}
		String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		return new URL(server.replaceAll("/+$", "") + rest);
	}

	/**
	 * The mobile network's proxy, while the proxy switch (ProxyUtils.setProxyEnabled) is on.
	 */
	private Proxy proxy() {
		// Network type 2 is the only one that gets a proxy.
		if (!ProxyUtils.isProxyEnabled() || ProxyUtils.getNetworkType(context) != 2) {
			return null;
		}
		HttpHost host = ProxyUtils.getProxyHost(context);
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), host.getPort()));
	}

	private static HttpResponse toHttpResponse(HttpURLConnection conn, int status) throws IOException {
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
				conn.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		// The entity streams straight from the connection, which stays open for the handler to
		// read.
		entity.setContent(conn.getInputStream());
		// This is -1 when HttpURLConnection does not know the length.
		entity.setContentLength(conn.getContentLengthLong());
		entity.setChunked("chunked".equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding")));
		entity.setContentType(conn.getContentType());
		entity.setContentEncoding(conn.getContentEncoding());
		response.setEntity(entity);
		return response;
	}
}
