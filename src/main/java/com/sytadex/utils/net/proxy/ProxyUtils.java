/*
 * Static Android helpers for the network: a process-wide proxy switch, a lookup that builds an
 * HttpHost from the configured proxy host and port, and a classification of the active connection
 * as wifi, mobile with or without a proxy, or none.
 */
package com.sytadex.utils.net.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public class ProxyUtils {
	/**
	 * Whether HttpRequester sends requests through the mobile network's proxy.
	 */
	private static volatile boolean proxyEnabled = false;

	public static void setProxyEnabled(boolean enabled) {
		proxyEnabled = enabled;
	}

	public static boolean isProxyEnabled() {
		return proxyEnabled;
	}

	public static HttpHost getProxyHost(Context context) {
		HttpHost host = null;
        // Uses the proxy set for this context first and falls back to the system default host; the
        // port always comes from the context lookup.
        String mProxyHost = Proxy.getHost(context);
        if (mProxyHost == null) {
            mProxyHost = Proxy.getDefaultHost();
        }
        int mProxyPort = Proxy.getPort(context);
        host = new HttpHost(mProxyHost, mProxyPort);
        return host;
    }
	
	// 1: wifi, 2: mobile behind a proxy, 3: mobile without proxy, -1: none or other
	public static int getNetworkType(Context context) {
	    ConnectivityManager conManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = conManager.getActiveNetworkInfo();
	    // A link that is still CONNECTING counts as available, just as a CONNECTED one does. An
	    // active network that is neither wifi nor mobile falls through to -1.
	    if (info != null && (info.getState() == NetworkInfo.State.CONNECTING
	    		|| info.getState() == NetworkInfo.State.CONNECTED)) {
	        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
	        	return 1;
	        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
	        	if (Proxy.getDefaultHost() == null && Proxy.getHost(context) == null) {
	        		return 3;
	        	} else {
	        		return 2;
	        	}
	        }
	    } else {
	    	return -1;
	    }
	    return -1;
    }
}
