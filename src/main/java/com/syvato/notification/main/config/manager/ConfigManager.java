/*
 * Caches the notification configuration in private preferences, together with the time it was last
 * requested, and decides whether it must be fetched again. Callers check isExpired first and then
 * either read getConfig or call requestConfig. requestConfig stamps the request time before it
 * sends. The raw reply text is stored, so getConfig parses it again on every call. The
 * updateRequested flag lives only in memory, so a forced refresh that has not run yet is lost if
 * the process ends.
 */
package com.syvato.notification.main.config.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvato.notification.callback.Callback;
import com.syvato.notification.main.config.bean.Config;
import com.syvato.notification.request.ConfigRequest;
import com.syvato.notification.util2.NotificationLog;

import org.json.JSONException;

/**
 * Keeps the last configuration fetched from the A/B centre, and when it was fetched. A stored
 * configuration is used for 8 hours, or until updateConfig asks for a new one.
 */
public class ConfigManager {
	/**
	 * 8 h × 3,600,000 ms = 28,800,000 ms. An age of exactly this value already counts as expired,
	 * because the test below is >=.
	 */
	private static final long VALID_MILLIS = 28800000L;

	private static ConfigManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	private boolean updateRequested = false;

	private ConfigManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("notification_sdk_config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so an Activity passed in is not held by the
			// singleton.
			instance = new ConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return true until a configuration has been requested once.
	 */
	public boolean isFirstLoad() {
		return getLastRequestTime() == 0L;
	}

	public long getLastRequestTime() {
		return prefs.getLong("lastRequestTime", 0L);
	}

	/**
	 * Makes the next configuration pass ask the server instead of using the stored one.
	 */
	public void updateConfig() {
		updateRequested = true;
	}

	/**
	 * @return whether the stored configuration must be fetched again.
	 */
	public boolean isExpired() {
		long age = System.currentTimeMillis() - getLastRequestTime();
		// With no stored stamp the stamp is 0, so the age is the whole clock value and the config
		// is expired. age < 0 covers a clock set back: a stamp of 10,000 with now at 9,000 gives
		// -1,000, which forces a refresh instead of keeping the cache.
		return updateRequested || getConfig() == null || age < 0 || age >= VALID_MILLIS;
	}

	/**
	 * @return the stored configuration, or null when there is none.
	 */
	public Config getConfig() {
		String reply = prefs.getString("config", null);
		if (reply == null) {
			return null;
		}
		try {
			return Config.parse(reply);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Fetches the configuration; a reply that parses is stored before it is delivered.
	 */
	public void requestConfig(final Callback callback) {
		updateRequested = false;
		// The stamp is written before the request, so a failed fetch still counts as a request.
		// isFirstLoad turns false, and an older stored config stays valid for 8 hours from this
		// attempt.
		prefs.edit().putLong("lastRequestTime", System.currentTimeMillis()).commit();
		new ConfigRequest().send(context, new Callback() {
			@Override
			public void deliver(Object data) {
				// Only a reply that reaches deliver is stored; a failure leaves the previous text
				// untouched.
				prefs.edit().putString("config", ((Config) data).getReply()).commit();
				callback.deliver(data);
			}

			@Override
			public void onFailure(int code, String info) {
				NotificationLog.debug(null, "Request config fail: code=" + code + ", " + info);
				callback.onFailure(code, info);
			}
		});
	}
}
