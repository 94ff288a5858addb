/*
 * Queues theme downloads through one shared HTTP requester. A single instance is created lazily
 * from the first context passed in; applyTheme asks the caller's provider for a request and adds
 * it to the requester only when a provider is given and the network is available.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;

import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.proxy.ProxyUtils;
import com.sytadex.utils.net.request.HttpRequest;

public class ThemeDownloadManager {
	public interface ResourceProvider {
		HttpRequest obtainResource(Context context);
	}

	private static ThemeDownloadManager instance = null;

	private Context context;

	private HttpRequester downloader;

	private ThemeDownloadManager(Context context) {
		this.context = context;
		this.downloader = new HttpRequester(context);
		ProxyUtils.setProxyEnabled(true);
	}

	/**
	 * Once the instance exists, the context of later calls is ignored.
	 */
	public static ThemeDownloadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ThemeDownloadManager.class) {
				if (instance == null) {
					instance = new ThemeDownloadManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * @return 0 when the request was queued, -2 without network, -1 otherwise.
	 */
	public int applyTheme(ResourceProvider provider) {
		int ret = -1;
		if (provider == null) {
			return ret;
		}
		NetworkMonitor nm = NetworkMonitor.getInstance(context);
		// Offline, the provider is never asked for a request.
		if (!nm.isNetworkAvailable()) {
			return -2;
		}

		HttpRequest request = provider.obtainResource(context);
		if (request != null) {
			downloader.addRequest(request);
			ret = 0;
		}
		return ret;
	}
}
