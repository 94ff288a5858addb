/*
 * Converts a NotificationConfig to JSON text and back, so it can travel in the Intent string extra
 * that the show action of NotificationSdkService reads. A null input gives null both ways, and
 * unreadable text also gives null after its stack trace is printed.
 */
package com.syvato.notification.util;

import com.syvato.notification.main.config.bean.NotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a NotificationConfig in an Intent extra as JSON text.
 */
public class NotificationConfigSerializer {

	public static String serialize(NotificationConfig config) {
		return config == null ? null : config.toJson().toString();
	}

	/**
	 * @return the config, or null for null or unreadable text.
	 */
	public static NotificationConfig deserialize(String text) {
		if (text == null) {
			return null;
		}
		try {
			return NotificationConfig.fromJson(new JSONObject(text));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
