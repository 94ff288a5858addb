/*
 * Gathers device and network facts for the theme store and detail requests. buildHead combines the
 * device ids, the app version, the language, the country code from getLanguage and the network
 * type from getNetType into the JSON head sent with a recommended-app request. Every helper reads
 * live state on each call, so the values reflect the device at the time of the request.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.toucher.app.AppUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for the theme store and theme detail requests.
 */
public class ThemeCallbacks {

	/**
	 * The country code of the SIM, else of the locale, for example "cn"; it picks the detail
	 * server and is stored with the featured list.
	 */
	public static String getLanguage(Context context) {
		// In spite of its name, the value returned is the country code from
		// Machine.getSimCountryIso, not a language.
		return Machine.getSimCountryIso(context, true);
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE"), or "" offline.
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both give "".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * The request head ("phead") of the recommended-app server, for the given entrance.
	 */
	public static JSONObject buildHead(Context context, int entranceId) {
		JSONObject head = new JSONObject();
		// JSONObject.put throws only for invalid values such as NaN. A failure leaves the head
		// with the keys already set.
		try {
			head.put("pversion", 1);
			head.put("aid", Machine.getAndroidId(context));
			head.put("imei", Machine.getIMEI(context));
			head.put("goid", StatisticsManager.getGOID(context));
			// The version code of this app's own package, not of a theme.
			head.put("cversion", AppUtils2.getVersionCode(context, context.getPackageName()));
			head.put("lang", Machine.getLanguage(context));
			head.put("local", getLanguage(context));
			head.put("sdk", Build.VERSION.SDK_INT);
			head.put("model", Build.MODEL);
			head.put("net", getNetType(context));
			// The entrance id is passed through unchanged from the caller.
			head.put("entranceId", entranceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head;
	}
}
