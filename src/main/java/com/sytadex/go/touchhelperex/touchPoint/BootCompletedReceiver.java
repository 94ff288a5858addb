/*
 * Listens for the boot-completed broadcast and starts the point's SuspendedService, but only when
 * the setting that SettingsManager exposes as isWeatherEnabled is on.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.db.SettingsManager;

/**
 * Starts the point's service when the device has started, if the settings screen's auto-launch
 * row is on.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& SettingsManager.getInstance(context.getApplicationContext()).isWeatherEnabled()) {
			// The intent comes from SuspendedService.createServiceIntent, so it is built the same
			// way as for other starts of the service.
			context.startService(SuspendedService.createServiceIntent(context));
		}
	}
}
