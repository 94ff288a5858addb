/*
 * Opens the preference file shared with prime components and broadcasts the user's "stay in
 * notification" choice to them.
 */
package com.sytadex.go.touchhelperex.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sytadex.go.toucher.prime.ProKeyChecker;

public class PrimePrefs {
	public static SharedPreferences  getPrimePreferences()
	{
		return TouchHelperApplication.getAppContext().getSharedPreferences("config_file_for_prime",  Context.MODE_MULTI_PROCESS + Context.MODE_WORLD_READABLE);
	}

	
	
	/**
	 * 通知Prime组件选项设置中的"待机时仍然显示到通知栏"项是否勾选
	 */
	public static void broadcastStayInNotification(boolean stayInNotification) {
	    ProKeyChecker.startKeyServices(TouchHelperApplication.getAppContext());
		Intent intent = new Intent("prime_action_for_stay_in_notification");
		intent.putExtra("stay_in_notification_or_not", stayInNotification);
		// From API 12, broadcasts skip packages in the stopped state unless this flag is set. It
		// lets receivers in never-launched or force-stopped packages still get the setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		TouchHelperApplication.getAppContext().sendBroadcast(intent);
	}

	
}
