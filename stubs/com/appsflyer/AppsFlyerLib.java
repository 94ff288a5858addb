// Stand-in for the AppsFlyer attribution SDK (the version whose API the app calls is not served).
// Nothing is sent and no attribution arrives by itself; the registered listener is kept in
// `conversionListener`, where a test can hand it conversion data.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	public boolean debugLog;
	public String devKey;
	public String imeiData;
	public String androidIdData;
	public AppsFlyerConversionListener conversionListener;

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void setDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	/**
	 * Only keeps the key; the real AppsFlyerLib.startTracking starts reporting app launches to
	 * AppsFlyer.
	 */
	public void startTracking(Application application, String key) {
		devKey = key;
	}

	public void setImeiData(String data) {
		imeiData = data;
	}

	public void setAndroidIdData(String data) {
		androidIdData = data;
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		conversionListener = listener;
	}
}
