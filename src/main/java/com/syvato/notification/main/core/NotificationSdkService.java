/*
 * Dispatches each start command on its action and always returns START_NOT_STICKY, so the system
 * does not restart the service with a null intent after killing it. A missing action or a disabled
 * SDK ends the command with no work. For getConfig, a fresh stored configuration is used directly.
 * Otherwise a request event is reported and the fetch's callback either schedules from the new
 * configuration or reports the failure code and text.
 */
package com.syvato.notification.main.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvato.notification.callback.Callback;
import com.syvato.notification.main.NotificationScheduler;
import com.syvato.notification.main.config.bean.Config;
import com.syvato.notification.main.config.manager.ConfigManager;
import com.syvato.notification.main.config.manager.ShowStateManager;
import com.syvato.notification.main.statistic.StatisticsEvents;
import com.syvato.notification.util.NotificationConfigSerializer;
import com.syvato.notification.util.ServiceStarter;
import com.syvato.notification.util2.NotificationLog;

/**
 * Runs the notification SDK's three jobs, one per intent action: "getConfig" (use the stored
 * configuration, or fetch it when it has expired, then schedule the next notification),
 * "scheduleNotification" (schedule the next notification from the stored configuration) and
 * "showNotification" (load the ad of the configuration in extra "notificationConfig" and show it).
 * Nothing runs while the SDK is disabled.
 */
public class NotificationSdkService extends Service {
	private static final String ACTION_GET_CONFIG = "getConfig";
	private static final String ACTION_SCHEDULE = "scheduleNotification";
	private static final String ACTION_SHOW = "showNotification";

	/**
	 * Explicit intents, so only this service receives them.
	 */
	public static Intent getConfigIntent(Context context) {
		return new Intent(context, NotificationSdkService.class).setAction(ACTION_GET_CONFIG);
	}

	public static Intent getNotificationIntent(Context context) {
		return new Intent(context, NotificationSdkService.class).setAction(ACTION_SCHEDULE);
	}

	/**
	 * An outside start always begins with the config action, never directly with scheduling.
	 */
	public static void start(Context context) {
		ServiceStarter.startServiceSafely(context, getConfigIntent(context));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context context = getApplicationContext();
		String action = intent == null ? null : intent.getAction();
		// Checked on every command, so setDisabled(true) also stops intents that are already
		// queued.
		if (action == null || ShowStateManager.getInstance(context).isDisabled()) {
			NotificationLog.debug(null, "Notification service idle: action=" + action);
			return START_NOT_STICKY;
		}
		final NotificationScheduler scheduler = NotificationScheduler.getInstance(context);
		if (ACTION_SHOW.equals(action)) {
			// A missing or unreadable extra deserializes to null, and that null is passed on to
			// loadAndShow as is.
			scheduler.loadAndShow(NotificationConfigSerializer.deserialize(intent.getStringExtra("notificationConfig")));
		} else if (ACTION_SCHEDULE.equals(action)) {
			// Schedules from whatever is stored, even null. This path skips the empty-list check
			// of scheduleIfConfigured and does not refresh an expired config.
			scheduler.scheduleNextNotification(ConfigManager.getInstance(context).getConfig());
		} else if (ACTION_GET_CONFIG.equals(action)) {
			ConfigManager configManager = ConfigManager.getInstance(context);
			if (!configManager.isExpired()) {
				scheduleIfConfigured(context, scheduler, configManager.getConfig());
			} else {
				StatisticsEvents.reportRequestData(context);
				configManager.requestConfig(new Callback() {
					@Override
					public void deliver(Object data) {
						scheduleIfConfigured(context, scheduler, (Config) data);
					}

					@Override
					public void onFailure(int code, String info) {
						StatisticsEvents.reportNotiFailureWithReason(context, code, info);
					}
				});
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * An empty configuration schedules nothing (the scheduler would ask for the configuration
	 * again at once); the 8-hour config alarm tries later.
	 */
	private static void scheduleIfConfigured(Context context, NotificationScheduler scheduler, Config config) {
		// A null config comes from a missing reply or stored text that no longer parses. For
		// example, a config with 3 entries reports 3 and is scheduled, while 0 entries reports no
		// data.
		if (config == null || config.getNotificationConfigList().isEmpty()) {
			StatisticsEvents.reportNotiNoData(context);
			return;
		}
		StatisticsEvents.reportNotiData(context, config.getNotificationConfigList().size());
		scheduler.scheduleNextNotification(config);
	}
}
