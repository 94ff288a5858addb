/*
 * Keeps one process-wide HttpRequester, limited to two worker threads, and hands requests to it
 * for sending. The first call to getInstance fixes the Context; later contexts are ignored.
 */
package com.syvato.notification.request.http;

import android.content.Context;

import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.request.HttpRequest;

/**
 * 请求管理类
 */
public class NetManager {

	private static NetManager instance;
	private HttpRequester requester;
	private Context context;

	private NetManager(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null.");
		}

		this.context = context;
		// The requester holds the first caller's Context for the life of the process.
		requester = new HttpRequester(this.context);
		requester.setMaxThreadCount(2);
	}

	/**
	 * @param context
	 *            Context
	 * @return {@link com.syvato.notification.request.http.NetManager}
	 */
	public static NetManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NetManager.class) {
				// The second check stops a thread that waited on the lock from building another
				// instance.
				if (instance == null) {
					instance = new NetManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * 通过HTTP发送请求
	 * 
	 * @param request
	 *            请求
	 */
	public void sendRequest(HttpRequest request) {
		if (requester != null) {
			requester.addRequest(request);
		}
	}

}
