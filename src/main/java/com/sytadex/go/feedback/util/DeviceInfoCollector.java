/*
 * Builds one JSON object of app, build, screen and locale facts. Each failure is caught and
 * printed, so the caller always gets an object, possibly a partial one.
 */
package com.sytadex.go.feedback.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app facts sent with a crash report.
 */
public class DeviceInfoCollector {

	public static JSONObject collect(Context context, String appId, String channel) {
		JSONObject info = new JSONObject();
		try {
			// putOpt skips null values, so a null appId, channel or build field leaves its key
			// out.
			info.putOpt("appId", appId);
			info.putOpt("channel", channel);
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				info.put("versionCode", pi.versionCode);
				info.putOpt("versionName", pi.versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			info.putOpt("model", Build.MODEL);
			info.putOpt("brand", Build.BRAND);
			info.put("sdk", Build.VERSION.SDK_INT);
			info.putOpt("release", Build.VERSION.RELEASE);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Width and height in pixels, for instance "1080*1920".
			info.put("screen", metrics.widthPixels + "*" + metrics.heightPixels);
			info.putOpt("language", Locale.getDefault().getLanguage());
			info.putOpt("country", Locale.getDefault().getCountry());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
