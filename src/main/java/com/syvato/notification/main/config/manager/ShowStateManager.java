/*
 * Persists three scheduler values in a private preferences file behind one process-wide instance.
 * Each write is committed synchronously, so a read that follows at once sees it. The time getters
 * return 0 when nothing has been written.
 */
package com.syvato.notification.main.config.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the scheduler needs to remember between runs: whether the SDK is switched off, and when a
 * notification was last shown or last failed to show.
 */
public class ShowStateManager {
	private static ShowStateManager instance;

	private final SharedPreferences prefs;

	private ShowStateManager(Context context) {
		prefs = context.getSharedPreferences("notification_sdk_show_state", Context.MODE_PRIVATE);
	}

	public static synchronized ShowStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShowStateManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * False until setDisabled(true) is called. NotificationSdkService checks this before every
	 * action.
	 */
	public boolean isDisabled() {
		return prefs.getBoolean("disabled", false);
	}

	public void setDisabled(boolean disabled) {
		prefs.edit().putBoolean("disabled", disabled).commit();
	}

	public long getLastShowTime() {
		return prefs.getLong("lastShowTime", 0L);
	}

	public void setLastShowTime(long time) {
		prefs.edit().putLong("lastShowTime", time).commit();
	}

	public long getLastFailTime() {
		return prefs.getLong("lastFailTime", 0L);
	}

	public void setLastFailTime(long time) {
		prefs.edit().putLong("lastFailTime", time).commit();
	}
}
