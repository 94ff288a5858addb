/*
 * Handles the two intents of the showing ad notification against the scheduler's current
 * NotificationRecord, and clears that record first so each notification is handled at most once. A
 * click on an SDK ad is passed to the ad through ExposureManager and reported to the ad SDK and to
 * statistics. A click on an offline ad is only reported. A clear drops the exposure view and
 * reports a deletion. register installs one instance on the application context.
 */
package com.syvato.notification.main.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;
import com.syvato.notification.main.NotificationScheduler;
import com.syvato.notification.main.exposure.ExposureManager;
import com.syvato.notification.main.statistic.StatisticsEvents;

/**
 * Receives the click and clear broadcasts of the ad notification (NotificationFactory's intents):
 * a click is passed to the shown ad and counted, a clear is counted as a deletion.
 */
public class HandleNotificationClickBroadcastReceiver extends BroadcastReceiver {
	static final String ACTION_CLICK = "com.syvato.notification.action.HANDLE_NOTIFICATION_CLICK";
	static final String ACTION_CLEAR = "com.syvato.notification.action.HANDLE_NOTIFICATION_CLEAR";

	/**
	 * Non-null once register has run, which stops the same actions from being registered twice.
	 */
	private static HandleNotificationClickBroadcastReceiver registered;

	public static synchronized void register(Context context) {
		if (registered == null) {
			registered = new HandleNotificationClickBroadcastReceiver();
			IntentFilter filter = new IntentFilter(ACTION_CLICK);
			filter.addAction(ACTION_CLEAR);
			// From API 33 a runtime receiver must say whether it is exported.
			// RECEIVER_NOT_EXPORTED means only this app can deliver these actions to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.getApplicationContext().registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.getApplicationContext().registerReceiver(registered, filter);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationScheduler scheduler = NotificationScheduler.getInstance(context);
		NotificationRecord record = scheduler.getShowingNotification();
		// With no showing record, a late or repeated broadcast does nothing.
		if (record == null || intent == null) {
			return;
		}
		scheduler.clearShowingNotification();
		// tab is null when the record has no config; it is passed on as is to both the click
		// report and the delete report.
		String tab = record.getConfig() == null ? null : record.getConfig().getAdModuleId();
		if (ACTION_CLICK.equals(intent.getAction())) {
			AdModuleInfoBean bean = record.getAdModuleInfo();
			if (bean != null) {
				SdkAdSourceAdWrapper adWrapper = null;
				// Takes the first wrapper holding a NativeAd. If there is none, adWrapper stays
				// null and the click is still reported, with a null app key.
				for (SdkAdSourceAdWrapper wrapper : bean.getSdkAdSourceAdInfoBean().getAdViewList()) {
					if (wrapper.getAdObject() instanceof NativeAd) {
						adWrapper = wrapper;
						break;
					}
				}
				ExposureManager.getInstance(context).performClick();
				AdSdkApi.sdkAdClickStatistic(context, bean.getModuleDataItemBean(), adWrapper, tab);
				StatisticsEvents.reportAdA000(context, adWrapper == null ? null : adWrapper.getAppKey(), record.getId(), 1, 1);
			} else if (record.getAdInfo() != null) {
				StatisticsEvents.reportAdA000(context, "" + record.getAdInfo().getMapId(), record.getId(), 1, 2);
			}
		} else if (ACTION_CLEAR.equals(intent.getAction())) {
			ExposureManager.getInstance(context).clear();
			StatisticsEvents.reportAdDelete(context, tab);
		}
	}
}
